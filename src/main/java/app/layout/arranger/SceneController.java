/*
 * Coordinates an interactive 3D furniture scene: the constructor builds the object arranger and
 * the focus, gizmo and rotation controllers, links them to the camera and the AR tracker, and
 * registers them as observers. Object add, remove, refresh and change calls are then broadcast to
 * each observer in registration order. init runs as a second setup phase, building the selection
 * tool and gizmo tools and pushing input processors onto the multiplexer. beforeModeChange and
 * afterModeChange bracket each render-mode switch, and update runs each frame to react to AR
 * tracking changes and reapply room-object visibility for the current mode.
 */
package app.layout.arranger;

import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.Pickable;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.Referencer;

import app.camera.trackball.CameraFocusController;
import app.camera.trackball.CameraInputHandler;
import app.camera.trackball.TrackballCameraController;
import app.camera.trackball.OrbitCameraController.DampingLevel;
import app.background.FrameListener;
import app.capture.CaptureResult;
import app.draw.canvas.AbstractEditorScreen;
import app.draw.canvas.CanvasStage;
import app.draw.canvas.TouchDrawController;
import app.render.Constants;
import app.ar.camera.SceneCamera;
import app.ar.tracking.ArTracker;
import app.ar.tracking.RenderHook;
import app.ar.camera.ModeChangeListener;
import app.ar.camera.RenderModeHolder;
import app.scene.poi.PoiController;
import app.render.overlay.BasePresenter;
import app.render.overlay.InfoPanel;
import app.layout.core.gdx.scene.input.ScreenBounds;
import app.render.overlay.StatsOverlay;
import app.render.overlay.TouchController;
import app.scene.objects.FurnitureObj;
import app.scene.objects.SceneItem;
import app.scene.objects.ViewFinder;
import app.cupboard.profile.RailsModel;
import app.scene.base.controller.Controller;
import app.scene.base.controller.ResetController;
import app.render.scene.CameraAdapter;
import app.poi.map.MapController;
import app.render.scene2.SceneComponent;
import app.render.shader.MaskedTextureLayer;
import app.render.shader.SelectionOutlineShader;
import app.scene.rotation.RotationController;
import app.scene.rotation.TouchRotator;
import app.editor.tools.AxisSnap;
import app.editor.tools.DirectDrag;
import app.editor.tools.RotateTool;
import app.tracking.config.EngineTypes;
import app.tracking.config.TrackingListener;
import app.tracking.config.FlooringMode;
import app.tracking.config.InitializationStates;
import app.tracking.config.ArSession;
import d.a.e.a.array.InnerArray;
import app.ar.geometry.CropRect;
import app.ui.widget.Widget;

/**
 * Serves as the engine's camera listener, mode-change listener and render hook; the lifecycle
 * callbacks near the end have empty bodies.
 */
public class SceneController
implements CameraListener,
ModeChangeListener,
Disposable,
RenderHook {
    /**
     * Static switches shared by every instance; setFlagN, setFlagO and setFlagP write them through
     * an instance even though the fields are static.
     */
    public static boolean flagN;
    public static boolean flagO;
    public static boolean flagP;
    public static boolean flagQ;
    public static boolean magnetismEnabled;
    public static boolean alignBehindEnabled;
    public static boolean motionEnabled;
    public static boolean useProvidedFurniture;
    public static boolean alwaysPick;
    /**
     * Assigned to the most recently constructed controller at the start of the constructor;
     * dispose does not clear it.
     */
    public static SceneController instance;
    /**
     * Starts as MEDIUM from the static block and is updated by setQuality even when no trackball
     * manipulator exists to receive it.
     */
    public static TrackballCameraController.Precision currentQuality;
    public TouchController selectionTool;
    /**
     * When set, resize rebuilds its frame buffer, projection and quad for the new screen size, and
     * dispose disposes it.
     */
    public SelectionOutlineShader frameBufferHolder;
    public StatsOverlay statsOverlay;
    public PoiController poiController;
    public boolean active;
    public final InputMultiplexer inputMultiplexer;
    public final Array<SceneComponent> renderPasses;
    /**
     * Owns the placed objects and the placers; created in the constructor and set to null by
     * dispose.
     */
    public ObjectArranger arranger;
    /**
     * Copied into the trackball tweener each time the mode switches to viewer.
     */
    public DampingLevel dampingLevel;
    public final CanvasStage canvasStage;
    public final TouchDrawController touchDrawController;
    public final AbstractEditorScreen editorScreen;
    public final MaskedTextureLayer maskedTextureLayer;
    public final SceneCamera sceneCamera;
    public final RenderModeHolder renderModeHolder;
    public final InfoPanel.LabelConfig labelConfig;
    public final ViewFinder.ViewFinderConfig viewFinderConfig;
    public final CameraInputHandler cameraController;
    public final BasePresenter touchDispatcher;
    public final RotationController rotationController;
    /**
     * Receive broadcasts in this order: arranger, room placer, object mover, focus controller,
     * gizmo controller.
     */
    public final Array<ObjectListener> observers;
    public final ArTracker arTracker;
    /** Told of each capture frame added to or taken from the view: camera, rotation, background. */
    public final Array<FrameListener> frameListeners;
    public final PageLoader pageLoader = new PageLoader();
    /**
     * While non-null, a newly selected object gets its crop effect turned on; leaving an AR mode
     * resets it to null.
     */
    public CropRect trackedObj;
    /**
     * Last non-null object passed to setSelectedObject.
     */
    public BasicObj selectedObj;
    public ViewFinder viewFinder;
    /**
     * Applied as the trackball's auto-rotate delay on each switch to viewer mode.
     */
    public float cameraTime;
    public app.scene.touch.TouchController gizmoController;
    public InfoPanel panelHandler;
    public CameraFocusController focusController;
    public FlooringMode planeType;
    /**
     * Controller for the current planeType; setPlaneType also hands it to the AR tracker as its
     * resetter.
     */
    public Controller planeStrategy;
    /**
     * In viewer mode this decides whether the gizmo and room placer are active; other modes ignore
     * it in updateInteractionMode.
     */
    public boolean navigationEnabled;
    public TouchRotator touchRotator;
    /**
     * True between beforeModeChange and afterModeChange.
     */
    public boolean suspended;
    /** Set when a long press reveals a hidden flooring that has points of interest. */
    public boolean activeBounds;
    /** Set while several pieces of furniture may be loaded into the scene. */
    public boolean multiFurniture;

    /**
     * Wiring order matters: the arranger must exist before the focus and gizmo controllers that
     * take it, and the AR tracker must exist before setPlaneType, which writes the tracker's
     * resetter.
     */
    public SceneController(SceneCamera sceneCamera, InputMultiplexer inputMultiplexer, CameraInputHandler cameraController, ArSession arSession, RenderModeHolder renderModeHolder, InfoPanel.LabelConfig labelConfig, ViewFinder.ViewFinderConfig viewFinderConfig, BasePresenter presenter, CanvasStage canvasStage, TouchDrawController touchDrawController, AbstractEditorScreen editorScreen, RotationController rotationController, MaskedTextureLayer maskedTextureLayer, boolean navigationEnabled) {
        // Published before any other step, so code reached from the collaborators built below
        // already sees this controller as the instance.
        instance = this;
        this.labelConfig = labelConfig;
        new InnerArray<>(2);
        this.sceneCamera = sceneCamera;
        this.renderModeHolder = renderModeHolder;
        this.cameraController = cameraController;
        this.viewFinderConfig = viewFinderConfig;
        this.navigationEnabled = navigationEnabled;
        this.inputMultiplexer = inputMultiplexer;
        this.arranger = new ObjectArranger(cameraController);
        // Built from the arranger just created, then shared with the camera input handler so both
        // use the same focus controller.
        this.focusController = new CameraFocusController(this.sceneCamera.perspectiveCamera, this.arranger);
        this.cameraController.focusController = this.focusController;
        this.touchDispatcher = presenter;
        this.touchDispatcher.view = this;
        this.renderPasses = new Array<>();
        this.gizmoController = new app.scene.touch.TouchController(this.arranger, sceneCamera);
        // The gizmo becomes the room placer's drag controller and reads the room placer's
        // selection as its model state, so both act on one selection.
        this.arranger.roomPlacer.dragController = this.gizmoController;
        this.arranger.roomPlacer.dragController.modelState = this.arranger.roomPlacer.selection;
        this.arranger.roomPlacer.sceneRenderer = cameraController;
        this.arranger.roomPlacer.sceneController = this;
        this.arranger.wallPlacer.settings = sceneCamera;
        this.canvasStage = canvasStage;
        this.touchDrawController = touchDrawController;
        this.editorScreen = editorScreen;
        this.maskedTextureLayer = maskedTextureLayer;
        this.touchRotator = new TouchRotator(this.focusController, sceneCamera);
        this.rotationController = rotationController;
        this.rotationController.handler = this.touchRotator;
        this.frameListeners = new Array<>();
        // Camera, rotation controller and map controller are told of capture frames in this order.
        this.frameListeners.add(this.sceneCamera);
        this.frameListeners.add(this.rotationController);
        this.frameListeners.add(MapController.getInstance());
        this.observers = new Array<>();
        this.observers.add(this.arranger);
        this.observers.add(this.arranger.roomPlacer);
        this.observers.add(this.arranger.objectMover);
        this.observers.add(this.focusController);
        this.observers.add(this.gizmoController);
        this.trackedObj = null;
        this.selectedObj = null;
        // The tracker is given this controller and the session before the plane type is set.
        this.arTracker = new ArTracker(this);
        this.arTracker.setSession(arSession);
        this.setPlaneType(ArTracker.defaultMode);
    }

    /**
     * A null mode throws. With a strategy already present, the same mode only resets it and keeps
     * the instance; a different mode clears and drops the old one first. Example: the constructor
     * passes the tracker's default mode with no strategy yet, so a new strategy is built and
     * attached directly.
     */
    public final void setPlaneType(FlooringMode mode) {
        if (mode != null) {
            if (this.planeStrategy != null) {
                // Same-mode calls return here without attachFlooring or reassigning the tracker's
                // resetter.
                if (mode == this.planeType) {
                    this.planeStrategy.reset();
                    return;
                }
                this.planeStrategy.clear();
                this.planeStrategy = null;
            }
            this.planeType = mode;
            // FLOORING_APP gets a flooring controller and every other mode gets a
            // ResetController. Its case is last, so it needs no break.
            switch (mode) {
                default: {
                    this.planeStrategy = new ResetController();
                    break;
                }
                case FLOORING_APP: {
                    this.planeStrategy = new app.scene.base.controller.SceneController();
                }
            }
            // Attaching gives the new strategy this controller; the tracker then resets through
            // the same object.
            this.planeStrategy.attachFlooring(this);
            this.arTracker.resetter = this.planeStrategy;
            return;
        }
        throw new IllegalArgumentException("null is not a plane handler type, use " + FlooringMode.NONE);
    }

    /**
     * Every observer hears of the removal before any drag is cancelled, so observers see the
     * object while the gizmo may still hold it.
     */
    public void removeObject(BasicObj objState) {
        for (ObjectListener objectListener : this.observers) {
            objectListener.removeObject(objState);
        }
        app.scene.touch.TouchController gizmoController = this.gizmoController;
        if (gizmoController.active) {
            gizmoController.cancelDrag();
        }
        ArTracker arTracker = this.arTracker;
        // Once the tracker's scene has no objects left, the tracker drops its tracked object and
        // is marked as having nothing placed.
        if (!arTracker.getScene().hasObjects()) {
            arTracker.trackedObject = null;
            arTracker.setObjectPlaced(false);
        }
    }

    /**
     * Disables the gizmo and room placer only when navigation is off and the mode is viewer; every
     * other combination enables them. Example: navigation off in AR mode still enables both.
     */
    public void updateInteractionMode(boolean navigationEnabled) {
        this.navigationEnabled = navigationEnabled;
        if (!this.navigationEnabled && this.renderModeHolder.mode == RenderModeHolder.RenderMode.RENDER_MODE_VIEWER) {
            this.gizmoController.deactivate();
            this.arranger.roomPlacer.setEnabled(false);
        } else {
            this.gizmoController.activate();
            this.arranger.roomPlacer.setEnabled(true);
        }
    }

    /** Turns the camera's touch control on or off; a camera tween turns it back on when it ends. */
    public void setCameraActive(boolean active) {
        // Does nothing when no manipulator is active.
        if (this.cameraController.activeManipulator != null) {
            this.cameraController.activeManipulator.enabled = active;
        }
    }

    public void setMultiFurniture(boolean multiFurniture) {
        this.multiFurniture = multiFurniture;
    }

    public void setFlagO(boolean b) {
        flagO = b;
    }

    /**
     * Disposes the owned controllers, then drops their references, empties the render-pass and
     * observer arrays, and tears down optional overlays and the plane strategy.
     */
    @Override
    public void dispose() {
        if (this.arranger != null) {
            this.arranger.dispose();
        }
        if (this.focusController != null) {
            this.focusController.dispose();
        }
        if (this.gizmoController != null) {
            this.gizmoController.dispose();
        }
        if (this.touchRotator != null) {
            this.touchRotator.dispose();
        }
        // The POI controller is not disposed here; only its selection references are dropped.
        if (this.poiController != null) {
            this.poiController.selectedNode = null;
            this.poiController.focusedItem = null;
            this.poiController.selectionInfo = null;
            this.poiController.innerOBBs = null;
        }
        // update checks gizmoController for null, so once this runs it skips the gizmo handler.
        this.arranger = null;
        this.focusController = null;
        this.gizmoController = null;
        this.touchRotator = null;
        this.poiController = null;
        this.renderPasses.clear();
        this.observers.clear();
        // selectionTool and statsOverlay stay referenced after being disposed or removed.
        if (this.selectionTool != null) {
            this.selectionTool.dispose();
        }
        if (this.statsOverlay != null) {
            this.statsOverlay.remove();
        }
        // The view finder is both removed and dropped, unlike the stats overlay above.
        if (this.viewFinder != null) {
            this.viewFinder.remove();
            this.viewFinder = null;
        }
        if (this.frameBufferHolder != null) {
            this.frameBufferHolder.dispose();
        }
        if (this.planeStrategy != null) {
            this.planeStrategy.clear();
        }
        Referencer.removeAll();
        System.gc();
    }

    public void setFlagP(boolean b) {
        flagP = b;
    }

    public void setFlagN(boolean b) {
        flagN = b;
    }

    /**
     * true maps to FLOORING_APP and false to NONE; repeating the current value only resets the
     * existing strategy through setPlaneType.
     */
    public void setPlaneEnabled(boolean enabled) {
        FlooringMode mode = FlooringMode.NONE;
        if (enabled) {
            mode = FlooringMode.FLOORING_APP;
        }
        this.setPlaneType(mode);
    }

    public RotationController getRotationController() {
        return this.rotationController;
    }

    /**
     * False when no POI controller is set; otherwise true while it is focusing or showing
     * dimensions.
     */
    public boolean hasActiveSelection() {
        return this.poiController != null && (this.poiController.isFocusing() || this.poiController.isShowingDimensions());
    }

    /**
     * Needs the arranger built in the constructor; it creates the selection tool and the three
     * gizmo tools and adds input processors, so each call adds them again.
     */
    @Override
    public void init() {
        this.selectionTool = new TouchController(this.sceneCamera.perspectiveCamera, this.renderModeHolder, this);
        // Pick listeners are added in this order: validator, mover, wall placer, room placer,
        // selection.
        this.selectionTool.addPickListener(this.arranger.objectValidator);
        this.selectionTool.addPickListener(this.arranger.objectMover);
        this.selectionTool.addPickListener(this.arranger.wallPlacer);
        this.selectionTool.addPickListener(this.arranger.roomPlacer);
        this.selectionTool.addPickListener(this.arranger.selection);
        // Shares the room placer's selection, the same one the gizmo reads.
        this.selectionTool.currentSelection = this.arranger.roomPlacer.selection;
        // Bit 2 of the modifiers creates the stats overlay, and it takes input only when bit 4 is
        // also set, since mask 6 needs both. Example: modifiers 2 creates it without input; 6 or 7
        // also adds it to the multiplexer.
        if ((Constants.modifiers & 2) == 2) {
            this.statsOverlay = new StatsOverlay(null, this.arTracker.statsProvider);
            if ((Constants.modifiers & 6) == 6) {
                this.inputMultiplexer.addProcessor(this.statsOverlay);
            }
        }
        // With no label config, panelHandler keeps its previous value, which the dispatcher then
        // receives as its listener.
        if (this.labelConfig != null) {
            this.panelHandler = new InfoPanel(null, this.labelConfig);
        }
        this.touchDispatcher.listener = this.panelHandler;
        // Each tool takes the underlying camera, so perspectiveCamera must be a CameraAdapter or
        // these casts throw ClassCastException.
        DirectDrag directDrag = new DirectDrag(null, this.arranger, ((CameraAdapter) this.sceneCamera.perspectiveCamera).camera);
        RotateTool rotateTool = new RotateTool(null, this.arranger, ((CameraAdapter) this.sceneCamera.perspectiveCamera).camera);
        AxisSnap axisSnap = new AxisSnap(null, this.arranger, ((CameraAdapter) this.sceneCamera.perspectiveCamera).camera);
        this.gizmoController.moveGizmo = directDrag;
        this.gizmoController.rotateGizmo = rotateTool;
        this.gizmoController.upGizmo = axisSnap;
        // The move tool doubles as the arranger's collision solver and as the floor plan's layout.
        this.arranger.collisionSolver = directDrag;
        this.arranger.floorPlan.layout = directDrag;
        // Same rule as updateInteractionMode: only viewer mode with navigation off leaves the
        // gizmo and room placer disabled.
        if (this.navigationEnabled || this.renderModeHolder.mode != RenderModeHolder.RenderMode.RENDER_MODE_VIEWER) {
            this.gizmoController.activate();
            this.arranger.roomPlacer.setEnabled(true);
        } else {
            this.gizmoController.deactivate();
            this.arranger.roomPlacer.setEnabled(false);
        }
        if (Constants.DEBUG) {
            // This dereferences poiController, so it must be set before init whenever selection
            // input is enabled.
            this.inputMultiplexer.addProcessor(this.poiController.debugOverlay);
        }
        // InputMultiplexer offers each event to its processors in the order added and stops at the
        // first that handles it, so the gizmo sees touches before the rotator and the selection
        // tool.
        this.inputMultiplexer.addProcessor(this.gizmoController);
        this.inputMultiplexer.addProcessor(this.touchRotator);
        this.inputMultiplexer.addProcessor(this.selectionTool);
    }

    /**
     * Rebuilds screen-sized GPU resources and re-anchors the info panel and shared screen bounds
     * to the new size.
     */
    @Override
    public void resize(int width, int height) {
        if (this.frameBufferHolder != null) {
            // The old buffer is disposed before being replaced so its GPU memory is released; the
            // new one is RGBA8888 with a depth attachment.
            this.frameBufferHolder.frameBuffer.dispose();
            this.frameBufferHolder.frameBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, width, height, true);
            this.frameBufferHolder.frameBuffer.getColorBufferTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            // A pixel-unit orthographic projection and a full-screen quad let the buffer's texture
            // cover the screen exactly.
            this.frameBufferHolder.spriteBatch.getProjectionMatrix().setToOrtho2D(0.0f, 0.0f, (float)width, (float)height);
            MaskedTextureLayer.fillQuad(this.frameBufferHolder.quadMesh, 0.0f, 0.0f, (float)width, (float)height, 0.0f);
        }
        if (this.panelHandler != null) {
            float f = width;
            // Keep the panel's shapes anchored to the right edge of the screen
            for (Object object : this.panelHandler.shapeRepresentations) {
                Widget shape = (Widget) object;
                // Example: width 1080 and a shape 200 wide puts it at x 875, y 5, which is 5
                // pixels from the right and bottom edges.
                shape.setPosition(f - shape.getSize().x - 5.0f, 5.0f);
            }
        }
        // Shared screen rectangle read through ScreenBounds.
        ScreenBounds.rect.set(0.0f, 0.0f, width, height);
    }

    /**
     * Passing true pauses the gizmo and locks camera input; false resumes them. Both apply in
     * viewer mode only when navigation is on, and always in AR, corner pointer, freeze and
     * white-page viewer modes.
     */
    public void setInputActive(boolean suspend) {
        if (suspend) {
            RenderModeHolder.RenderMode mode;
            if ((this.navigationEnabled && this.renderModeHolder.mode == RenderModeHolder.RenderMode.RENDER_MODE_VIEWER) || (mode = this.renderModeHolder.mode) == RenderModeHolder.RenderMode.RENDER_MODE_AR || mode == RenderModeHolder.RenderMode.RENDER_MODE_CORNER_POINTER || mode == RenderModeHolder.RenderMode.RENDER_MODE_FREEZE || mode == RenderModeHolder.RenderMode.RENDER_MODE_WHITE_PAGE_VIEWER) {
                app.scene.touch.TouchController gizmoController = this.gizmoController;
                if (gizmoController.active) {
                    gizmoController.pause(true);
                    if (this.cameraController != null) {
                        this.cameraController.setInputLocked(true);
                    }
                }
            }
        } else {
            RenderModeHolder.RenderMode mode;
            if ((this.navigationEnabled && this.renderModeHolder.mode == RenderModeHolder.RenderMode.RENDER_MODE_VIEWER) || (mode = this.renderModeHolder.mode) == RenderModeHolder.RenderMode.RENDER_MODE_AR || mode == RenderModeHolder.RenderMode.RENDER_MODE_CORNER_POINTER || mode == RenderModeHolder.RenderMode.RENDER_MODE_FREEZE || mode == RenderModeHolder.RenderMode.RENDER_MODE_WHITE_PAGE_VIEWER) {
                app.scene.touch.TouchController gizmoController = this.gizmoController;
                // Resuming needs an active gizmo suspended by an earlier call and at least one
                // object; every object in the set is marked SELECTED again before the gizmo
                // resumes.
                if (gizmoController.active && gizmoController.suspended && this.arranger.objectSet.hasItems()) {
                    for (Object object : this.arranger.objectSet.items) {
                        ((FurnitureObj) object).setSelection(Pickable.Selection.SELECTED);
                    }
                    this.gizmoController.resume();
                    if (this.cameraController != null) {
                        this.cameraController.setInputLocked(false);
                    }
                }
            }
        }
        // Recorded whatever the mode, including when the mode check above skipped the pause.
        this.gizmoController.suspended = suspend;
    }

    /**
     * Clears selection and dimension state first, then configures the gizmo, room placer and
     * camera for the new mode; leaving AR additionally resets tracking, crop and placement.
     */
    @Override
    public void afterModeChange(RenderModeHolder.RenderMode previousMode, RenderModeHolder.RenderMode mode) {
        this.arranger.showAll();
        this.setSelectionDimensions(-1L, false);
        this.selectAll(-1L, -1L, false, false);
        this.poiController.resetState();
        if (mode == RenderModeHolder.RenderMode.RENDER_MODE_VIEWER) {
            if (!this.navigationEnabled) {
                this.gizmoController.deactivate();
                this.arranger.roomPlacer.setEnabled(false);
            } else {
                this.gizmoController.activate();
                this.arranger.roomPlacer.setEnabled(true);
            }
            // Restarting the idle timer makes the auto-rotate delay count from the mode switch.
            this.cameraController.trackballManipulator.autoRotateDelay = this.cameraTime;
            this.cameraController.trackballManipulator.idleTimer.reset();
            this.cameraController.trackballManipulator.tweener.dampingLevel = this.dampingLevel;
        } else if (mode == RenderModeHolder.RenderMode.RENDER_MODE_FREEZE || mode == RenderModeHolder.RenderMode.RENDER_MODE_WHITE_PAGE_VIEWER) {
            this.gizmoController.activate();
            this.arranger.roomPlacer.setEnabled(true);
        } else if (mode.isAR) {
            this.arTracker.resetRequested = true;
            // Deactivating and then activating restarts the gizmo even when it was already active.
            this.gizmoController.deactivate();
            this.gizmoController.activate();
            this.arranger.roomPlacer.setEnabled(true);
        } else if (mode.is2DEditor() || mode == RenderModeHolder.RenderMode.RENDER_MODE_Y_UP_EDITION) {
            this.gizmoController.deactivate();
            this.arranger.roomPlacer.setEnabled(false);
            this.poiController.enterEditorMode();
        }
        this.poiController.renderMode = mode;
        // Leaving an AR mode resets the plane strategy, removes the crop, returns the tracker to
        // state 1 with no tracking states, clears the mesh and moves the arrangement back to the
        // origin.
        if (previousMode.isAR) {
            this.planeStrategy.reset();
            this.trackedObj = null;
            if (this.selectedObj != null) {
                this.selectedObj.setCropEffect(false);
            }
            MapController.setCropZone((CropRect) null);
            this.arTracker.trackingState = null;
            this.arTracker.pendingAnchor = null;
            this.arTracker.setState((short)1);
            MapController.getMeshRenderer().reset();
            // The resetter is the plane strategy assigned in setPlaneType, so this resets it a
            // second time.
            this.arTracker.resetter.reset();
            // A copy is passed so the shared Vector3.Zero constant cannot be changed by the
            // arranger.
            this.arranger.moveTo(Vector3.Zero.cpy());
            this.cameraController.resetView(true);
        }
        // Any mode other than freeze or white-page viewer asks to clear the mask texture.
        if (mode != RenderModeHolder.RenderMode.RENDER_MODE_FREEZE && mode != RenderModeHolder.RenderMode.RENDER_MODE_WHITE_PAGE_VIEWER) {
            this.setPixmapTexture(null);
        }
        this.suspended = false;
        this.applyRenderMode(mode);
    }

    /**
     * Runs each frame: updates all referencers and the gizmo handler, handles AR tracking changes,
     * then reapplies room-object visibility.
     */
    @Override
    public void update() {
        Referencer.updateAllObjects();
        if (this.gizmoController != null && this.gizmoController.handler != null) {
            this.gizmoController.handler.update(this.sceneCamera);
        }
        // Acts only in AR modes when the tracking state differs from pendingAnchor, which holds
        // the state handled on an earlier frame; states without a case only update pendingAnchor.
        if (this.arTracker.getCameraMode().isAR && this.arTracker.trackingState != null && this.arTracker.trackingState != this.arTracker.pendingAnchor) {
            switch (this.arTracker.trackingState) {
                case SEARCHING: {
                    this.arTracker.pause();
                    break;
                }
                case INITIALIZING: {
                    // Pauses when there was no previous state or it was TRACKING, and always
                    // releases. Example: SEARCHING to INITIALIZING only releases.
                    if (this.arTracker.pendingAnchor == null || this.arTracker.pendingAnchor == InitializationStates.TrackingState.TRACKING) {
                        this.arTracker.pause();
                    }
                    this.arTracker.release();
                    break;
                }
                case TRACKING: {
                    // In TRACKING, pause is skipped when the previous state was SEARCHING, and
                    // release is skipped when it was TRACKING. With no previous state, both run.
                    if (this.arTracker.pendingAnchor == null || this.arTracker.pendingAnchor == InitializationStates.TrackingState.TRACKING) {
                        this.arTracker.pause();
                    }
                    if (this.arTracker.pendingAnchor == null || this.arTracker.pendingAnchor == InitializationStates.TrackingState.SEARCHING) {
                        this.arTracker.release();
                    }
                    // Enables the bridge engine only when the tracker uses it, and hides the plane
                    // search once tracking.
                    this.arTracker.setBridgeEngineActive(this.arTracker.engine == EngineTypes.EngineType.BRIDGE_ENGINE);
                    this.arTracker.setPlaneSearchVisible(false);
                    break;
                }
            }
            // Recording the state makes later frames skip this block until the state changes
            // again.
            this.arTracker.pendingAnchor = this.arTracker.trackingState;
            // Any tracking change drops the current room selection.
            if (this.arTracker.getScene().roomPlacer.hasSelection()) {
                this.arTracker.getScene().roomPlacer.select(null);
            }
            if (this.arTracker.trackingState == InitializationStates.TrackingState.TRACKING && this.arTracker.engine == EngineTypes.EngineType.ARKIT_ENGINE) {
                MapController.getMeshRenderer().reset();
            }
        }
        // Because this runs every frame, a mode outside applyRenderMode's list throws here
        // whenever room objects exist.
        this.applyRenderMode(this.renderModeHolder.mode);
    }

    /**
     * Every observer hears the addition even for null; only a non-null object becomes selectedObj
     * and the tracker's target.
     */
    public void setSelectedObject(BasicObj objState) {
        for (ObjectListener objectListener : this.observers) {
            objectListener.addObject(objState);
        }
        if (objState != null) {
            this.selectedObj = objState;
            if (this.trackedObj != null) {
                this.selectedObj.setCropEffect(true);
            }
            this.arTracker.setTrackedObject(objState);
        }
    }

    /**
     * Forwards the refresh to every observer in registration order.
     */
    public void onSceneItem(SceneItem sceneItem) {
        for (ObjectListener objectListener : this.observers) {
            objectListener.refreshObject(sceneItem);
        }
    }

    /**
     * Passes all four arguments to every observer unchanged.
     */
    public void objectChanged(BasicObj objState, String arbitraryVar, long arbitraryLongVar, boolean arbitraryBoolVar) {
        for (ObjectListener objectListener : this.observers) {
            objectListener.objectChanged(objState, arbitraryVar, arbitraryLongVar, arbitraryBoolVar);
        }
    }

    @Override
    public void updatePlane() {
        // Delegates to whichever strategy setPlaneType installed last.
        this.planeStrategy.onUpdate();
    }

    /**
     * Requires poiController to be set; the final true is always passed.
     */
    public void setSelectionDimensions(long id, boolean showAll) {
        this.poiController.updateDimensions(id, showAll, true);
    }

    public void selectAll(long arbitraryLongVar1, long arbitraryLongVar2, boolean setDimensions, boolean useScale) {
        // Requires poiController to be set.
        this.poiController.selectByIds(arbitraryLongVar1, arbitraryLongVar2, setDimensions, useScale);
    }

    /**
     * Drops any room selection before the switch and marks the controller suspended until
     * afterModeChange.
     */
    @Override
    public void beforeModeChange(RenderModeHolder.RenderMode previousMode, RenderModeHolder.RenderMode mode) {
        if (this.arranger.roomPlacer.selection.hasItems()) {
            this.arranger.roomPlacer.select(null);
        }
        this.suspended = true;
    }

    /**
     * Returns false and changes nothing outside freeze and white-page viewer modes; in those modes
     * returns true.
     */
    public boolean setPixmapTexture(Pixmap p) {
        RenderModeHolder.RenderMode mode = this.renderModeHolder.mode;
        if (mode != RenderModeHolder.RenderMode.RENDER_MODE_FREEZE && mode != RenderModeHolder.RenderMode.RENDER_MODE_WHITE_PAGE_VIEWER) {
            return false;
        }
        if (p != null) {
            if (this.maskedTextureLayer.maskTexture != null) {
                // The old texture is disposed before replacement so its GPU memory is released;
                // the new one uses linear filtering.
                this.maskedTextureLayer.maskTexture.dispose();
            }
            this.maskedTextureLayer.maskTexture = new Texture(p);
            if (this.maskedTextureLayer.maskTexture != null) {
                this.maskedTextureLayer.maskTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            }
        } else {
            this.maskedTextureLayer.maskTexture = null;
            if (this.maskedTextureLayer.maskTexture != null) {
                this.maskedTextureLayer.maskTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            }
        }
        return true;
    }

    /**
     * The value is stored even when the camera controller or manipulator is missing.
     */
    public void setQuality(TrackballCameraController.Precision precision) {
        currentQuality = precision;
        if (this.cameraController != null && this.cameraController.trackballManipulator != null) {
            this.cameraController.trackballManipulator.applyQualityLevel(precision);
        }
    }

    /**
     * Room frame objects are visible and selectable only in RENDER_MODE_VIEWER. Every other
     * mode hides them, and a mode outside the listed ones throws.
     */
    public void applyRenderMode(RenderModeHolder.RenderMode mode) {
        Array<RailsModel> cnrm = arranger.getRoomObjects();
        // With no room objects the method returns at once, so the exception below needs at least
        // one room object.
        if (cnrm.size > 0) {
            boolean show;
            switch (mode) {
                case RENDER_MODE_VIEWER:
                    show = true;
                    break;
                case RENDER_MODE_AR:
                case RENDER_MODE_FREEZE:
                case RENDER_MODE_EDITOR:
                case RENDER_MODE_LINE_EDITOR:
                case RENDER_MODE_WHITE_PAGE_EDITOR:
                case RENDER_MODE_WHITE_PAGE_VIEWER:
                case RENDER_MODE_CORNER_POINTER:
                case RENDER_MODE_Y_UP_EDITION:
                    show = false;
                    break;
                default:
                    throw new GdxRuntimeException("setCupboardNicheVisibility() : Engine config not implemented");
            }
            for (RailsModel cn : cnrm) {
                if (show) {
                    if (cn.frameObject != null) {
                        cn.frameObject.show();
                        cn.frameObject.setSelectable(true);
                    }
                } else if (cn.frameObject != null) {
                    cn.frameObject.hide();
                    cn.frameObject.setSelectable(false);
                }
                // Each room object's position is recomputed from its orientation whether or not it
                // has a frame object.
                cn.computePosToCn(cn.orientation);
            }
        }

    }

    /**
     * Deactivates each object's POI node, deselects objects in the selection set and pauses the
     * gizmo; a visible state also shows the highlighter on the first object.
     */
    public void applyState(BasePresenter.State e) {
        if (this.poiController != null) {
            for (Object object : arranger.objects) {
                poiController.setNodeActive((FurnitureObj) object, false);
            }
        }
        for (Object object : arranger.objects) {
            FurnitureObj furnitureObj = (FurnitureObj) object;
            if (arranger.objectSet.contains(furnitureObj)) {
                furnitureObj.setSelection(Pickable.Selection.NOT_SELECTED);
            }
        }
        if (this.gizmoController != null && this.gizmoController.active) {
            this.gizmoController.pause(false);
        }
        if (e.visible) {
            this.arranger.highlighter.setTarget(e.style);
            // Uses the first object, so a visible state needs at least one object in the arranger.
            this.arranger.highlighter.setFurniture(this.arranger.objects.get(0));
            // Projection stays off while the highlighter is shown here; restoreState turns it back
            // on when hiding.
            this.arranger.highlighter.projectionEnabled = false;
            if (!this.arranger.highlighter.getVisibility()) {
                this.arranger.highlighter.show();
            }
        }
    }

    /**
     * Reverses applyState: reactivates POI nodes, restores selection and resumes the gizmo unless
     * focusing or showing dimensions.
     */
    public void restoreState(BasePresenter.State e) {
        if (this.poiController != null) {
            for (Object object : arranger.objects) {
                poiController.setNodeActive((FurnitureObj) object, true);
            }
        }
        // This dereferences poiController even though the loop above checks it for null.
        if (this.poiController.isFocusing()) {
            // When focusing, only the focused node is reselected; otherwise every object in the
            // selection set is.
            this.poiController.setItemSelection(this.poiController.selectedNode, Pickable.Selection.SELECTED);
        } else {
            for (Object object : arranger.objects) {
                FurnitureObj furnitureObj = (FurnitureObj) object;
                if (arranger.objectSet.contains(furnitureObj)) {
                    furnitureObj.setSelection(Pickable.Selection.SELECTED);
                }
            }
        }
        if (this.gizmoController != null && this.gizmoController.active && !this.poiController.isFocusing() && !this.poiController.isShowingDimensions()) {
            this.gizmoController.resume();
        }
        // The highlighter is hidden only if this state is visible, no dimensions are shown and it
        // is currently visible.
        if (e.visible && !this.poiController.isShowingDimensions() && arranger.highlighter.getVisibility()) {
            this.arranger.highlighter.hide();
            this.arranger.highlighter.projectionEnabled = true;
        }
    }

    /**
     * Showing everything also restores a still-valid POI selection; hiding calls hide on each
     * object.
     */
    public void setObjectsVisible(boolean visible) {
        if (visible) {
            arranger.showAll();
            if (this.poiController.selectedNode != null && this.poiController.isSelectionValid()) {
                // Example: a selected SceneItem sends its root's id and its own id; any other node
                // sends its root's id and -1.
                this.poiController.selectByIds(this.poiController.selectedNode.getRootParent().objectId, this.poiController.selectedNode instanceof SceneItem ? this.poiController.selectedNode.objectId : -1L, true, false);
                // Signals that the selection is visible again after it is restored.
                this.poiController.visibilitySignal.emit(true);
            }
        } else {
            for (BasicObj basicObj : arranger.objects) {
                basicObj.hide();
            }
        }
    }

    /**
     * Mode changes are handled in beforeModeChange and afterModeChange; this callback does
     * nothing.
     */
    @Override
    public void onModeChange(RenderModeHolder.RenderMode previousMode, RenderModeHolder.RenderMode mode, TrackingListener appSession) {
    }

    @Override
    public void onStateChanged(boolean active) {
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    /** Shows the picture of a white page as the captured background of the view. */
    public static class PageLoader {
        /** File name of the page shown last. */
        public String pageName;

        /**
         * Wraps the pixmap in a new CaptureResult and hands it to the map controller as an added
         * frame.
         */
        public void load(Pixmap picture) {
            CaptureResult page = new CaptureResult();
            page.pixmap = picture;
            MapController.getInstance().onFrameAdded(page);
        }

        /**
         * Only records the name.
         */
        public void load(String name) {
            this.pageName = name;
        }
    }

    static {
        // Quality used until setQuality is called.
        currentQuality = TrackballCameraController.Precision.MEDIUM;
    }
}
