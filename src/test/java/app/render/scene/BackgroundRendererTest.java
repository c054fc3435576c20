/*
 * Checks that BackgroundRenderer.init leaves the GL depth test off once it has drawn the models
 * queued in its modelBatch. A proxy GL20 is installed as both Gdx.gl and Gdx.gl20 and records
 * whether GL_DEPTH_TEST was last enabled or disabled. The queued Renderable's shader turns the
 * depth test on in begin, and the assertion reads the recorded flag after init. The finally block
 * puts the previous GL objects back so later tests do not see the proxy.
 */
package app.render.scene;

import static org.junit.Assert.assertFalse;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import app.render.shader.background.BackgroundBatch;

@RunWith(RobolectricTestRunner.class)
public class BackgroundRendererTest {

    @Test
    public void initDrawsTheQueuedModelsBeforeEndingTheRenderContext() {
        boolean[] depthTest = new boolean[1];
        // A GL that reports 16 texture units and keeps whether the depth test is on.
        GL20 gl = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class}, (proxy, method, args) -> {
            // Every glGetIntegerv call writes 16 into slot 0 of its buffer, whichever value it
            // queries.
            if (method.getName().equals("glGetIntegerv")) ((IntBuffer) args[1]).put(0, 16);
            // args is null for calls without arguments, so it is checked before its length. Only
            // one-argument calls whose argument is GL_DEPTH_TEST touch the flag: glEnable sets it,
            // and any other such call (glDisable included) clears it.
            if (args != null && args.length == 1 && Integer.valueOf(GL20.GL_DEPTH_TEST).equals(args[0])) {
                depthTest[0] = method.getName().equals("glEnable");
            }
            // Int results are 0, boolean results false, and every other return type gets null.
            return method.getReturnType() == int.class ? 0 : method.getReturnType() == boolean.class ? false : null;
        });
        GL20 previousGl = Gdx.gl, previousGl20 = Gdx.gl20;
        Gdx.gl = Gdx.gl20 = gl;
        try {
            BackgroundRenderer renderer = new BackgroundRenderer();
            renderer.bindPass(new PerspectivePass(new PerspectiveCamera()));
            // A queued draw whose shader turns the depth test on, as a model shader does.
            Renderable renderable = new Renderable();
            renderable.shader = new BackgroundBatch() {
                @Override
                public void begin(Camera camera, RenderContext context) {
                    // With a non-zero function, RenderContext.setDepthTest calls
                    // glEnable(GL_DEPTH_TEST). If the context had ended before this draw ran, the
                    // enable would come after the reset and the flag would stay true.
                    context.setDepthTest(GL20.GL_LEQUAL);
                }
            };
            // The draw is only queued here, so it runs inside init.
            renderer.modelBatch.render(renderable);

            renderer.init();

            assertFalse("the depth test of the queued draw was left on", depthTest[0]);
        } finally {
            Gdx.gl = previousGl;
            Gdx.gl20 = previousGl20;
        }
    }
}
