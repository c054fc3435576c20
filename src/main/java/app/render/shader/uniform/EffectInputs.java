/*
 * Pairs each uniform key with a hook that fills it for one renderable. The values are the world
 * transform as is, view times world, projection-view times world, and the normal matrix. Each key
 * carries the shader's uniform name, and each hook reads the shader's current camera and the
 * renderable's worldTransform at draw time.
 */
package app.render.shader.uniform;

import com.badlogic.gdx.graphics.g3d.Attributes;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.math.Matrix3;
import com.badlogic.gdx.math.Matrix4;
import com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.InnerBaseShader;

import app.render.shader.config.DenyHook;
import app.render.shader.config.ShaderHook;
import app.render.shader.config.ShaderKey;

/**
 * The per-renderable uniforms of a mesh shader: the world transform and the matrices derived from
 * it, set for every renderable drawn (the camera ones are in {@link Uniforms}).
 */
public class EffectInputs {
    public static final ShaderKey TextureOptions = new ShaderKey("u_worldTrans", 0L, 0L, 0L);
    public static final ShaderKey TextureSizes = new ShaderKey("u_viewWorldTrans", 0L, 0L, 0L);
    public static final ShaderKey TextureScale = new ShaderKey("u_projViewWorldTrans", 0L, 0L, 0L);
    public static final ShaderKey Material = new ShaderKey("u_normalMatrix", 0L, 0L, 0L);

    public static final ShaderHook TextureOptionsSetter = new DenyHook() {
        @Override
        public void render(final InnerBaseShader shader, final int location, final Renderable renderable, final Attributes combinedAttributes) {
            shader.set(location, renderable.worldTransform);
        }
    };

    public static final ShaderHook TextureSizeSetter = new DenyHook() {
        // Each hook has one scratch matrix that it reuses on every call, so no matrix is allocated
        // per renderable.
        final Matrix4 temp = new Matrix4();

        @Override
        public void render(final InnerBaseShader shader, final int location, final Renderable renderable, final Attributes combinedAttributes) {
            // set copies view into temp before mul, so the camera's own view matrix is left
            // untouched. mul multiplies on the right, giving view × world, which applies the world
            // transform to a vertex first.
            shader.set(location, temp.set(shader.camera.view).mul(renderable.worldTransform));
        }
    };

    public static final ShaderHook TextureScaleSetter = new DenyHook() {
        final Matrix4 temp = new Matrix4();

        @Override
        public void render(final InnerBaseShader shader, final int location, final Renderable renderable, final Attributes combinedAttributes) {
            // Uses the same order with camera.combined, projection × view, so the result takes a
            // model-space vertex straight to clip space.
            shader.set(location, temp.set(shader.camera.combined).mul(renderable.worldTransform));
        }
    };

    public static final ShaderHook MaterialSetter = new DenyHook() {
        final Matrix3 temp = new Matrix3();

        @Override
        public void render(final InnerBaseShader shader, final int location, final Renderable renderable, final Attributes combinedAttributes) {
            // Matrix3.set(Matrix4) keeps the upper-left 3×3 and drops the translation. The inverse
            // transpose keeps normals perpendicular under non-uniform scale: a scale of (2,1,1)
            // gives (0.5,1,1). A zero scale makes the matrix singular, and libGDX's inv throws on
            // a singular matrix.
            shader.set(location, temp.set(renderable.worldTransform).inv().transpose());
        }
    };
}
