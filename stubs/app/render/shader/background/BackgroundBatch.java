// Stand-in for the GPU background renderers of the 3D view (camera feed, AR quad, 3D background,
// point cloud): the shaders that draw on the device's GPU are a host this build does not have, so
// these keep the renderers' state and draw nothing.
package app.render.shader.background;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.badlogic.gdx.utils.Disposable;

/** Common part of the background renderer stand-ins: a libGDX shader that draws nothing. */
public abstract class BackgroundBatch implements Shader {

    /** The GPU program of the renderer; none here. */
    public final Program shader = new Program();

    @Override
    public void init() {
    }

    @Override
    public int compareTo(Shader other) {
        return 0;
    }

    @Override
    public boolean canRender(Renderable instance) {
        return true;
    }

    @Override
    public void begin(Camera camera, RenderContext context) {
    }

    @Override
    public void render(Renderable renderable) {
    }

    @Override
    public void end() {
    }

    @Override
    public void dispose() {
        shader.dispose();
    }

    /** Stand-in of the renderer's shader program. */
    public static class Program implements Disposable {
        public boolean disposed;

        @Override
        public void dispose() {
            disposed = true;
        }
    }
}
