/*
 * Defines static camera-driven uniform hooks and the shader keys that carry the uniform names they
 * fill. Each hook is an AllowHook whose render reads the camera currently held by the
 * InnerBaseShader it is given and writes one value to the given uniform location. Each hook
 * ignores the renderable and the combined attributes. Keys and hooks are paired by callers through
 * register, as MeshShader.setup does, so the value a uniform receives depends on which hook its
 * key was registered with.
 */
package app.render.shader.uniform;

import com.badlogic.gdx.graphics.g3d.Attributes;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.InnerBaseShader;

import app.render.shader.config.AllowHook;
import app.render.shader.config.ShaderHook;
import app.render.shader.config.ShaderKey;

/**
 * Provides the most common uniforms
 * using the camera attached to {@link InnerBaseShader}.
 */
public class Uniforms {
    /**
     * Uploads the camera's projection matrix; the view, combined, direction and up hooks follow
     * the same pattern with one camera field each.
     */
    public static final ShaderHook projectionSetter = new AllowHook() {
        @Override
        public void render(final InnerBaseShader shader, final int location, final Renderable renderable, final Attributes combinedAttributes) {
            shader.set(location, shader.camera.projection);
        }
    };

    public static final ShaderHook viewSetter = new AllowHook() {
        @Override
        public void render(final InnerBaseShader shader, final int location, final Renderable renderable, final Attributes combinedAttributes) {
            shader.set(location, shader.camera.view);
        }
    };

    public static final ShaderHook combinedSetter = new AllowHook() {
        @Override
        public void render(final InnerBaseShader shader, final int location, final Renderable renderable, final Attributes combinedAttributes) {
            shader.set(location, shader.camera.combined);
        }
    };

    public static final ShaderHook cameraPositionSetter = new AllowHook() {
        @Override
        public void render(final InnerBaseShader shader, final int location, final Renderable renderable, final Attributes combinedAttributes) {
            // Sends four floats: position in x, y and z, and in w the value 1.1881 divided by far
            // squared; with far = 100 that is 1.1881 / 10000 = 0.00011881.
            shader.set(location
                    , shader.camera.position.x
                    , shader.camera.position.y
                    , shader.camera.position.z
                    , 1.1881f / (shader.camera.far * shader.camera.far)
            );
        }
    };

    public static final ShaderHook cameraDirectionSetter = new AllowHook() {
        @Override
        public void render(final InnerBaseShader shader, final int location, final Renderable renderable, final Attributes combinedAttributes) {
            shader.set(location, shader.camera.direction);
        }
    };

    public static final ShaderHook cameraUpSetter = new AllowHook() {
        @Override
        public void render(final InnerBaseShader shader, final int location, final Renderable renderable, final Attributes combinedAttributes) {
            shader.set(location, shader.camera.up);
        }
    };

    public static final ShaderHook cameraRightSetter = new AllowHook() {
        @Override
        public void render(final InnerBaseShader shader, final int location, final Renderable renderable, final Attributes combinedAttributes) {
            // Recomputed per call as normalize(direction × up); this allocates a new vector on
            // every render.
            shader.set(location
                    , shader.camera.direction.cpy().crs(shader.camera.up).nor()
            );
        }
    };

    public static final ShaderHook nearFarSetter = new AllowHook() {
        @Override
        public void render(final InnerBaseShader shader, final int location, final Renderable renderable, final Attributes combinedAttributes) {
            // Sends two floats, near first and far second, so the GLSL side reads x as near and y
            // as far.
            shader.set(location
                    , shader.camera.near
                    , shader.camera.far
            );
        }
    };

    public static final ShaderHook screenSizeSetter = new AllowHook() {
        @Override
        public void render(final InnerBaseShader shader, final int location, final Renderable renderable, final Attributes combinedAttributes) {
            // Reads the camera's viewportWidth and viewportHeight, which need not equal the window
            // or back buffer size.
            shader.set(location
                    , shader.camera.viewportWidth
                    , shader.camera.viewportHeight
            );
        }
    };

    /// Here follows the list of keys:
    public static final ShaderKey projTrans = new ShaderKey("u_projTrans", 0L, 0L, 0L);
    /**
     * Each key carries a uniform name and three masks, all 0L here; when registered as in
     * MeshShader.setup, u_viewTrans pairs with viewSetter and u_projViewTrans with combinedSetter.
     */
    public static final ShaderKey viewTrans = new ShaderKey("u_viewTrans", 0L, 0L, 0L);
    public static final ShaderKey projViewTrans = new ShaderKey("u_projViewTrans", 0L, 0L, 0L);
    public static final ShaderKey cameraPosition = new ShaderKey("u_cameraPosition", 0L, 0L, 0L);
    public static final ShaderKey cameraDirection = new ShaderKey("u_cameraDirection", 0L, 0L, 0L);
    public static final ShaderKey cameraUp = new ShaderKey("u_cameraUp", 0L, 0L, 0L);
    public static final ShaderKey cameraRight = new ShaderKey("u_cameraRight", 0L, 0L, 0L);
    public static final ShaderKey cameraNearFar = new ShaderKey("u_cameraNearFar", 0L, 0L, 0L);
    public static final ShaderKey screenSize = new ShaderKey("u_screenSize", 0L, 0L, 0L);
}
