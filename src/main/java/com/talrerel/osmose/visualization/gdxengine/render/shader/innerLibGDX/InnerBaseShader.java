/*
 * Keeps uniforms in three parallel arrays indexed by uniform id: alias, key and hook. Subclasses
 * register uniforms first, then init fetches their locations once and sorts the ones with hooks
 * into a global list run in begin and a local list run for every renderable. Between begin and
 * end, render skips degenerate transforms, merges environment and material attributes, runs the
 * local hooks and rebinds the mesh only when it changes. The set overloads write a value only when
 * the uniform was found, so hooks can call them without checking first.
 */
package com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GLTexture;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g3d.Attributes;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.badlogic.gdx.graphics.g3d.utils.TextureDescriptor;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix3;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntIntMap;

import app.render.shader.config.ShaderHook;
import app.render.shader.config.ShaderKey;

/**
 * The engine's copy of libGDX's BaseShader (Apache License 2.0): a shader whose uniforms are
 * registered by key with a hook that sets their value, either once per frame (global hooks) or
 * for every renderable.
 */
public abstract class InnerBaseShader implements Shader {

    /**
     * Uniform aliases; a uniform's id is its index here and in validators, setters and locations.
     */
    private final Array<String> uniforms = new Array<>();
    private final Array<ShaderKey> validators = new Array<>();
    private final Array<ShaderHook> setters = new Array<>();
    /**
     * Null until init, so it also marks whether the shader is initialized; afterwards it holds the
     * program location for each uniform id, or -1 when the uniform is absent or its key did not
     * validate.
     */
    private int[] locations;
    /**
     * Ids whose hook accepted being global; their hooks run once per begin with no renderable.
     */
    private final IntArray globalUniforms = new IntArray();
    /**
     * Ids whose hooks run for every renderable.
     */
    private final IntArray localUniforms = new IntArray();
    /**
     * Maps a vertex attribute key to its program location; filled by init from the renderable's
     * mesh.
     */
    private final IntIntMap attributes = new IntIntMap();

    public ShaderProgram program;
    /**
     * Set by begin; the texture overloads of set bind through it, so they need begin to have run.
     */
    public RenderContext context;
    public Camera camera;
    /**
     * Mesh bound for the last renderable, so a run of renderables sharing a mesh binds it once;
     * begin and end reset it to null.
     */
    private Mesh currentMesh;

    /**
     * Registers a uniform by name; must be done before {@link #init}. Registering a name again
     * replaces its key and hook.
     */
    public int register(final String alias, final ShaderKey validator, final ShaderHook setter) {
        // A uniform registered after init would have no location, so this throws.
        if (locations != null) throw new GdxRuntimeException("Cannot register an uniform after initialization");
        // A name already present keeps its id, so ids handed out earlier stay valid.
        final int existing = getUniformID(alias);
        if (existing >= 0) {
            validators.set(existing, validator);
            setters.set(existing, setter);
            return existing;
        }
        uniforms.add(alias);
        validators.add(validator);
        setters.add(setter);
        // New ids are consecutive from zero: the third uniform registered gets id 2.
        return uniforms.size - 1;
    }

    public int register(final ShaderKey uniform, final ShaderHook setter) {
        // Uses the key's own name as the alias.
        return register(uniform.name, uniform, setter);
    }

    public int register(final ShaderKey uniform) {
        // Without a hook the uniform is never set by begin or render; its value must come from a
        // set call.
        return register(uniform, null);
    }

    /**
     * Linear scan by equals; -1 when the alias was never registered.
     */
    public int getUniformID(final String alias) {
        final int n = uniforms.size;
        for (int i = 0; i < n; i++)
            if (uniforms.get(i).equals(alias)) return i;
        return -1;
    }

    public String getUniformAlias(final int id) {
        // Throws for an id outside the registered range.
        return uniforms.get(id);
    }

    /**
     * A key takes part when the renderable's material, environment and combined attributes hold
     * all the bits of its mask, value and order respectively.
     */
    public static boolean validate(final ShaderKey key, final Renderable renderable) {
        // A null renderable, material or environment counts as no flags, so any key with a bit set
        // fails against it.
        final long matFlags = (renderable != null && renderable.material != null) ? renderable.material.getMask() : 0;
        final long envFlags = (renderable != null && renderable.environment != null) ? renderable.environment.getMask() : 0;
        // Example: a mask of 0b0110 with material flags 0b0111 passes the first test, since 0b0111
        // & 0b0110 = 0b0110; the order bits may come from the material or the environment.
        return ((matFlags & key.mask) == key.mask) && ((envFlags & key.value) == key.value)
                && (((matFlags | envFlags) & key.order) == key.order);
    }

    /** Looks up the program's uniform and attribute locations; done once, after registering. */
    public void init(final ShaderProgram program, final Renderable renderable) {
        // A second init throws; only dispose resets locations to null.
        if (locations != null) throw new GdxRuntimeException("Already initialized");
        // An uncompiled program throws with its log as the message.
        if (!program.isCompiled()) throw new GdxRuntimeException(program.getLog());
        this.program = program;

        final int n = uniforms.size;
        locations = new int[n];
        for (int i = 0; i < n; i++) {
            final String input = uniforms.get(i);
            final ShaderKey validator = validators.get(i);
            final ShaderHook setter = setters.get(i);
            // A uniform whose key fails against the given renderable gets -1, as if the program
            // lacked it.
            if (validator != null && !validate(validator, renderable))
                locations[i] = -1;
            else {
                // Passing false makes a missing uniform give -1 instead of throwing.
                locations[i] = program.fetchUniformLocation(input, false);
                if (locations[i] >= 0 && setter != null) {
                    // The hook decides here, once, whether its uniform is set per frame or per
                    // renderable.
                    if (setter.accepts(this, i))
                        globalUniforms.add(i);
                    else
                        localUniforms.add(i);
                }
            }
            // Dropping the key and hook of an absent uniform makes begin and render skip it.
            if (locations[i] < 0) {
                validators.set(i, null);
                setters.set(i, null);
            }
        }
        // With a null renderable no attribute locations are recorded, so every attribute later
        // binds with -1.
        if (renderable != null) {
            final VertexAttributes attrs = renderable.meshPart.mesh.getVertexAttributes();
            final int c = attrs.size();
            for (int i = 0; i < c; i++) {
                final VertexAttribute attr = attrs.get(i);
                final int location = program.getAttributeLocation(attr.alias);
                // Attributes the program does not use are left out of the map.
                if (location >= 0) attributes.put(attr.getKey(), location);
            }
        }
    }

    @Override
    public void begin(Camera camera, RenderContext context) {
        this.camera = camera;
        this.context = context;
        program.bind();
        // Forces the first render after begin to bind its mesh.
        currentMesh = null;
        // Global hooks get no renderable and no attributes, so they can only set values that hold
        // for the whole frame.
        for (int u, i = 0; i < globalUniforms.size; ++i)
            if (setters.get(u = globalUniforms.get(i)) != null) setters.get(u).render(this, u, null, null);
    }

    /**
     * Scratch array reused for attribute locations; after a bind its items hold the locations the
     * mesh was bound with, which unbind reuses, so nothing else may write it in between.
     */
    private final IntArray tempArray = new IntArray();

    private int[] getAttributeLocations(final VertexAttributes attrs) {
        tempArray.clear();
        final int n = attrs.size();
        for (int i = 0; i < n; i++) {
            // Locations follow the order of the mesh's attributes; an attribute missing from the
            // map gives -1.
            tempArray.add(attributes.get(attrs.get(i).getKey(), -1));
        }
        // Trims the backing array to the size, so it has exactly one entry per attribute.
        tempArray.shrink();
        return tempArray.items;
    }

    /**
     * Reused for every renderable to avoid allocation; its contents only hold during one render
     * call.
     */
    private final Attributes combinedAttributes = new Attributes();

    @Override
    public void render(Renderable renderable) {
        // A zero 3x3 determinant means the transform flattens the object, for example a scale of
        // zero on one axis, so nothing is drawn.
        if (renderable.worldTransform.det3x3() == 0) return;
        combinedAttributes.clear();
        // Environment goes in first so a material attribute of the same type replaces it.
        if (renderable.environment != null) combinedAttributes.set(renderable.environment);
        if (renderable.material != null) combinedAttributes.set(renderable.material);
        render(renderable, combinedAttributes);
    }

    /**
     * Callers that already merged the attributes call this directly; it does not check the
     * transform.
     */
    public void render(Renderable renderable, final Attributes combinedAttributes) {
        for (int u, i = 0; i < localUniforms.size; ++i)
            if (setters.get(u = localUniforms.get(i)) != null) setters.get(u).render(this, u, renderable, combinedAttributes);
        // Consecutive renderables on the same mesh skip the unbind and bind.
        if (currentMesh != renderable.meshPart.mesh) {
            // Unbinds with the locations the previous mesh was bound with, still held in
            // tempArray.
            if (currentMesh != null) currentMesh.unbind(program, tempArray.items);
            currentMesh = renderable.meshPart.mesh;
            currentMesh.bind(program, getAttributeLocations(renderable.meshPart.mesh.getVertexAttributes()));
        }
        // False because the mesh was bound just above.
        renderable.meshPart.render(program, false);
    }

    @Override
    public void end() {
        // Unbinds the last mesh so the next begin starts with nothing bound.
        if (currentMesh != null) {
            currentMesh.unbind(program, tempArray.items);
            currentMesh = null;
        }
    }

    @Override
    public void dispose() {
        // Only drops the reference; the program itself is not disposed here.
        program = null;
        uniforms.clear();
        validators.clear();
        setters.clear();
        localUniforms.clear();
        globalUniforms.clear();
        // With locations null again, register and init are accepted afresh.
        locations = null;
    }

    /** Whether the uniform was found in the program. */
    public final boolean has(final int inputID) {
        // Range-checked, so an unregistered id such as -1 gives false rather than throwing; needs
        // init to have run.
        return inputID >= 0 && inputID < locations.length && locations[inputID] >= 0;
    }

    public final int loc(final int inputID) {
        // Gives -1 both for an absent uniform and for an id out of range.
        return (inputID >= 0 && inputID < locations.length) ? locations[inputID] : -1;
    }

    public final boolean set(final int uniform, final Matrix4 value) {
        // Every set overload returns false without touching the program when the uniform is
        // absent; the id is not range-checked, so it must come from register.
        if (locations[uniform] < 0) return false;
        program.setUniformMatrix(locations[uniform], value);
        return true;
    }

    public final boolean set(final int uniform, final Matrix3 value) {
        if (locations[uniform] < 0) return false;
        program.setUniformMatrix(locations[uniform], value);
        return true;
    }

    public final boolean set(final int uniform, final Vector3 value) {
        if (locations[uniform] < 0) return false;
        program.setUniformf(locations[uniform], value);
        return true;
    }

    public final boolean set(final int uniform, final Vector2 value) {
        if (locations[uniform] < 0) return false;
        program.setUniformf(locations[uniform], value);
        return true;
    }

    public final boolean set(final int uniform, final Color value) {
        if (locations[uniform] < 0) return false;
        program.setUniformf(locations[uniform], value);
        return true;
    }

    public final boolean set(final int uniform, final float value) {
        if (locations[uniform] < 0) return false;
        program.setUniformf(locations[uniform], value);
        return true;
    }

    public final boolean set(final int uniform, final float v1, final float v2) {
        if (locations[uniform] < 0) return false;
        program.setUniformf(locations[uniform], v1, v2);
        return true;
    }

    public final boolean set(final int uniform, final float v1, final float v2, final float v3) {
        if (locations[uniform] < 0) return false;
        program.setUniformf(locations[uniform], v1, v2, v3);
        return true;
    }

    public final boolean set(final int uniform, final float v1, final float v2, final float v3, final float v4) {
        if (locations[uniform] < 0) return false;
        program.setUniformf(locations[uniform], v1, v2, v3, v4);
        return true;
    }

    public final boolean set(final int uniform, final int value) {
        if (locations[uniform] < 0) return false;
        program.setUniformi(locations[uniform], value);
        return true;
    }

    public final boolean set(final int uniform, final int v1, final int v2) {
        if (locations[uniform] < 0) return false;
        program.setUniformi(locations[uniform], v1, v2);
        return true;
    }

    public final boolean set(final int uniform, final int v1, final int v2, final int v3) {
        if (locations[uniform] < 0) return false;
        program.setUniformi(locations[uniform], v1, v2, v3);
        return true;
    }

    public final boolean set(final int uniform, final int v1, final int v2, final int v3, final int v4) {
        if (locations[uniform] < 0) return false;
        program.setUniformi(locations[uniform], v1, v2, v3, v4);
        return true;
    }

    public final boolean set(final int uniform, final TextureDescriptor textureDesc) {
        if (locations[uniform] < 0) return false;
        // Binds the texture to a unit through the context's texture binder and writes that unit
        // number into the sampler uniform.
        program.setUniformi(locations[uniform], context.textureBinder.bind(textureDesc));
        return true;
    }

    public final boolean set(final int uniform, final GLTexture texture) {
        if (locations[uniform] < 0) return false;
        // Same as the descriptor overload, for a texture given on its own.
        program.setUniformi(locations[uniform], context.textureBinder.bind(texture));
        return true;
    }
}
