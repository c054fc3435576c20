package app.ar.tracking;

import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.Pickable;

import app.ar.camera.RenderModeHolder;
import app.layout.arranger.ObjectArranger;
import app.layout.arranger.SceneController;
import app.reactive.Observer;
import app.reactive.ValueSubject;
import app.render.overlay.CollisionType;
import app.scene.base.Resettable;
import app.scene.objects.FurnitureObj;
import app.scene.objects.ViewFinder;
import app.tracking.ArSessionImpl;
import app.tracking.TrackingStateModel;
import app.tracking.config.ArSession;
import app.tracking.config.EngineTypes;
import app.tracking.config.FlooringMode;
import app.tracking.config.InitializationStates;
import app.tracking.config.PlaneFindingMode;
import app.tracking.config.PointCloudConfig;
import app.render.mesh.MeshRenderer;

/**
 * AR tracking helper class that keeps the tracking state of the scene and updates the owning
 * scene controller accordingly.
 */
public class ArTracker {

    public static final FlooringMode defaultMode = FlooringMode.NONE;
    public final RenderHook owner;
    /**
     * Object whose presence and type decide the tracking state
     */
    public BasicObj trackedObject;
    /**
     * Tracking states of the current AR session
     */
    public InitializationStates session;
    /**
     * {@link ValueSubject} that holds the value of the state of publishing point clouds
     */
    public final ValueSubject<PointCloudConfig.PointCloudMode> cloudStatus = new ValueSubject<>(
        PointCloudConfig.PointCloudMode.PT_CLOUD_DISABLE, true);
    public final ValueSubject<Short> stateSubject;
    public InitializationStates.TrackingState trackingState;

    /**
     * Is AR supported
     */
    public boolean arSupported;

    public EngineTypes.EngineType engine;

    public boolean sessionPending;

    public InitializationStates.TrackingState pendingAnchor;
    /**
     * Reset whenever {@link #updateForMode(boolean)} is called
     */
    public Resettable resetter;
    /**
     * Tracking state: 0 shows the view finder, 1 is the initial state, 2 is the active state
     */
    public short state = 1;
    /**
     * Set when an AR mode is entered, so that the next tracking update starts over
     */
    public boolean resetRequested;
    /**
     * Whether the bridge engine drives the tracking
     */
    public boolean bridgeEngineActive;
    /**
     * Text lines of the tracking state shown by the stats overlay
     */
    public final app.render.overlay.StatsOverlay.StatsProvider statsProvider =
        () -> "state " + ArTracker.this.state + ", tracking " + ArTracker.this.trackingState
            + ", engine " + ArTracker.this.engine;

    public ArTracker(final RenderHook owner) {
        final PlaneFindingMode planeMode = PlaneFindingMode.PLANES_HORIZONTAL;
        // The state subject starts at 1, matching the initial value of the state field.
        this.stateSubject = new ValueSubject<Short>((short) 1, true);

        this.owner = owner;
    }

    public final void setSession(final ArSession session) {
        if (session != null) {
            this.session = ((ArSessionImpl) session).states;
            // Each comparison is between constants, so this always comes out true whenever a
            // session is given.
            this.arSupported =
                EngineTypes.EngineType.ARCORE_ENGINE.equals(EngineTypes.EngineType.ARCORE_ENGINE)
                    || EngineTypes.EngineType.ARCORE_ENGINE.equals(EngineTypes.EngineType.ARKIT_ENGINE)
                    || EngineTypes.EngineType.ARCORE_ENGINE.equals(EngineTypes.EngineType.BRIDGE_ENGINE);
            this.engine = EngineTypes.EngineType.ARCORE_ENGINE;
        } else {
            this.session = null;
            this.arSupported = false;
        }
    }

    /**
     * Whether the tracking state is the active state
     */
    public final boolean isStateActive() {
        return this.state == 2;
    }

    public final boolean isTracking() {
        return this.trackingState == InitializationStates.TrackingState.TRACKING;
    }

    /**
     * the object arranger of the owning scene controller
     */
    public final ObjectArranger getScene() {
        // The owner must be a SceneController, or the cast fails; the same holds for every other
        // cast of the owner in this class.
        return ((SceneController) this.owner).arranger;
    }

    /**
     * Reset all tracking states and some associated variables
     */
    public final void release() {
        this.updateCloud(false);
        this.updateTrackingState(false);
        // A session marked as pending while AR was unsupported is settled here by snapping the
        // scene to a wall, and then the mark is cleared.
        if (this.sessionPending) {
            this.getScene().snapToWall();
            this.sessionPending = false;
        }
    }

    /**
     * Enables the point cloud when AR is supported and updates the tracking state and the scene
     * visibility
     */
    public final void pause() {
        if (arSupported) {
            MeshRenderer.getInstance().disposeAll();
            this.cloudStatus.setValue(PointCloudConfig.PointCloudMode.PT_CLOUD_ENABLE);
        }
        this.updateTrackingState(false);
        this.updateCloud(false);
    }

    /**
     * Shows or hides the scene depending on the camera mode and the tracking state
     *
     * @param cloudOnly when true the scene is only hidden, never shown
     */
    public final void updateCloud(final boolean cloudOnly) {
        // Outside AR modes the scene is always shown; in AR it is shown only while tracking, and
        // when AR is supported it also needs the active state and a tracked object.
        boolean pointView = false == getCameraMode().isAR;
        if (!pointView) {
            if (!arSupported) {
                pointView = isTracking();
            } else {
                pointView = isTracking()
                    && isStateActive()
                    && this.trackedObject != null;
            }
        }

        if (pointView) {
            // With cloudOnly set, this call can only hide the scene, never show it.
            if (!cloudOnly) {
                ((SceneController) this.owner).setObjectsVisible(true);
            }
        } else {
            ((SceneController) this.owner).setObjectsVisible(false);
        }
    }

    /**
     * Updates the tracking state and disables the point cloud unless the view finder is shown
     *
     * @param focusOnly flag to treat the state as active
     */
    public final void updateTrackingState(final boolean focusOnly) {
        // Outside AR modes the tracking state and point-cloud setting stay as they are.
        if (!getCameraMode().isAR) {
            return;
        }

        // A flooring object skips the view finder and goes straight to the active state with the
        // point cloud off.
        final boolean hasFlooring =
            this.trackedObject != null
                && this.trackedObject instanceof FurnitureObj
                && ((FurnitureObj) this.trackedObject).type.isFlooring;
        if (hasFlooring) {
            this.setState((short) 2);
            this.cloudStatus.setValue(PointCloudConfig.PointCloudMode.PT_CLOUD_DISABLE);
            MeshRenderer.getInstance().disposeAll();
        } else {
            final boolean active = focusOnly || this.isStateActive();
            // State 0 shows the view finder: with AR supported this needs tracking and a state
            // that is not yet active, and without AR support it needs tracking to still be
            // initializing.
            if (this.trackedObject != null
                && (arSupported
                ? this.isTracking() && !active
                : this.trackingState == InitializationStates.TrackingState.INITIALIZING)) {
                // The point cloud is left as it is only in the view-finder state; every other
                // branch disables it and disposes the meshes.
                this.setState((short) 0);
            } else {
                // Reaching the active state needs all three: active or focusOnly, at least one
                // scene object, and tracking.
                if (active && this.getScene().hasObjects() && this.isTracking()) {
                    this.setState((short) 2);
                } else {
                    this.setState((short) 1);
                }
                this.cloudStatus.setValue(PointCloudConfig.PointCloudMode.PT_CLOUD_DISABLE);
                MeshRenderer.getInstance().disposeAll();
            }
        }
    }

    public void setTrackingSubject(final InitializationStates subject) {
        if (subject != null) {
            ((TrackingStateModel) subject).searchValue.subscribe(
                new Observer() {

                    @Override
                    public void onNext(final Object model) {
                        final InitializationStates.TrackingState state =
                            (InitializationStates.TrackingState) model;
                        ArTracker.this.trackingState = state;
                    }
                });
            // The subscription only stores the new tracking state without re-evaluating it, so the
            // state is derived once here and again at the next explicit update.
            this.updateTrackingState(false);
        }
    }

    /**
     * Resets the tracker for the current camera mode
     *
     * @param restart whether the mode is entered anew
     */
    public final void updateForMode(final boolean restart) {
        if (this.resetter != null) {
            this.resetter.reset();
        }

        // cases are ordinals of the camera mode
        switch (getCameraMode().ordinal()) {
            // Ordinal 3 snaps the scene to a wall; these case numbers depend on the declaration
            // order of RenderMode and shift if that order changes.
            case 3:
                this.getScene().snapToWall();
                break;

            case 1:
                if (this.arSupported) {
                    if (restart) {
                        this.pendingAnchor = null;
                    }
                    this.updateTrackingState(false);
                } else if (restart) {
                    // Without AR support, a restart only marks the session as pending, and
                    // release() settles it later.
                    this.sessionPending = true;
                }
                break;
        }
    }

    /**
     * Places the only object of the scene at the given pose, or moves the scene objects to the
     * given position otherwise
     *
     * @param position where to place objects
     * @param rotation rotation Q4 to apply
     */
    public void placeObject(final Vector3 position, final Quaternion rotation) {
        // This passes focusOnly as true, so placing an object can move the tracker to the active
        // state when the scene has objects and tracking is running.
        this.updateTrackingState(true);
        final ObjectArranger arranger = this.getScene();
        // A single object with no room is given both the position and the rotation; in every other
        // case the whole arrangement is moved and the rotation is not used.
        if (arranger.objects.size == 1 && !arranger.hasRoom()) {
            final Pickable furniture = arranger.objects.get(0);
            furniture.setPosition(position.x, position.y, position.z, false);
            furniture.setRotation(rotation, false);
            arranger.recordPositions(arranger.objects);
        } else {
            arranger.moveTo(position);
        }
        this.updateCloud(false);
    }

    /**
     * Select object for tracking
     */
    public void setTrackedObject(final BasicObj object) {
        // A null argument is ignored, so the tracked object can never be cleared through this
        // method.
        if (object != null) {
            this.trackedObject = object;
            this.updateTrackingState(false);
        }
    }

    public final RenderModeHolder.RenderMode getCameraMode() {
        return ((SceneController) this.owner).renderModeHolder.mode;
    }

    public final void setState(final short value) {
        if (this.state != value) {
            // The view finder is touched only when the state moves into or out of 0; changes
            // between 1 and 2 only publish the new value.
            final boolean ready = this.state == 0;
            this.state = value;
            final boolean done = this.state == 0;
            if (ready != done) {
                final SceneController scene = (SceneController) this.owner;
                // The view finder is created lazily the first time state 0 is entered, and it goes
                // first in the input chain only when it is in moving pointer mode.
                if (scene.viewFinder == null && done) {
                    scene.viewFinder =
                        new ViewFinder(null, scene.viewFinderConfig, scene.sceneCamera.perspectiveCamera);
                    scene.viewFinder.setPhysicMode(CollisionType.NO_PHYSIC);
                    scene.viewFinder.setPhysicalSupport(false);
                    if (scene.viewFinderConfig.mode == ViewFinder.ViewFinderMode.VIEW_FINDER_MOVING_POINTER) {
                        scene.inputMultiplexer.addProcessor(0, scene.viewFinder);
                    }
                }
                if (done) {
                    scene.viewFinder.show();
                    // While the view finder is shown, a tap on it places the scene at the pose it
                    // points to.
                    scene.viewFinder.setCallback(this::placeObject, true);
                } else if (scene.viewFinder != null) {
                    scene.viewFinder.hide();
                }
            }
            this.stateSubject.setValue(this.state);
        }
    }

    /**
     * Marks whether an object is placed in the scene; the tracking state is derived again, as
     * active when it is placed
     */
    public final void setObjectPlaced(final boolean placed) {
        this.updateTrackingState(placed);
        this.updateCloud(false);
    }

    public final void setBridgeEngineActive(final boolean active) {
        this.bridgeEngineActive = active;
    }

    /**
     * Shows or hides the point cloud of the plane search
     */
    public final void setPlaneSearchVisible(final boolean visible) {
        this.cloudStatus.setValue(visible
            ? PointCloudConfig.PointCloudMode.PT_CLOUD_ENABLE
            : PointCloudConfig.PointCloudMode.PT_CLOUD_DISABLE);
    }
}
