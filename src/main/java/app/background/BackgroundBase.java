/*
 * Provides the shared contract and helpers for full-screen background quads drawn through one
 * static screen camera. updateOrthoCamera centres that camera's orthographic view on the origin.
 * OrientedBackground sets the camera's up vector from device rotation before a subclass draws.
 * RenderMesh ties a built quad to the scene component that renders it, so both are freed together.
 */
package app.background;

import app.ecs.core.EngineRegistry;
import app.render.ScreenMetrics;
import app.render.scene.CameraAdapter;
import com.badlogic.gdx.graphics.OrthographicCamera;
import app.poi.map.MapController;
import app.render.pass.shader.BackgroundShader;
import app.render.pass2.RenderPass;
import app.render.scene2.SceneComponent;
import app.render.shader4.DisplayModes;
import render.shader.texture.util.Closeables;
import scene.MaterialSource;

/**
 * Common lifecycle for background quads: prepare builds, release frees GPU data and can be
 * prepared again, dispose frees for good.
 */
public abstract class BackgroundBase {

    /**
     * Looked up once when the class loads and shared by every background. The casts below assume
     * the registered forward pass is a CameraAdapter and throw ClassCastException otherwise.
     */
    public static final RenderPass.ForwardPass screenCamera = EngineRegistry.get(RenderPass.ForwardPass.class);

    public abstract void prepare();

    public abstract void resize(int width, int height);

    public abstract void release();

    public abstract void dispose();

    /**
     * setToOrtho puts the view's bottom-left at the origin, and the translate then shifts it so
     * the origin sits at screen centre, matching the origin-centred quads. For 1080 by 1920 the
     * visible x range becomes -540..540 and y becomes -960..960.
     */
    public static void updateOrthoCamera() {
        ScreenMetrics metrics = Closeables.getScreenMetrics();
        ((CameraAdapter<OrthographicCamera>) screenCamera).camera.setToOrtho(false, metrics.getWidth(), metrics.getHeight());
        ((CameraAdapter) screenCamera).camera.translate(-(metrics.getWidth() / 2f), -(metrics.getHeight() / 2f), 0f);
        ((CameraAdapter) screenCamera).camera.update();
    }

    public abstract static class OrientedBackground extends BackgroundBase {

        public void applyOrientation(BackgroundShader shaderBatch) {
            ScreenMetrics metrics = Closeables.getScreenMetrics();
            // Example: portrait, not paused and rotation 270 gives invertY, so up becomes (0,-1,0)
            // and the view turns upside down. The same rotation while paused keeps (0,1,0).
            boolean invertY = metrics.getOrientation() == com.badlogic.gdx.Input.Orientation.Portrait
                && (
                        MapController.isPaused() && metrics.getRotation() == 180
                            ||
                        !MapController.isPaused() && metrics.getRotation() == 270
                )
                || metrics.getOrientation() == com.badlogic.gdx.Input.Orientation.Landscape
                    && (
                        MapController.isPaused() && metrics.getRotation() == 270
                            ||
                        !MapController.isPaused() && metrics.getRotation() == 180
                    );

            if (invertY) {
                ((CameraAdapter) screenCamera).setUp(0f, -1f, 0f);
            } else {
                ((CameraAdapter) screenCamera).setUp(0f, 1f, 0f);
            }

            ((CameraAdapter) screenCamera).camera.update();
        }
    }

    public static class RenderMesh extends SceneComponent {
        public final MaterialSource mesh;

        public RenderMesh(MaterialSource quad) {
            super(quad.getMaterial(), null);
            this.mesh = quad;
        }

        @Override
        public void dispose() {
            // Frees the component first, then the quad source it was built from.
            super.dispose();
            this.mesh.dispose();
        }
    }

}
