/*
 * Runs the Constants renderer inside libGDX's Android fragment backend on a Robolectric activity
 * and checks its frame callbacks and its render-mode switch. HostFragment hands the renderer to
 * initializeForView, so its renderer field must be set before the fragment is committed. Frames
 * run on the render thread, so the tests wait on latches with a timeout. Calls are recorded in
 * copy-on-write lists that the test thread can read while the render thread writes.
 */
package app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.badlogic.gdx.backends.android.AndroidFragmentApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.ar.camera.ModeChangeListener;
import app.ar.camera.RenderModeHolder.RenderMode;
import app.layout.arranger.CameraListener;
import app.tracking.config.TrackingListener;

@RunWith(RobolectricTestRunner.class)
public class ConstantsTest {

    /** The 3D view's fragment as the app's screens host it, over a renderer that the test makes. */
    public static class HostFragment extends AndroidFragmentApplication {
        /**
         * Set before the fragment is added; onCreateView reads it.
         */
        public Constants renderer;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return initializeForView(renderer);
        }
    }

    static class RecordingPart implements CameraListener {
        final List<String> calls = new CopyOnWriteArrayList<>();
        /**
         * Released in onDispose so the test can wait for teardown, which happens off the test
         * thread.
         */
        final CountDownLatch disposed = new CountDownLatch(1);

        @Override public void init() { calls.add("init"); }
        @Override public void update() { calls.add("update"); }
        @Override public void render(boolean cameraActive) { calls.add("render:" + cameraActive); }
        @Override public void onDispose() { calls.add("dispose"); disposed.countDown(); }
    }

    @Test
    public void listenerRunsFramesOnTheHeadlessHost() throws Exception {
        // The flags are OR-ed bits. The same value later shows up in the static
        // Constants.modifiers, which is shared by every renderer.
        Constants renderer = new Constants(RenderMode.RENDER_MODE_VIEWER,
                Constants.CONTINUOUS_RENDERING | Constants.STAT_NOTIFIER, null, null, null, false);
        CountDownLatch firstFrame = new CountDownLatch(1);
        // The latch only needs the first call, which marks the first frame drawn.
        renderer.listeners.add(firstFrame::countDown);
        RecordingPart part = new RecordingPart();
        renderer.addCameraListener(part);

        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        HostFragment fragment = new HostFragment();
        fragment.renderer = renderer;
        // commitNow creates the fragment's view at once, which is where the renderer is handed to
        // the backend.
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();

        assertTrue("no frame drawn", firstFrame.await(20, TimeUnit.SECONDS));
        assertEquals(Constants.CONTINUOUS_RENDERING | Constants.STAT_NOTIFIER, Constants.modifiers);
        // The part sees init before its first update and render, and render is passed false here.
        assertEquals("init", part.calls.get(0));
        assertEquals("update", part.calls.get(1));
        assertEquals("render:false", part.calls.get(2));

        // Driving the activity through to destroy makes the backend dispose the renderer, which
        // passes dispose on to the part.
        controller.pause().stop().destroy();
        assertTrue("not disposed", part.disposed.await(20, TimeUnit.SECONDS));
    }

    @Test
    public void modeSwitchTellsListenersOnceWithTheNewModeSet() {
        // No rendering flags and no host: setRenderMode does its work on the calling thread, so
        // the list can be read right after.
        Constants renderer = new Constants(RenderMode.RENDER_MODE_VIEWER, 0, null, null, null, true);
        List<String> calls = new CopyOnWriteArrayList<>();
        renderer.renderModeHolder.listeners.add(new ModeChangeListener() {
            @Override public void beforeModeChange(RenderMode from, RenderMode to) {
                // Recording the holder's mode at each stage shows when it changes: still the old
                // mode in beforeModeChange, already the new one in onModeChange.
                calls.add("before " + from + ">" + to + " now " + renderer.renderModeHolder.mode);
            }
            @Override public void onModeChange(RenderMode from, RenderMode to, TrackingListener l) {
                calls.add("on now " + renderer.renderModeHolder.mode);
            }
            @Override public void afterModeChange(RenderMode from, RenderMode to) {
                calls.add("after");
            }
        });

        renderer.setRenderMode(RenderMode.RENDER_MODE_AR, null);
        // Asking for the mode already set fires no callbacks, so the count stays at three.
        renderer.setRenderMode(RenderMode.RENDER_MODE_AR, null);

        assertEquals(3, calls.size());
        assertEquals("before RENDER_MODE_VIEWER>RENDER_MODE_AR now RENDER_MODE_VIEWER", calls.get(0));
        assertEquals("on now RENDER_MODE_AR", calls.get(1));
        assertEquals("after", calls.get(2));
    }
}
