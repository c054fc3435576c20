/*
 * Checks WidgetSystem's draw order across two frames: every visible widget's background is drawn
 * first, in list order, then every content, and a hidden widget draws nothing. The work runs in
 * the init callback of a camera listener that a host fragment starts, where the renderer can
 * create fonts and sprite batches. The test thread waits on a latch, and the listener's calls and
 * any failure reach it through a thread-safe list and a one-slot array. Two frames in a row show
 * that each frame leaves the batches ready for the next.
 */
package app.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import androidx.fragment.app.FragmentActivity;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.analytics.ServiceLocator;
import app.ar.camera.RenderModeHolder.RenderMode;
import app.ecs.core.EngineRegistry;
import app.layout.arranger.CameraListener;
import app.math.vector.vec2.Vector22;
import app.render.Constants;
import app.render.pass2.Renderer;
import app.render.scene.BitmapFontHolder;
import app.render.scene.SpriteRenderer;
import app.render.shader.settings.ShaderSettings;
import app.render.ConstantsTest.HostFragment;

@RunWith(RobolectricTestRunner.class)
public class WidgetSystemTest {

    /**
     * A test widget with a fixed 10 by 10 size that never contains a point; it records each draw
     * call, and its content also draws its name as text.
     */
    static class LabelWidget extends Widget<EngineRegistry.ComponentConfig<Long>> {
        final String name;
        final List<String> calls;
        /**
         * Set after construction, because the font can only be made inside the listener.
         */
        BitmapFontHolder font;

        LabelWidget(String name, List<String> calls) {
            this.name = name;
            this.calls = calls;
        }

        @Override public Vector22 getSize() { return new Vector22(10f, 10f); }
        @Override public void drawBackground(Renderer renderer) { calls.add("background " + name); }
        @Override public void drawContent(Renderer renderer) {
            calls.add("content " + name);
            renderer.drawText(font, name, position.x, position.y);
        }
        @Override public boolean contains(float x, float y) { return false; }
        @Override public void reset() { }
    }

    @Test
    public void drawsEveryBackgroundBeforeAnyContentAndSkipsHiddenWidgets() throws Exception {
        List<String> calls = new CopyOnWriteArrayList<>();
        Throwable[] failure = new Throwable[1];
        CountDownLatch done = new CountDownLatch(1);
        Constants renderer = new Constants(RenderMode.RENDER_MODE_VIEWER, 0, null, null, null, false);
        renderer.addCameraListener(new CameraListener() {
            @Override
            public void init() {
                // Declared outside the try so finally can unregister it even if a later step
                // throws.
                SpriteRenderer sprites = null;
                try {
                    sprites = new SpriteRenderer();
                    // Registered with ServiceLocator so that the system can find it; unregistered
                    // in finally so later tests do not.
                    ServiceLocator.register(sprites);
                    WidgetSystem system = new WidgetSystem(null, null);
                    LabelWidget first = new LabelWidget("first", calls);
                    LabelWidget hidden = new LabelWidget("hidden", calls);
                    LabelWidget second = new LabelWidget("second", calls);
                    BitmapFontHolder font = new BitmapFontHolder("fonts/Montserrat-Regular.ttf", new ShaderSettings.Config2());
                    first.font = font;
                    hidden.font = font;
                    second.font = font;
                    // The hidden widget sits between the two visible ones, so any call from it
                    // would show up in the middle of the sequence.
                    hidden.visible = false;
                    // The order of components is the order of drawing.
                    system.components.add(first);
                    system.components.add(hidden);
                    system.components.add(second);
                    // Two frames in a row: the shape and sprite batches must be closed after each.
                    system.updateEntity(null, false);
                    system.updateEntity(null, false);
                } catch (Throwable e) {
                    failure[0] = e;
                } finally {
                    if (sprites != null) ServiceLocator.unregister(sprites);
                    // Counted down in finally, so the wait ends on failure too.
                    done.countDown();
                }
            }
        });

        // setup() brings the activity to resumed; commitNow attaches the fragment at once, and the
        // fragment starts the renderer and its listener.
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        HostFragment fragment = new HostFragment();
        fragment.renderer = renderer;
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();

        // The wait is bounded at 20 s, so a host that never starts the listener fails the test
        // instead of hanging.
        assertTrue("the host never started the listener", done.await(20, TimeUnit.SECONDS));
        // The activity is torn down before the remaining checks, so the host is released however
        // they turn out.
        controller.pause().stop().destroy();
        // String.valueOf puts the caught throwable, or "null", in the message.
        assertNull(String.valueOf(failure[0]), failure[0]);
        assertEquals(List.of(
                "background first", "background second", "content first", "content second",
                "background first", "background second", "content first", "content second"), calls);
    }
}
