/*
 * Builds and runs a shader whose program matches the vertex layout of one mesh. The constructor
 * turns the mesh's vertex attribute mask into #define lines and prepends them to both shader
 * sources, then setup stores the program, records the mask and registers the camera, time and
 * effect uniforms. init must run after setup, because it consumes the renderable stored there.
 * From then on, canRender accepts only meshes with exactly that mask, and begin advances and
 * uploads the elapsed time. collectAttributes gathers environment and material attributes into one
 * reused Attributes instance for each renderable.
 */
package app.render.shader2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.graphics.g3d.Attributes;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.shaders.DefaultShader;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.InnerBaseShader;

import app.render.scene.model.attribute.TextureAttr;
import app.render.shader.config.ShaderConfig;
import app.render.shader.config.ShaderKey;
import app.render.shader.uniform.EffectInputs;
import app.render.shader.uniform.UniformRegistry;
import app.render.shader.uniform.Uniforms;
import common.text.build.concat.Strings2;

public class MeshShader extends InnerBaseShader {
    /**
     * Reused by every collectAttributes call, so the returned object is overwritten by the next
     * call.
     */
    public final Attributes attributes = new Attributes();
    public ShaderConfig config;
    /**
     * Vertex attribute mask of the mesh the program was built for; canRender compares against it.
     */
    public long vertexMask;
    public Renderable renderable;
    public float elapsedTime;

    public MeshShader(final Renderable renderable, final ShaderConfig config) {
        super();

        final String defs = this.buildDefines(renderable, config);
        // The config strings are concatenated after the defines and passed to ShaderProgram as
        // source text; a null string selects the matching DefaultShader source instead.
        final String vertexShader = (config.vertexPath == null)
                ? DefaultShader.getDefaultVertexShader()
                : config.vertexPath;
        final String fragmentShader = (config.fragmentPath == null)
                ? DefaultShader.getDefaultFragmentShader()
                : config.fragmentPath;

        this.setup(
                renderable,
                config,
                new ShaderProgram(Strings2.concat(defs, vertexShader), Strings2.concat(defs, fragmentShader))
        );
    }

    public void setup(
            final Renderable renderable,
            final ShaderConfig config,
            final ShaderProgram shaderProgram
    ) {
        this.config = config;
        this.program = shaderProgram;
        this.renderable = renderable;
        // Recorded here so canRender can compare later meshes against the mesh that shaped the
        // defines.
        this.vertexMask = renderable.meshPart.mesh.getVertexAttributes().getMask();

        // Both registries wrap this same shader, so each register call through them is made on
        // this shader.
        this.coreUniforms = new UniformRegistry(this);
        this.coreUniforms.shader.register(Uniforms.projTrans, Uniforms.projectionSetter);
        this.coreUniforms.shader.register(Uniforms.viewTrans, Uniforms.viewSetter);
        this.coreUniforms.shader.register(Uniforms.projViewTrans, Uniforms.combinedSetter);
        this.coreUniforms.shader.register(Uniforms.cameraPosition, Uniforms.cameraPositionSetter);
        this.coreUniforms.shader.register(Uniforms.cameraDirection, Uniforms.cameraDirectionSetter);
        this.coreUniforms.shader.register(Uniforms.cameraUp, Uniforms.cameraUpSetter);
        this.coreUniforms.shader.register(Uniforms.cameraRight, Uniforms.cameraRightSetter);
        this.coreUniforms.shader.register(Uniforms.cameraNearFar, Uniforms.nearFarSetter);
        this.coreUniforms.shader.register(Uniforms.screenSize, Uniforms.screenSizeSetter);
        // Kept apart from the registries because begin updates it itself, using the int that
        // register returns.
        this.timeUniform = this.register(new ShaderKey("u_time", 0L, 0L, 0L));

        this.effectUniforms = new UniformRegistry(this);
        this.effectUniforms.shader.register(EffectInputs.TextureOptions, EffectInputs.TextureOptionsSetter);
        this.effectUniforms.shader.register(EffectInputs.TextureSizes, EffectInputs.TextureSizeSetter);
        this.effectUniforms.shader.register(EffectInputs.TextureScale, EffectInputs.TextureScaleSetter);
        this.effectUniforms.shader.register(EffectInputs.Material, EffectInputs.MaterialSetter);
    }

    /**
     * Declared after setup but assigned inside it, so these are unset until setup has run.
     */
    public UniformRegistry coreUniforms;
    public UniformRegistry effectUniforms;
    public int timeUniform;

    @Override
    public void begin(final Camera camera, final RenderContext context) {
        super.begin(camera, context);
        // Time only advances while the program has a u_time uniform; each begin call adds the
        // current delta, e.g. about 0.0167 at 60 fps, so sixty calls give roughly 1.0.
        if (this.has(this.timeUniform)) {
            this.set(this.timeUniform, this.elapsedTime += Gdx.graphics.getDeltaTime());
        }
    }

    @Override
    public boolean canRender(final Renderable renderable) {
        // Requires exact mask equality: a shader built for Position|Normal rejects a mesh with
        // Position|Normal|TextureCoordinates.
        return this.vertexMask == renderable.meshPart.mesh.getVertexAttributes().getMask();
    }

    @Override
    public int compareTo(final Shader other) {
        // Returns 0 for any non-null shader, so it never orders one shader before another; only
        // null ranks after this one.
        if (other == null) return -1;
        return 0;
    }

    @Override
    public boolean equals(final Object obj) {
        // Equality is identity only; two shaders built from the same config are still unequal.
        return (obj instanceof MeshShader) && ((MeshShader) obj == this);
    }

    @Override
    public void init() {
        // Uses the renderable stored by setup and then drops the reference; a later call would
        // pass null.
        init(this.program, this.renderable);
        this.renderable = null;
    }

    public Attributes collectAttributes(final Renderable renderable) {
        // Cleared first so attributes from the previous renderable do not leak into this one.
        this.attributes.clear();
        // Environment goes in first, so a material attribute of the same type set afterwards
        // replaces it.
        if (renderable.environment != null) this.attributes.set(renderable.environment);
        if (renderable.material != null) {
            for (final Attribute attribute : renderable.material) {
                final Class attributeClass = attribute.getClass();
                // Exact class comparison: only TextureAttr instances are filtered by enabled,
                // while subclasses take the else branch and are always added.
                if (attributeClass == TextureAttr.class) {
                    final TextureAttr textureAttr = (TextureAttr) attribute;
                    if (textureAttr.enabled) {
                        this.attributes.set(attribute);
                    }
                } else {
                    this.attributes.set(attribute);
                }
            }
        }
        return this.attributes;
    }

    /** Builds the #define lines prepended to both shader sources, from the mesh's vertex attributes. */
    public String buildDefines(final Renderable renderable, final ShaderConfig config) {
        final StringBuilder stringBuilder = new StringBuilder("");
        final long meshFlags = renderable.meshPart.mesh.getVertexAttributes().getMask();

        if (this.hasFlag(meshFlags, VertexAttributes.Usage.Position)) {
            stringBuilder.append("#define positionFlag\n");
        }
        // Either color usage is enough, unlike hasFlag, which needs every bit of its value.
        if ((meshFlags & (VertexAttributes.Usage.ColorUnpacked | VertexAttributes.Usage.ColorPacked)) != 0L) {
            stringBuilder.append("#define colorFlag\n");
        }
        if (this.hasFlag(meshFlags, VertexAttributes.Usage.BiNormal)) {
            stringBuilder.append("#define binormalFlag\n");
        }
        if (this.hasFlag(meshFlags, VertexAttributes.Usage.Tangent)) {
            stringBuilder.append("#define tangentFlag\n");
        }
        if (this.hasFlag(meshFlags, VertexAttributes.Usage.Normal)) {
            stringBuilder.append("#define normalFlag\n");
        }
        // Emits one define per bone-weight or texture-coordinate attribute, built from that
        // attribute's unit number, so two texture units give two separate defines.
        for (int i = 0, n = renderable.meshPart.mesh.getVertexAttributes().size(); i < n; ++i) {
            final VertexAttribute vertexAttribute = renderable.meshPart.mesh.getVertexAttributes().get(i);
            if (vertexAttribute.usage == VertexAttributes.Usage.BoneWeight) {
                Strings2.appendNumber(vertexAttribute.unit, stringBuilder.append("#define boneWeight"), "Flag\n");
            } else if (vertexAttribute.usage == VertexAttributes.Usage.TextureCoordinates) {
                Strings2.appendNumber(vertexAttribute.unit, stringBuilder.append("#define texCoord"), "Flag\n");
            }
        }
        return stringBuilder.toString();
    }

    public boolean hasFlag(final long mask, final long value) {
        // True only when every bit of value is set in mask: mask 0b101 with value 0b100 gives
        // true, and with 0b110 gives false; a value of 0 always gives true.
        return (mask & value) == value;
    }
}
