/*
 * Runs the configurator's 3D view in a Robolectric activity and drives it as the app does. Each
 * test writes a small box GLB, loads it as a furniture through the command factory, then checks
 * scene contents, picking, touch gestures, AR placement or captures. startView waits for the first
 * frame, so every test starts with a running render loop. Scene state is read through
 * onRenderThread, which posts to Gdx.app and waits. Touches are MotionEvents dispatched to the
 * fragment's view. Tests that need the configurator's state start an AppComponent through
 * displayConfiguration, and stopView destroys it before the activity.
 */
package app.layout.arranger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import androidx.fragment.app.FragmentActivity;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.talrerel.osmose.core.model.ModelFixture;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.Referencer;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.ar.camera.RenderModeHolder.RenderMode;
import app.catalog.categories.AppComponent;
import app.command.CommandFactory;
import app.render.Constants;
import app.scene.objects.FurnitureObj;
import app.scene.poi.PoiSettings;
import app.render.ConstantsTest.HostFragment;

@RunWith(RobolectricTestRunner.class)
public class FurnitureLoadTest {

    /**
     * Holds the GLB files the tests write; JUnit deletes the folder after each test.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Kept for dispatching touches to the fragment's view and for tearing the activity down in
     * stopView.
     */
    ActivityController<FragmentActivity> controller;
    HostFragment fragment;
    /** The configurator's core, in the tests that check what it takes from the 3D view. */
    AppComponent core;

    @Before
    public void startView() throws Exception {
        // Viewer mode with continuous rendering, so frames keep coming and the runnables posted by
        // onRenderThread are run without any render request.
        Constants renderer = new Constants(RenderMode.RENDER_MODE_VIEWER, Constants.CONTINUOUS_RENDERING, null, null, null, true);
        CountDownLatch firstFrame = new CountDownLatch(1);
        // The listener fires on every frame. Only the first count matters, since counting down a
        // latch already at zero does nothing.
        renderer.listeners.add(firstFrame::countDown);
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        fragment = new HostFragment();
        fragment.renderer = renderer;
        // commitNow attaches the fragment synchronously, so its view and renderer exist before the
        // wait below.
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        // Thirty seconds bounds every wait in this class, so a stalled render loop fails the test
        // instead of hanging it.
        assertTrue("no frame drawn", firstFrame.await(30, TimeUnit.SECONDS));
    }

    @After
    public void stopView() {
        // The core exists only in tests that called displayConfiguration, hence the null check.
        if (core != null) core.destroy();
        controller.pause().stop().destroy();
    }

    /** Starts the configurator's core, which then follows the 3D view, displaying a configuration; returns its instance id. */
    long displayConfiguration() {
        // The core is built, given the sofa configuration, and only then started, so at onStart
        // the displayed project already holds it. The id returned is what the furniture is then
        // loaded under, tying the 3D object to the configuration.
        core = new AppComponent(RuntimeEnvironment.getApplication());
        long id = core.getStateManager().getDisplayedState().getProject().addConfiguration(ModelFixture.INSTANCE.sofaConfiguration(null, null));
        core.onStart();
        return id;
    }

    /** A box 400 x 300 x 200 (mm) as a GLB: one mesh of positions and indices. */
    static File writeBox(File file) throws Exception {
        // Eight corners as x, y, z triples, with x in 0..400, y in 0..300 and z in 0..200: 24
        // floats, or 96 bytes.
        float[] p = {0, 0, 0, 400, 0, 0, 400, 300, 0, 0, 300, 0, 0, 0, 200, 400, 0, 200, 400, 300, 200, 0, 300, 200};
        // Twelve triangles, two per face, give 36 shorts or 72 bytes. With the positions first,
        // the binary buffer is 96 + 72 = 168 bytes.
        short[] idx = {0, 1, 2, 0, 2, 3, 4, 6, 5, 4, 7, 6, 0, 4, 5, 0, 5, 1, 1, 5, 6, 1, 6, 2, 2, 6, 7, 2, 7, 3, 3, 7, 4, 3, 4, 0};
        ByteBuffer bin = ByteBuffer.allocate(p.length * 4 + idx.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (float f : p) bin.putFloat(f);
        for (short s : idx) bin.putShort(s);
        // bufferView 0 covers bytes 0..95 of that buffer for the 8 positions, and bufferView 1
        // covers 72 bytes from offset 96 for the 36 indices. Accessor 0's min and max restate the
        // box's bounds.
        String json = "{\"asset\":{\"version\":\"2.0\"},\"scene\":0,\"scenes\":[{\"nodes\":[0]}],"
                + "\"nodes\":[{\"mesh\":0,\"name\":\"box\"}],"
                + "\"meshes\":[{\"primitives\":[{\"attributes\":{\"POSITION\":0},\"indices\":1,\"material\":0}]}],"
                + "\"materials\":[{\"name\":\"wood\",\"pbrMetallicRoughness\":{\"baseColorFactor\":[0.8,0.6,0.4,1]}}],"
                + "\"buffers\":[{\"byteLength\":" + bin.capacity() + "}],"
                + "\"bufferViews\":[{\"buffer\":0,\"byteOffset\":0,\"byteLength\":96,\"target\":34962},"
                + "{\"buffer\":0,\"byteOffset\":96,\"byteLength\":72,\"target\":34963}],"
                + "\"accessors\":[{\"bufferView\":0,\"componentType\":5126,\"count\":8,\"type\":\"VEC3\",\"min\":[0,0,0],\"max\":[400,300,200]},"
                + "{\"bufferView\":1,\"componentType\":5123,\"count\":36,\"type\":\"SCALAR\"}]}";
        byte[] text = json.getBytes(StandardCharsets.UTF_8);
        // Rounds the JSON length up to a multiple of four, for example 601 bytes to 604, and pads
        // the tail with spaces, as GLB chunks must be four-byte aligned. The 168-byte binary chunk
        // needs no padding.
        byte[] jsonChunk = Arrays.copyOf(text, (text.length + 3) / 4 * 4);
        for (int i = text.length; i < jsonChunk.length; i++) jsonChunk[i] = ' ';
        // Size is the 12-byte header, plus the 8-byte JSON chunk header and the JSON, plus the
        // 8-byte binary chunk header and 168 bytes.
        ByteBuffer glb = ByteBuffer.allocate(12 + 8 + jsonChunk.length + 8 + bin.capacity()).order(ByteOrder.LITTLE_ENDIAN);
        // The header holds the format's magic number, container version 2 and the whole file
        // length. Each chunk after it is its length, its type tag and its bytes, with the JSON
        // chunk first.
        glb.putInt(0x46546C67).putInt(2).putInt(glb.capacity());
        glb.putInt(jsonChunk.length).putInt(0x4E4F534A).put(jsonChunk);
        glb.putInt(bin.capacity()).putInt(0x004E4942).put(bin.array());
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(glb.array());
        }
        return file;
    }

    static Model3D<File> furniture(File file, long instanceId) {
        // The instance id set below is what findById later finds the loaded object by.
        Model3D<File> model = new Model3D<>(file, null, file.getPath(), Model3D.Type.furniture, "box " + instanceId);
        model.instanceId = instanceId;
        // The configurator's display settings of a furniture: no points of interest, no toolbar.
        model.attributes = new PoiSettings(PoiSettings.PoiMode.NO_UI, PoiSettings.ToolbarKind.NO_TOOLBAR);
        return model;
    }

    static void load(Model3D<File> model) throws Exception {
        CountDownLatch loaded = new CountDownLatch(1);
        Exception[] error = new Exception[1];
        // Loads just this model. Either callback counts the latch down, and the error callback
        // also keeps the exception for the test thread.
        CommandFactory.instance.createModelLoad(java.util.List.of(model), false, loaded::countDown,
                e -> { error[0] = e; loaded.countDown(); });
        assertTrue("load not run", loaded.await(30, TimeUnit.SECONDS));
        // Rethrowing here makes a load error fail the test with its own exception rather than as a
        // timeout.
        if (error[0] != null) throw error[0];
    }

    /** A GLB made for the test loads, as the configurator loads a furniture, into an object of the scene sized by its mesh. */
    @Test
    public void loadsAGlbIntoTheScene() throws Exception {
        load(furniture(writeBox(folder.newFile("box.glb")), 11L));

        BoundingBox[] read = new BoundingBox[1];
        CountDownLatch done = new CountDownLatch(1);
        // The lookup runs on the render thread. The array carries the box out, and the latch waits
        // for it.
        Gdx.app.postRunnable(() -> {
            read[0] = SceneController.instance.arranger.findById(11L).mainObj.getWorldBoundingBox().getBoundingBox();
            done.countDown();
        });
        assertTrue(done.await(30, TimeUnit.SECONDS));
        BoundingBox bounds = read[0];
        // Width is the 400 mm x side. Height and depth are compared as max and min, so the check
        // holds whichever of them carries the 300 and 200 mm sides.
        assertEquals(400f, bounds.getWidth(), 1f);
        assertEquals(300f, Math.max(bounds.getHeight(), bounds.getDepth()), 1f);
        assertEquals(200f, Math.min(bounds.getHeight(), bounds.getDepth()), 1f);
    }

    /** Two furnitures loaded one after the other are placed side by side, their boxes apart. */
    @Test
    public void placesASecondLoadWithoutOverlap() throws Exception {
        File glb = writeBox(folder.newFile("box.glb"));
        // The same file is loaded twice under ids 21 and 22, so only the arranger's placement can
        // keep them apart.
        load(furniture(glb, 21L));
        load(furniture(glb, 22L));

        BoundingBox[] boxes = new BoundingBox[2];
        CountDownLatch read = new CountDownLatch(1);
        Gdx.app.postRunnable(() -> {
            ObjectArranger arranger = SceneController.instance.arranger;
            boxes[0] = arranger.findById(21L).getWorldBoundingBox().getBoundingBox();
            boxes[1] = arranger.findById(22L).getWorldBoundingBox().getBoundingBox();
            read.countDown();
        });
        assertTrue(read.await(30, TimeUnit.SECONDS));
        assertFalse(boxes[0] + " overlaps " + boxes[1], boxes[0].intersects(boxes[1]));
    }

    /** The camera ray through the screen point of a furniture picks it, as a tap picks; a ray past it picks nothing. */
    @Test
    public void rayThroughAFurniturePicksIt() throws Exception {
        load(furniture(writeBox(folder.newFile("box.glb")), 31L));
        SceneController scene = SceneController.instance;

        Object[] picked = new Object[3];
        CountDownLatch done = new CountDownLatch(1);
        Gdx.app.postRunnable(() -> {
            picked[0] = scene.arranger.findById(31L);
            Camera camera = scene.sceneCamera.perspectiveCamera.camera;
            // project gives window coordinates with y counted up from the bottom, while getPickRay
            // takes y counted down from the top, hence the height minus y.
            Vector3 point = camera.project(((FurnitureObj) picked[0]).getWorldBoundingBox().getBoundingBox().getCenter(new Vector3()));
            // Both the hit and the miss are compared through parent() of the picked object.
            picked[1] = Referencer.getInstance().pickObj(camera.getPickRay(point.x, Gdx.graphics.getHeight() - point.y), true).parent();
            // The point (1, 1) is one pixel in from the top-left corner of the screen.
            picked[2] = Referencer.getInstance().pickObj(camera.getPickRay(1, 1), true).parent();
            done.countDown();
        });
        assertTrue(done.await(30, TimeUnit.SECONDS));

        assertSame(picked[0], picked[1]);
        assertNull("a ray past the furniture picked " + picked[2], picked[2]);
    }

    /** A tap on a furniture, touched on the 3D view as a finger touches it, selects it and publishes its id; a tap past it clears the selection, and the configurator's selected accessory with it. */
    @Test
    public void tapOnAFurnitureSelectsIt() throws Exception {
        long id = displayConfiguration();
        load(furniture(writeBox(folder.newFile("box.glb")), id));
        // The pair (id, 5) is set only so the tap past the box can be seen to clear it.
        core.getStateManager().getDisplayedState().setSelectedAccessoryInfo(new app.util.Pair2<>(id, 5L));
        ObjectArranger arranger = SceneController.instance.arranger;
        // The object is fetched once on the render thread and reused by the checks below.
        FurnitureObj box = onRenderThread(() -> arranger.findById(id));

        tap(box);
        // Selection and the published ids are read on the render thread, where the tap's handling
        // runs.
        assertTrue("tap did not select the furniture", onRenderThread(() -> arranger.roomPlacer.selection.contains(box)));
        assertTrue("selected id not published", onRenderThread(() -> arranger.roomPlacer.idsSubject.value.contains(id)));

        touch(MotionEvent.ACTION_DOWN, 1, 1);
        touch(MotionEvent.ACTION_UP, 1, 1);
        assertFalse("tap past the furniture kept the selection", onRenderThread(() -> arranger.roomPlacer.selection.hasItems()));
        // Pending main-looper work is run first, so the core has received the cleared selection
        // before its accessory is checked.
        ShadowLooper.idleMainLooper();
        assertNull("tap past the furniture kept the selected accessory", core.getStateManager().getDisplayedState().getSelectedAccessoryInfo());
    }

    /** In AR, a furniture loaded while the camera tracks the floor is placed: the configurator takes the view finder's placed state (its AR screen stops asking for a tap). */
    @Test
    public void furnitureLoadedWhileTrackingInArIsPlacedForTheConfigurator() throws Exception {
        long id = displayConfiguration();
        fragment.renderer.setRenderMode(RenderMode.RENDER_MODE_AR, null);
        // Each empty onRenderThread call waits for one pass of the render thread's runnables. Here
        // they let the mode switch, and then the tracking state, take effect before the next step.
        onRenderThread(() -> null);
        // The AR session tracks, as it reports once it has found the floor.
        onRenderThread(() -> SceneController.instance.arTracker.trackingState = app.tracking.config.InitializationStates.TrackingState.TRACKING);
        onRenderThread(() -> null);
        Model3D<File> model = furniture(writeBox(folder.newFile("box.glb")), id);
        model.loadState = FurnitureObj.FurnitureType.SOFA;
        load(model);
        onRenderThread(() -> null);
        // One more render pass and a main-looper idle let the placement reach the core's state
        // before the view finder state is read.
        ShadowLooper.idleMainLooper();

        assertEquals(2, core.getStateManager().getViewFinderState());
    }

    /** A finger dragged across the 3D view orbits the camera about its target: the camera moves and turns toward the target, which stays. */
    @Test
    public void dragOrbitsTheCamera() throws Exception {
        load(furniture(writeBox(folder.newFile("box.glb")), 51L));
        Camera camera = SceneController.instance.sceneCamera.perspectiveCamera.camera;
        // Waits up to 100 × 50 ms = 5 s for the frame rate to read above zero before the gesture
        // starts.
        for (int i = 0; i < 100 && Gdx.graphics.getFramesPerSecond() == 0; i++) Thread.sleep(50);
        // Copies are taken because the camera's position and direction and the pivot are vectors
        // the render loop keeps changing.
        Vector3[] before = onRenderThread(() -> new Vector3[] {camera.position.cpy(), camera.direction.cpy(),
                SceneController.instance.cameraController.trackballManipulator.pivot.cpy()});

        // A 200 px drag along x at y 500. The 300 ms pause before lifting gives the render loop
        // time to apply the move.
        touch(MotionEvent.ACTION_DOWN, 100, 500);
        touch(MotionEvent.ACTION_MOVE, 300, 500);
        Thread.sleep(300);
        touch(MotionEvent.ACTION_UP, 300, 500);
        Vector3[] after = onRenderThread(() -> new Vector3[] {camera.position.cpy(), camera.direction.cpy(),
                SceneController.instance.cameraController.trackballManipulator.pivot.cpy()});

        assertFalse("camera did not move", before[0].epsilonEquals(after[0], 1f));
        assertFalse("camera did not turn", before[1].epsilonEquals(after[1], 0.01f));
        assertTrue("target moved", before[2].epsilonEquals(after[2], 0.01f));
        // An orbit keeps the camera's distance to the pivot, so the before and after distances
        // must agree within 1.
        assertEquals("camera left the orbit", before[0].dst(before[2]), after[0].dst(after[2]), 1f);
        // The unit vector from camera to pivot must match the view direction within 0.01; cpy
        // keeps the pivot itself unchanged.
        assertTrue("camera does not face the target", after[2].cpy().sub(after[0]).nor().epsilonEquals(after[1], 0.01f));
    }

    /** A selected furniture dragged by a finger slides along the floor with it, and its configuration in the configurator keeps its new place. */
    @Test
    public void dragMovesTheSelectedFurniture() throws Exception {
        long id = displayConfiguration();
        Model3D<File> model = furniture(writeBox(folder.newFile("box.glb")), id);
        // The furniture may slide on the floor and turn (bits 0 and 2 of its transformation flag).
        model.transformationFlag = 0b101;
        load(model);
        FurnitureObj box = onRenderThread(() -> SceneController.instance.arranger.findById(id));
        // The tap selects the box and returns its screen point, so the drag below starts on the
        // box.
        Vector2 tapped = tap(box);
        float x = tapped.x, y = tapped.y;
        Vector3 before = onRenderThread(() -> box.getPosition().cpy());

        touch(MotionEvent.ACTION_DOWN, x, y);
        // A drag of 100 px right and 40 px down. Only x and z may change, and y must stay within
        // 1, which keeps the box on the floor.
        touch(MotionEvent.ACTION_MOVE, x + 100, y + 40);
        touch(MotionEvent.ACTION_UP, x + 100, y + 40);
        Vector3 after = onRenderThread(() -> box.getPosition().cpy());

        assertFalse("furniture did not move", before.epsilonEquals(after, 1f));
        assertEquals("furniture left the floor", before.y, after.y, 1f);
        // Idling the main looper lets the configuration receive the moved position before its
        // origin is read.
        ShadowLooper.idleMainLooper();
        app.geometry.Vector32 kept = core.getStateManager().getDisplayedState().getProject().getConfiguration(id, true).get().transformations().origin;
        // The configuration's origin must match the object's world position within 1 on each axis.
        assertTrue("configuration not moved: " + kept, after.epsilonEquals(kept.x, kept.y, kept.z, 1f));
    }

    /** A second finger turning a quarter about the first turns the selected furniture half a turn about its centre (rotate gizmo, at twice the fingers' angle). */
    @Test
    public void twoFingersTurnTheSelectedFurniture() throws Exception {
        Model3D<File> model = furniture(writeBox(folder.newFile("box.glb")), 71L);
        model.transformationFlag = 0b101;
        load(model);
        FurnitureObj box = onRenderThread(() -> SceneController.instance.arranger.findById(71L));
        Vector2 tapped = tap(box);
        float x = tapped.x, y = tapped.y;
        Vector3 center = onRenderThread(() -> box.getWorldBoundingBox().getBoundingBox().getCenter(new Vector3()));
        com.badlogic.gdx.math.Quaternion before = onRenderThread(() -> box.getRotation().cpy());

        touch(MotionEvent.ACTION_DOWN, x, y);
        // Second finger down, with pointer index 1 shifted into the action's index bits. The first
        // finger stays at (x, y); the second starts 200 px to its right.
        touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x, y, x + 200, y);
        // The second finger goes to 200 px below the first: from screen +x to +y about the first
        // finger, a quarter turn.
        touch(MotionEvent.ACTION_MOVE, x, y, x, y + 200);
        touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x, y, x, y + 200);
        touch(MotionEvent.ACTION_UP, x, y);
        com.badlogic.gdx.math.Quaternion after = onRenderThread(() -> box.getRotation().cpy());
        Vector3 moved = onRenderThread(() -> box.getWorldBoundingBox().getBoundingBox().getCenter(new Vector3()));

        // The yaw must change by 2 × 90 = 180 degrees, within 5, in either direction.
        assertEquals("furniture did not turn", 180f, Math.abs(after.getYaw() - before.getYaw()), 5f);
        // The turn is about the box's centre, so its world-space centre must stay within 1.
        assertTrue("furniture moved off its centre", center.epsilonEquals(moved, 1f));
    }

    /** A capture, as the app takes one, shows the furniture's dimension overlay and hands back a picture of the 3D view. */
    @Test
    public void captureShowsDimensionsAndHandsBackAPicture() throws Exception {
        load(furniture(writeBox(folder.newFile("box.glb")), 81L));
        SceneController scene = SceneController.instance;
        CommandFactory factory = CommandFactory.instance;
        boolean[] dimensions = new boolean[1];
        int[] size = new int[2];
        CountDownLatch captured = new CountDownLatch(1);
        // As the screenshot controller does: once the capture tool shows, a screenshot is queued.
        scene.touchDispatcher.visibilitySignal.subscribe(visible -> {
            if (visible) {
                // Taken when the tool shows: a visible highlighter aimed at furniture 81 means the
                // dimension overlay is on it.
                dimensions[0] = scene.arranger.highlighter.getVisibility() && scene.arranger.highlighter.target == scene.arranger.findById(81L);
                factory.queue.enqueue(new app.command.edit.ScreenshotCommand(scene));
            }
        });
        // The picture must be the size of the whole view, as Gdx.graphics reports it.
        scene.touchDispatcher.pixmap.subscribe(pixmap -> {
            size[0] = pixmap.getWidth();
            size[1] = pixmap.getHeight();
            captured.countDown();
        });
        app.command.edit.CmdSetTool tool = new app.command.edit.CmdSetTool(scene);
        tool.setTool(new app.render.overlay.BasePresenter.State(null, null, true, null));
        factory.queue.enqueue(tool);

        assertTrue("no picture", captured.await(30, TimeUnit.SECONDS));
        assertTrue("dimension overlay not shown on the furniture", dimensions[0]);
        assertEquals(Gdx.graphics.getWidth(), size[0]);
        assertEquals(Gdx.graphics.getHeight(), size[1]);
    }

    /** A capture from the current view, taken after one from a set camera and a drag of the view, leaves the camera where the drag put it. */
    @Test
    public void captureFromTheCurrentViewKeepsTheCamera() throws Exception {
        load(furniture(writeBox(folder.newFile("box.glb")), 85L));
        Camera camera = SceneController.instance.sceneCamera.perspectiveCamera.camera;
        // The first capture uses freshly built camera settings, so the view has been set from
        // settings before the drag.
        capture(new app.camera.trackball.OrbitCameraController.CameraSettings());
        for (int i = 0; i < 100 && Gdx.graphics.getFramesPerSecond() == 0; i++) Thread.sleep(50);
        Vector3 before = onRenderThread(() -> camera.position.cpy());

        touch(MotionEvent.ACTION_DOWN, 100, 500);
        touch(MotionEvent.ACTION_MOVE, 300, 500);
        Thread.sleep(300);
        touch(MotionEvent.ACTION_UP, 300, 500);
        // The orbit slows down over a few frames after the finger lifts.
        Vector3 moved = onRenderThread(() -> camera.position.cpy());
        for (int i = 0; i < 50; i++) {
            Thread.sleep(100);
            Vector3 now = onRenderThread(() -> camera.position.cpy());
            if (now.epsilonEquals(moved, 0.01f)) break;
            moved = now;
        }
        assertFalse("camera did not move", before.epsilonEquals(moved, 1f));

        capture(null);
        Vector3 after = onRenderThread(() -> camera.position.cpy());
        // A capture with null settings must leave the camera where the drag stopped, within 1.
        assertTrue("camera went from " + moved + " to " + after, moved.epsilonEquals(after, 1f));
    }

    /** Takes a capture as the screenshot controller does, from the camera settings given (the current view when null). */
    static void capture(app.camera.trackball.OrbitCameraController.CameraSettings settings) throws Exception {
        SceneController scene = SceneController.instance;
        CountDownLatch captured = new CountDownLatch(1);
        // Both listeners are disposed once the picture arrives, so a later capture does not also
        // queue a screenshot through these ones.
        com.badlogic.gdx.utils.Disposable shown = scene.touchDispatcher.visibilitySignal.subscribe(visible -> {
            if (visible) CommandFactory.instance.queue.enqueue(new app.command.edit.ScreenshotCommand(scene));
        });
        com.badlogic.gdx.utils.Disposable taken = scene.touchDispatcher.pixmap.subscribe(pixmap -> captured.countDown());
        app.command.edit.CmdSetTool tool = new app.command.edit.CmdSetTool(scene);
        tool.setTool(new app.render.overlay.BasePresenter.State(null, settings, true, null));
        CommandFactory.instance.queue.enqueue(tool);
        assertTrue("no picture", captured.await(30, TimeUnit.SECONDS));
        shown.dispose();
        taken.dispose();
        // The capture tool hides itself in the frame that took the picture.
        onRenderThread(() -> null);
    }

    /** A wall furniture in the up mode of its side panel (the up button), dragged a little off the wall, is put back on it (axis snap). */
    @Test
    public void wallFurnitureDraggedNearTheWallSnapsOntoIt() throws Exception {
        Model3D<File> model = furniture(writeBox(folder.newFile("box.glb")), 91L);
        model.orientation = Model3D.Orientation.wall;
        // The furniture may move (bit 0) and go up (bit 1), as a wall cabinet.
        model.transformationFlag = 0b011;
        load(model);
        FurnitureObj box = onRenderThread(() -> SceneController.instance.arranger.findById(91L));
        tap(box);
        // The side panel shown at the tap: its up button pressed (ToggleTouchListener) puts the
        // gizmos in up mode.
        onRenderThread(() -> {
            app.accessory.UpPanel panel = SceneController.instance.gizmoController.cameraController;
            panel.listener.startMode();
            panel.toggled = true;
            return null;
        });
        // z of the base position is checked at 0 before the drag and again after it.
        float before = onRenderThread(() -> box.getBasePos().z);

        // 20 pixels, past the tap tolerance (15): about 43 units off the wall from this camera,
        // inside the snap window (50).
        touch(MotionEvent.ACTION_DOWN, 60, 420);
        touch(MotionEvent.ACTION_MOVE, 80, 420);
        touch(MotionEvent.ACTION_UP, 80, 420);
        float after = onRenderThread(() -> box.getBasePos().z);

        assertEquals(0f, before, 0.01f);
        assertEquals("not put back on the wall", 0f, after, 0.01f);
    }

    /** Taps the furniture's centre on the 3D view, as a finger does, and returns where it tapped. */
    Vector2 tap(FurnitureObj box) throws Exception {
        Vector3 point = onRenderThread(() -> SceneController.instance.sceneCamera.perspectiveCamera.camera
                .project(box.getWorldBoundingBox().getBoundingBox().getCenter(new Vector3())));
        // Flipped to the top-down y that touch events use.
        Vector2 at = new Vector2(point.x, Gdx.graphics.getHeight() - point.y);
        touch(MotionEvent.ACTION_DOWN, at.x, at.y);
        touch(MotionEvent.ACTION_UP, at.x, at.y);
        return at;
    }

    /** Touches the 3D view with one finger per pair of coordinates, in the order of their pointer ids. */
    void touch(int action, float... xy) {
        // One pointer per coordinate pair: (x, y) gives one finger and (x1, y1, x2, y2) two.
        // Integer division drops an odd trailing value.
        MotionEvent.PointerProperties[] pointers = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < pointers.length; i++) {
            pointers[i] = new MotionEvent.PointerProperties();
            // Ids 0, 1 and so on follow the order of the pairs, matching the pointer index shifted
            // into the POINTER_DOWN and POINTER_UP actions.
            pointers[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Both times are 0, with no meta or button state and precision 1 on both axes. The event
        // goes to the fragment's view, where a finger's touch would arrive.
        fragment.getView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, pointers.length, pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * Runs read among the render thread's posted runnables and waits up to 30 s for it. An
     * exception thrown there is handed back in the same slot and rethrown on the test thread, so
     * it fails the test with its own cause.
     */
    static <T> T onRenderThread(java.util.concurrent.Callable<T> read) throws Exception {
        Object[] value = new Object[1];
        CountDownLatch done = new CountDownLatch(1);
        Gdx.app.postRunnable(() -> {
            try {
                value[0] = read.call();
            } catch (Exception e) {
                value[0] = e;
            }
            done.countDown();
        });
        assertTrue(done.await(30, TimeUnit.SECONDS));
        if (value[0] instanceof Exception) throw (Exception) value[0];
        @SuppressWarnings("unchecked") T result = (T) value[0];
        return result;
    }
}
