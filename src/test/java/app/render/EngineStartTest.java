/*
 * Starts the full 3D engine on a headless host and checks the singletons it sets up, then a
 * render-mode switch run through the command queue. The scene, the command manager and the overlay
 * renderer are reached through static instances, so they are only checked after the first frame
 * has been drawn. The activity is destroyed in finally, so the render thread stops even when an
 * assertion fails.
 */
package app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import androidx.fragment.app.FragmentActivity;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.ar.camera.RenderModeHolder.RenderMode;
import app.command.CommandFactory;
import app.background.BackgroundRenderer;
import app.background.BackgroundRenderer.BackgroundState;
import app.command.edit.CmdSwitchMode;
import app.layout.arranger.SceneController;
import app.poi.map.MapController;
import app.render.ConstantsTest.HostFragment;
import app.scene.objects.ViewFinderConfig;
import app.scene.objects.ViewFinderMode;

@RunWith(RobolectricTestRunner.class)
public class EngineStartTest {

    /** The 3D view's listener, as Visualization3DFragment makes it, builds the scene on the host; a command queued as the app queues one runs in a frame, and a mode switch changes the camera and the background. */
    @Test
    public void listenerCreatesTheSceneAndRunsQueuedCommands() throws Exception {
        Constants renderer = new Constants(RenderMode.RENDER_MODE_VIEWER, Constants.CONTINUOUS_RENDERING, null,
                new ViewFinderConfig(ViewFinderMode.VIEW_FINDER_CLOCK), null, false);
        CountDownLatch firstFrame = new CountDownLatch(1);
        renderer.listeners.add(firstFrame::countDown);
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        HostFragment fragment = new HostFragment();
        fragment.renderer = renderer;
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        try {
            assertTrue("no frame drawn", firstFrame.await(30, TimeUnit.SECONDS));
            // SceneController.instance, renderer.scene and the command manager are the same
            // object, so queued commands act on the scene being drawn.
            SceneController scene = SceneController.instance;
            assertSame(renderer.scene, scene);
            assertSame(scene, CommandFactory.instance.manager);
            assertNotNull(scene.poiController);
            assertNotNull("viewer camera not active", renderer.cameraInput.trackballManipulator);
            BackgroundRenderer background = MapController.getInstance().overlayRenderer;
            assertEquals(BackgroundState.BACKGROUND_3D_RENDER, background.state);

            CountDownLatch switched = new CountDownLatch(1);
            // A one-slot array lets the lambda hand the exception back to the test thread.
            Exception[] error = new Exception[1];
            CmdSwitchMode command = new CmdSwitchMode(CommandFactory.instance.manager);
            command.mode = RenderMode.RENDER_MODE_FREEZE;
            command.onSuccess = switched::countDown;
            // Counting down on error as well keeps the wait from running to its timeout, and the
            // assertion below then reports the exception's text.
            command.onError = e -> { error[0] = e; switched.countDown(); };
            // Enqueueing only schedules the command; the latch tells when it has run.
            CommandFactory.instance.queue.enqueue(command);

            assertTrue("queued command not run", switched.await(30, TimeUnit.SECONDS));
            assertNull(String.valueOf(error[0]), error[0]);
            assertEquals(RenderMode.RENDER_MODE_FREEZE, scene.renderModeHolder.mode);
            assertNull("camera kept its trackball outside the viewer", renderer.cameraInput.trackballManipulator);
            assertEquals("background not waiting for the frozen frame", BackgroundState.BACKGROUND_FREEZE_WAIT, background.state);
        } finally {
            controller.pause().stop().destroy();
        }
    }
}
