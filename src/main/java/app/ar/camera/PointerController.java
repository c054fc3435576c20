package app.ar.camera;

import com.badlogic.gdx.math.Vector3;

import app.ar.camera.ModeChangeListener;
import app.ar.camera.RenderModeHolder;
import app.layout.arranger.SceneController;
import app.scene.objects.RoomOutliner;
import app.tracking.config.TrackingListener;

/**
 * Manages the pointer object that is used in
 * {@link RenderModeHolder.RenderMode#RENDER_MODE_CORNER_POINTER} mode.
 */
public class PointerController implements ModeChangeListener {

    public SceneController scene;
    public SceneCamera    sceneCamera;

    /**
     * The instance of {@link RoomOutliner} used during corner pointer mode
     */
    public   RoomOutliner  pointer;

    /**
     * Default constructor for a {@link PointerController}
     *
     * @param scene the corresponding {@link SceneController} instance
     * @param sceneCamera camera whose perspective camera is given to the pointer
     * @param withOutliner flag determines whether the {@link #pointer} instance should be
     *                     attached right away
     */
    public PointerController(final SceneController scene, final SceneCamera sceneCamera, boolean withOutliner) {
        this.scene = scene;
        this.sceneCamera = sceneCamera;
        // Attaching clears every object from the scene, so this flag decides whether a new
        // controller wipes the scene at once.
        if (withOutliner) {
            this.attachPointer();
        }
    }

    /**
     * Attaches the pointer when entering corner pointer mode and removes it when leaving it.
     *
     * @param from from which mode we switching
     * @param to   current mode
     * @param source tracking listener
     */
    @Override
    public void onModeChange(RenderModeHolder.RenderMode from, RenderModeHolder.RenderMode to, TrackingListener source) {
        // A switch from corner pointer mode to corner pointer mode runs both branches, so the new
        // pointer is attached and then straight away removed, leaving the pointer null.
        if(to == RenderModeHolder.RenderMode.RENDER_MODE_CORNER_POINTER) {
            this.attachPointer();
        }
        if (from == RenderModeHolder.RenderMode.RENDER_MODE_CORNER_POINTER) {
            // The pointer's input processor is removed first so that no further touches go to an
            // object that is no longer in the scene.
            this.scene.inputMultiplexer.removeProcessor(pointer.placer);
            this.scene.removeObject(pointer);
            this.pointer = null;
        }
    }

    /**
     * Removes all objects from the {@link #scene}, then adds a new {@link RoomOutliner} pointer to
     * it and appends the pointer's input processor to {@link SceneController#inputMultiplexer}
     * if it is not there yet.
     */
    public final void attachPointer() {
        Vector3 initial;
        // This reads the position of the first object before the scene is cleared; the value is
        // not used later in this method.
        if(scene.arranger.objects.size > 0) {
            initial = scene.arranger.objects.get(0).getWorldPosition();
        } else {
            initial = new Vector3();
        }
        if (pointer != null) {
            scene.inputMultiplexer.removeProcessor(pointer.placer);
        }
        // Always removes index 0 until the scene is empty, because removing an object shifts the
        // ones after it.
        while(scene.arranger.hasObjects()) {
            scene.removeObject(scene.arranger.objects.get(0));
        }
        pointer = new RoomOutliner(null, sceneCamera.perspectiveCamera.camera);
        scene.setSelectedObject(pointer);
        // The contains check uses identity, so the same placer is never added twice to the
        // multiplexer.
        if (!scene.inputMultiplexer.getProcessors().contains(pointer.placer, true)) {
            scene.inputMultiplexer.addProcessor(pointer.placer);
        }
    }

    @Override
    public void beforeModeChange(RenderModeHolder.RenderMode from,
                              RenderModeHolder.RenderMode to) { }

    @Override
    public void afterModeChange(RenderModeHolder.RenderMode from,
                                RenderModeHolder.RenderMode to) { }
}
