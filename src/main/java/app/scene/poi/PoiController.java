/*
 * Manages the points of interest (config and info points) attached to furniture objects: which
 * node is selected, which point has focus, which points are visible, and how they are animated.
 * Selection usually flows from selectByIds or selectNode through activateItem, which sets
 * selectedNode, visibleItems and keySignal, then through setFocus and applySelection, which picks
 * a sole target, sets the toolbar mode and calls animateItems. update() must run every frame: it
 * advances the shared tweenManager, pins the toolbar to the selected node and re-runs the
 * occlusion check in AR. Selection records go to the arranger's wall placer, and in viewer mode
 * selectNode and selectByIds also drive the orbit camera tweens. init() must run after
 * toolbarFactory is assigned and before any method that uses toolbar.
 */
package app.scene.poi;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.utils.Array;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.Pickable;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;

import app.accessory.AccessoryMenu;
import app.accessory.ToolbarController;
import app.camera.trackball.CameraFocusController;
import app.camera.trackball.CameraInputHandler;
import app.camera.trackball.CameraTweenAccessor;
import app.camera.trackball.CameraState;
import app.camera.trackball.OrbitCameraController;
import app.camera.trackball.PointTweenAccessor;
import app.camera.trackball.TrackballCameraController;
import app.collision.obb.ConvexHull;
import app.collision.obb.OrientedBoundingBox;
import app.render.Constants;
import app.scene.touch.ToolbarHost;
import app.scene.objects.BasePoint;
import app.scene.objects.ConfigPoint;
import app.scene.objects.FurnitureObj;
import app.scene.objects.InfoPoint;
import app.scene.objects.Quad;
import app.scene.objects.SceneItem;
import dimension.DimensionOverlay;
import app.render.scene.CameraAdapter;
import app.ar.camera.SceneCamera;
import app.scene.arranger.ArrangerComparator;
import app.layout.arranger.CameraListener;
import app.layout.arranger.ObjectArranger;
import app.layout.arranger.ObjectListener;
import app.layout.arranger.SceneController;
import app.ar.camera.RenderModeHolder.RenderMode;
import app.selection.PickingProcessor.Action;
import app.selection.PickingProcessor.SelectionRecord;
import app.render.overlay.AngleTweenPath;
import app.render.overlay.VectorUtils;
import common.text.build.concat.Strings2;
import d.a.e.a.array.InnerArray;
import math.matrix.Matrix42;
import app.math.vector.vec3.Vector32;
import app.reactive.ValueSubject;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.SortedMap;
import java.util.TreeMap;

public class PoiController implements CameraListener, ObjectListener {

    /**
     * Used only by init() to build the toolbar, so it must be assigned before init() is called.
     */
    public ToolbarController toolbarFactory;
    /**
     * Created only when Constants.DEBUG is set; handleItemPick uses it while poiState is
     * POI_DEBUG.
     */
    public ToolbarHost debugOverlay;
    /**
     * Maintains the state of the POI controller
     */
    public PoiState poiState;
    /**
     * the renderer of the POI
     */
    public AccessoryMenu toolbar;
    /**
     * Starts as the full w by h screen rectangle; sendFocusEvent copies defaultBounds,
     * visibleBounds or focusBounds into it, so those must be assigned before a focus event is
     * sent.
     */
    public final Rectangle activeBounds;
    public Rectangle defaultBounds;
    public Rectangle visibleBounds;
    public Rectangle focusBounds;
    // bridges with model and renderer
    public SceneController host;
    public ObjectArranger session;
    public SceneCamera scene;
    // poi core state indicators
    public PoiSettings selectionInfo;
    /**
     * Current selection: either a root object or one of its SceneItem accessories. A null value
     * means nothing is selected.
     */
    public FurnitureObj selectedNode;
    /**
     * The single focused point. It is changed only through setFocus, which also updates the states
     * of the other points and poiState.
     */
    public BasePoint focusedItem;
    /**
     * activateItem emits (root id, accessory id) for a SceneItem selection, and (-1, -1) for a
     * root or for no selection.
     */
    public final ValueSubject<PoiKey> keySignal = new ValueSubject<>();
    /**
     * selectByIds sets this to false when it clears every selection.
     */
    public final ValueSubject<Boolean> visibilitySignal = new ValueSubject<>();
    /**
     * updateDimensions sets this to false once no second step is open and the dimension overlay is
     * hidden.
     */
    public final ValueSubject<Boolean> refreshSignal = new ValueSubject<>();
    /**
     * Points that belong to the current selection, filled by activateItem. Several methods act
     * only when this list is non-empty.
     */
    public final Array<BasePoint> visibleItems = new Array<BasePoint>();
    /**
     * Passed to ConfigPoint.attachTo when points are re-attached in updateMatchingItems.
     */
    public boolean useAnimation;
    /**
     * Frame counter that cycles from 0 to 9; pulseFocus redoes its occlusion pass only when the
     * counter is 0.
     */
    public int pulseFrame;

    /**
     * Inner module boxes of the selected root, cached by activateItem when hasInnerBoxes is set,
     * and used as occluders in pulseFocus.
     */
    public Map<FurnitureObj, OrientedBoundingBox> innerOBBs;
    /**
     * Scratch ray reused by each occlusion test, aimed from the camera towards one point.
     */
    public final Ray pickRay = new Ray();
    /**
     * Filled by computeHits and kept in ascending key order, so firstKey() is the hit nearest the
     * camera.
     */
    public final SortedMap<Float, BasicObj> hitsByDistance = new TreeMap<>();

    public RenderMode renderMode;
    /**
     * When set, points are hidden by casting rays against inner boxes; otherwise only inaccessible
     * config points are hidden.
     */
    public boolean hasInnerBoxes;
    /**
     * Runs every point tween. update() advances it, and isBusy and pulseFocus check whether it has
     * work.
     */
    public TweenManager tweenManager = new TweenManager();

    /**
     * Screen position of the selected node's world center; update() assigns a new projection each
     * frame and moves the toolbar to it.
     */
    public Vector32 anchorPoint = new Vector32(0.0F);

    /**
     * Registering a PointTweenAccessor for both point classes lets Tween.to(item, 0, ...) animate
     * ConfigPoint and InfoPoint. The registration is global to the tween engine. The toolbar is
     * not built here; init() builds it.
     */
    public PoiController(SceneController host, SceneCamera scene, RenderMode mode, int w, int h) {
        this.scene = scene;
        session = host.arranger;
        this.host = host;
        pulseFrame = 0;
        renderMode = mode;
        poiState = PoiState.POI_VISIBLE;
        PointTweenAccessor<ConfigPoint> configAccessor = new PointTweenAccessor<>();
        Tween.registerAccessor(ConfigPoint.class, configAccessor);
        PointTweenAccessor<InfoPoint> infoAccessor = new PointTweenAccessor<>();
        Tween.registerAccessor(InfoPoint.class, infoAccessor);

        // Covers the whole viewport until a focus event replaces it.
        activeBounds = new Rectangle(0, 0, w, h);
        if (Constants.DEBUG) {
            debugOverlay = new ToolbarHost(scene);
        }

    }

    /**
     * @param root the parent of the Config point to find
     * @return the sole shown Config point, or null when several are shown
     */
    public final ConfigPoint findSoleTarget(FurnitureObj root) {
        // Returns the only shown config point under root. It returns null when root is null, is a
        // SceneItem or has needsRefresh false, when no point is shown, or when a second shown
        // point turns up.
        ConfigPoint config = null;

        if (root != null) {
            // Only non-SceneItem roots flagged needsRefresh are checked. Any other root yields
            // null.
            if ((root instanceof SceneItem) == false && root.needsRefresh) {
                PoiSettings aux = root.getConfig();
                // The button check below runs only when the config allows selection and the
                // toolbar offers more than delete alone.
                boolean top = aux != null && aux.canSelect()
                        && aux.toolbarKind != PoiSettings.ToolbarKind.ONLY_DELETE;

                Array<BasePoint> array = root.getRootPoisFirst();
                for (BasePoint p : array) {
                    ConfigPoint c = p.asConfigPoint();
                    if (c != null && c.shown == true) {
                        // Reaching a second shown point means there is no single target, so null
                        // is returned at once.
                        if (config != null) {
                            return null;
                        }
                        if (top && c.hasValidAttachment()) {
                            // Counts the buttons the attached item offers. For example, delete
                            // plus color gives 2, which is more than 1, so the point is not
                            // treated as a sole target and null is returned.
                            int ext = 0;
                            AccessoryMenu.ButtonFlags flags = c.attachedTo.pickState;
                            if (flags.hasDelete) {
                                ext++;
                            }
                            if (flags.hasReplace) {
                                ext++;
                            }
                            if (flags.hasColor) {
                                ext++;
                            }
                            if (flags.hasRotate) {
                                ext++;
                            }
                            if (ext > 1) {
                                return null;
                            }
                        }
                        config = p.asConfigPoint();
                    }
                }
            }
        }
        return config;
    }

    public void setItemsVisible(FurnitureObj root, boolean output) {
        // In all-POI mode the first-level points and the toolbar follow output. Otherwise only a
        // locked (opened) root has its second-level points changed.
        if (root.isAllPoiMode()) {
            //  All POI mode Active
            Iterator<BasePoint> iterator = root.getRootPoisFirst().iterator();

            while (iterator.hasNext()) {
                BasicObj obj = iterator.next();
                // switchVisiblity toggles visibility, so only points not already in the target
                // state are flipped; calling the method twice with the same value leaves them as
                // they are.
                if (obj.getVisibility() != output) {
                    obj.switchVisiblity();
                }
            }

            // Assumes the root has a config; a NO_TOOLBAR config leaves the toolbar untouched.
            if (root.getConfig().toolbarKind != PoiSettings.ToolbarKind.NO_TOOLBAR) {
                if (output) {
                    toolbar.show();
                } else {
                    toolbar.hide(false);
                }
            }
        } else {
            // Second Step Active
            if (root.locked == true) {
                Iterator<BasePoint> iterator = root.getRootPoisSecond().iterator();

                while (iterator.hasNext()) {
                    BasicObj obj = iterator.next();
                    if (obj.getVisibility() != output) {
                        obj.switchVisiblity();
                    }
                }
            }

        }
    }

    @Override
    public void init() {
        // The toolbar is null until this runs, and update, applySelection and the selection
        // methods call it.
        toolbar = toolbarFactory.addPanel(this);
    }

    @Override
    public void update() {
        // Advancing tweens first means this frame's toolbar position and pulse check see the
        // current animation state.
        tweenManager.update(Gdx.graphics.getDeltaTime());
        // Toolbar update
        if (this.isGroupSelected()) {
            // The toolbar follows the node only for a group selection whose config allows
            // selecting. The projection is recomputed every frame, so camera motion keeps the
            // toolbar on the node.
            if (selectionInfo != null && selectionInfo.canSelect()) {
                CameraAdapter camera = (CameraAdapter) this.scene.perspectiveCamera;
                Vector3 center = selectedNode.worldCenter;
                anchorPoint = camera.projectToScreen(center.x, center.y, center.z);
                toolbar.setPosition(anchorPoint.x, anchorPoint.y);
            }
        }

        // Pulse Focus
        if (renderMode == RenderMode.RENDER_MODE_AR) {
            // The pulse runs in AR only when the scene has objects and the touch context flag
            // enabled2 is false.
            if (session.hasObjects() && host.touchDispatcher.context.enabled2 == false) {
                pulseFocus();
            }
        }
    }

    /**
     * @param makeVisible
     */
    public void animateItems(boolean makeVisible) {
        // Nothing is tweened when no points are listed for the selection, but objectValidator
        // still gets true at the end. With makeVisible the first-level points (modular) or
        // anchored points are animated; without it the second-level points are. The visibleItems
        // size only gates the work; it is not the list that gets iterated.
        if (visibleItems.size > 0) {
            Timeline timeline = Timeline.createParallel();
            Iterable<BasePoint> poiList = null;
            if (makeVisible) {
                if (selectedNode.isModular()) {
                    poiList = selectedNode.getRootPoisFirst();
                } else {
                    poiList = selectedNode.getAnchoredPois();
                }
            } else {
                poiList = selectedNode.getRootPoisSecond();
            }

            for (BasePoint item : poiList) {
                // Every point gets a 0.5 second tween on accessor type 0 towards 1, unless the
                // checks below lower the target to 0.001.
                Tween tween = Tween.to(item, 0, 0.5f);
                float target = 1f;

                // A focused point always tweens to 1; only the other points are tested for
                // occlusion.
                if (item.state != PoiState.POI_FOCUS) {
                    if (hasInnerBoxes) {
                        // The inner boxes come straight from the root here, unlike pulseFocus,
                        // which uses the cached innerOBBs field.
                        Map<FurnitureObj, OrientedBoundingBox> innerOBBs = selectedNode.getRootParent().getInnerOBBs();
                        Vector32 cPos = ((CameraAdapter) scene.perspectiveCamera).getPosition();
                        // cpy() keeps the point's world position intact while the camera-to-point
                        // direction is built and normalized.
                        Vector3 dir = item.getWorldPosition().cpy().sub(cPos.x, cPos.y, cPos.z).nor();
                        pickRay.set(cPos.x, cPos.y, cPos.z, dir.x, dir.y, dir.z);
                        computeHits(pickRay, item, innerOBBs);

                        // The nearest entry decides. With the point 50 units away (key 40), a box
                        // hit at 45 leaves the point first and it stays at 1. A box hit at 30
                        // comes first and the point drops to 0.001. A zero screen offset also
                        // hides the point even when it is first.
                        if (hitsByDistance.get(hitsByDistance.firstKey()) != null) {
                            if ((hitsByDistance.get(hitsByDistance.firstKey()).asBasePoint() != item || item.offset.equals(new Vector2()) == true)) {
                                target = 0.001f;
                            }
                        } else {
                            target = 0.001f;
                        }
                    } else {
                        // Without inner boxes, only config points reporting themselves
                        // inaccessible are hidden.
                        if (item.asConfigPoint() != null && item.asConfigPoint().isAccessible() == false) {
                            target = 0.001f;
                        }
                    }
                }

                timeline.push(tween.target(target));
            }
            timeline.start(tweenManager);
        }
        // Emitted on every call, including when no tween was made; clearRefresh emits the opposite
        // value.
        session.objectValidator.subject.emit(true);
    }

    /**
     * Applies the current selection: it marks the subtree selected, then either focuses a sole
     * target point and acts on its display mode, or configures and shows the toolbar. After that
     * it tweens the points in and locks camera input. Nothing happens when visibleItems is empty.
     * emitAction is passed on to focusParent and focusFirstChild.
     */
    public void applySelection(boolean emitAction) {
        if (visibleItems.size > 0) {
            setItemSelection(this.selectedNode, Pickable.Selection.SELECTED);
            // A focused state is kept; any other state returns to visible before the branches
            // below.
            if (poiState != PoiState.POI_FOCUS) {
                poiState = PoiState.POI_VISIBLE;
            }

            ConfigPoint mainCP;
            // A sole target is looked for only when the toolbar is not delete-only. The assignment
            // inside the condition keeps it for the switch.
            if (this.selectedNode.getConfig().toolbarKind != PoiSettings.ToolbarKind.ONLY_DELETE
                    && (mainCP = findSoleTarget(this.selectedNode)) != null) {
                // Refocusing the same point would redo its action, so the switch runs only when
                // focus actually changes.
                if (focusedItem != mainCP) {
                    setFocus(mainCP);

                    // Branches on displayMode: the first emits a selection record and
                    // hides the points, the second focuses the parent, the third focuses the first
                    // child.
                    switch (mainCP.displayMode) {
                        case ADD_ACCESSORY:
                            // Points are hidden while the accessory is being added. The record has
                            // no creation time (-1) and no offset. In this case the displayMode
                            // test can never match CONFIG, so the action is SHADE for anchored
                            // points and ADD for the rest.
                            poiState = PoiState.POI_UNVISIBLE;
                            SelectionRecord se;
                            se = new SelectionRecord(
                                    mainCP.anchorIds,
                                    mainCP.anchorNames,
                                    mainCP.getName(),
                                    -1L,
                                    ((FurnitureObj) mainCP.getRootParent()).objectId,
                                    null,
                                    mainCP.strictMatch,
                                    mainCP.getPosition(),
                                    mainCP.getRotation(),
                                    mainCP.anchored ?
                                            Action.SHADE :
                                            mainCP.displayMode == ConfigPoint.ConfigPointState.CONFIG ? Action.REPLACE : Action.ADD
                            );
                            session.wallPlacer.records.emit(se);
                            break;
                        case CONFIG:
                            focusParent(emitAction);
                            break;
                        case SHADE:
                            focusFirstChild(emitAction);
                            break;
                        default:
                            break;
                    }
                    // Once a sole target has been handled, the toolbar is hidden in every
                    // displayMode.
                    toolbar.hide(false);
                }
            } else if (selectedConfig().toolbarKind != PoiSettings.ToolbarKind.NO_TOOLBAR) {
                FurnitureObj node = this.selectedNode;
                if (node != null && toolbar != null) {
                    // Button flags are copied before the mode switch so the shown toolbar reflects
                    // the node's current buttons.
                    this.toolbar.flags.copyFrom(node.pickState);
                    // Branches on toolbar mode: when the node lacks the needed button the
                    // toolbar falls back to FREE and the refresh flag is cleared.
                    switch (this.toolbar.mode) {
                        case REPLACE:
                            if (this.selectedNode.pickState.hasReplace) {
                                this.focusParent(emitAction);
                                this.toolbar.setMode(AccessoryMenu.Mode.REPLACE);
                            } else {
                                this.toolbar.setMode(AccessoryMenu.Mode.FREE);
                                this.clearRefresh();
                            }
                            break;
                        case SHADE:
                            if (this.selectedNode.pickState.hasColor) {
                                this.focusFirstChild(emitAction);
                                this.toolbar.setMode(AccessoryMenu.Mode.SHADE);
                            } else {
                                this.toolbar.setMode(AccessoryMenu.Mode.FREE);
                                this.clearRefresh();
                            }
                            break;
                        default:
                            this.toolbar.setMode(AccessoryMenu.Mode.FREE);
                            break;
                    }
                    toolbar.show();
                }
            }

            // Runs after either branch, so the selection's points always tween in.
            animateItems(true);
            CameraInputHandler temp = host.cameraController;
            if (temp != null) {
                // Camera input stays locked while the points are shown; the handler may be absent,
                // which is why it is null-checked.
                temp.setInputLocked(true);
            }
        }

    }

    public final void clearSelection() {
        // Focus and selectionInfo are kept; callers that need a full reset also clear focus, as
        // resetState does.
        this.selectedNode = null;
        visibleItems.clear();
    }

    /**
     * Whether the selected node still belongs to the scene
     */
    public boolean isSelectionValid() {
        // The identity flag makes the lookup compare references, so a copy equal to the root does
        // not count as present.
        return selectedNode != null && session.objects.contains(selectedNode.getRootParent(), true);
    }

    /**
     * Back to the visible state without focus or selection, when the render mode changes
     */
    public void resetState() {
        // Stopping the viewer camera tween first keeps it from running on after the selection it
        // framed is gone.
        stopViewerTween();
        poiState = PoiState.POI_VISIBLE;
        focusedItem = null;
        clearSelection();
    }

    /**
     * The 2D editors show no POI
     */
    public void enterEditorMode() {
        // Unlike resetState, this keeps any running viewer camera tween and hides the points
        // instead of showing them.
        poiState = PoiState.POI_UNVISIBLE;
        focusedItem = null;
        clearSelection();
    }

    /**
     * Returns null when nothing is selected; callers that use the result directly rely on a
     * selection existing.
     */
    public PoiSettings selectedConfig() {
        FurnitureObj node = this.selectedNode;
        return node != null ? node.getConfig() : null;
    }

    public boolean isInfoActive() {
        return (selectionInfo != null && selectionInfo.canEdit());
    }

    public boolean isGroupSelected() {
        // Group selection means the selected node is in all-POI mode. Many branches in this class
        // depend on it.
        return (selectedNode != null && selectedNode.isAllPoiMode());
    }

    /**
     * Busy while points are being animated
     */
    public boolean isBusy() {
        // True while at least one point or timeline tween is still running in the manager.
        return tweenManager.getRunningTweensCount() > 0;
    }

    public boolean isFocusing() {
        return poiState == PoiState.POI_FOCUS;
    }

    public boolean isShowingDimensions() {
        return session.roomPlacer.dimensionsShown;
    }

    public boolean isSelectedOpen() {
        // Locked marks a root whose second-level points are open, as set by updateDimensions.
        return (selectedNode != null && selectedNode.locked);
    }

    public final void stopViewerTween() {
        // Only viewer mode has an orbit camera to stop. Each link in the chain may be null, so
        // each is checked before use.
        if (renderMode == RenderMode.RENDER_MODE_VIEWER) {
            CameraInputHandler temp = host.cameraController;
            if (temp != null) {
                TrackballCameraController tc = temp.trackballManipulator;
                if (tc != null) {
                    OrbitCameraController tweener = tc.tweener;
                    if (tweener != null) {
                        tweener.stop();
                    }
                }
            }
        }
    }

    public void pulseFocus() {
        // Runs only when no tween is pending, only in AR or corner-pointer mode, and only with a
        // group or open selection, visible points and inner boxes. Focused points tween back to 1.
        // Other points get their scale set directly from the same ray test as animateItems.
        if (tweenManager.getObjects().isEmpty()) {
            RenderMode mode = this.renderMode;
            if (mode == RenderMode.RENDER_MODE_AR || mode == RenderMode.RENDER_MODE_CORNER_POINTER) {
                if (isGroupSelected() || isSelectedOpen()) {
                    if (visibleItems.size > 0 && hasInnerBoxes) {
                        if (pulseFrame == 0) {

                            Timeline timeline = Timeline.createParallel();
                            for (BasePoint item : visibleItems) {
                                if (item.state == PoiState.POI_FOCUS) {
                                    timeline.push(Tween.to(item, 0, 0.5f).target(1f));
                                } else {
                                    Vector32 cPos = ((CameraAdapter) scene.perspectiveCamera).getPosition();
                                    Vector3 dir = item.getWorldPosition().cpy().sub(cPos.x, cPos.y, cPos.z).nor();
                                    pickRay.set(cPos.x, cPos.y, cPos.z, dir.x, dir.y, dir.z);
                                    // Uses the innerOBBs cached by activateItem. If hasInnerBoxes
                                    // was set after the last activation, the map may not be the
                                    // current root's.
                                    computeHits(pickRay, item, innerOBBs);

                                    if (hitsByDistance.get(hitsByDistance.firstKey()) != null) {
                                        if ((hitsByDistance.get(hitsByDistance.firstKey()).asBasePoint() != item || item.offset.equals(new Vector2()) == true)) {
                                            item.setIconScale(0.001f);
                                        } else {
                                            item.setIconScale(1f);
                                        }
                                    } else {
                                        item.setIconScale(0.001f);
                                    }
                                }
                            }
                            timeline.start(tweenManager);
                        }
                        // The counter advances only when every gate above passes. Over ten
                        // qualifying calls the pass runs on the first, then again on the eleventh.
                        pulseFrame++;
                        if (pulseFrame >= 10) {
                            pulseFrame = 0;
                        }
                    }
                }
            }
        }
    }

    public void clearRefresh() {
        // Emits false on the validator subject, the opposite of the true emitted at the end of
        // animateItems.
        session.objectValidator.subject.emit(false);
    }


    public void markAccessories(FurnitureObj root) {
        // Only modular roots are marked. Every first-level point is first marked modular, then
        // ADD_ACCESSORY points that sit inside another module's box lose the mark. This assumes
        // each first-level point is a config point.
        if (root.modular) {
            Array<BasePoint> array = root.getRootPoisFirst();
            for (BasePoint item : array) {
                boolean isValid = true;
                item.asConfigPoint().modular = true;
                if (item.asConfigPoint().displayMode == ConfigPoint.ConfigPointState.ADD_ACCESSORY) {
                    Vector3 position = item.getWorldPosition();
                    FurnitureObj owner = item.getParent();
                    Map<FurnitureObj, OrientedBoundingBox> map = root.getInnerOBBs();
                    for (FurnitureObj obj : map.keySet()) {
                        // check if the point is inside a module and mark
                        if (owner != obj && map.get(obj).contains(position)) {
                            isValid = false;
                            break;
                        }
                    }
                    if (isValid == false) {
                        item.asConfigPoint().modular = false;
                    }
                }
            }
        }
    }

    public final void refreshItems(FurnitureObj root) {
        // Recomputes shown, enabled and display mode for every first-level config point, then
        // disables a point that ends up as the sole target. Two flags drive it: isValId holds
        // isValidForPlacement, and isValid holds the parent name match.
        Array<BasePoint> array = root.getRootPoisFirst();
        PoiSettings config = root.getConfig();
        // Without a config, or when its canEdit is false, every point starts hidden and disabled.
        boolean enabled = config != null && config.canEdit();
        for (BasePoint p : array) {
            ConfigPoint c = p.asConfigPoint();
            c.shown = enabled;
            c.enabled = enabled;

            boolean isValId = c.isValidForPlacement();
            boolean isValid;

            // Anchored points never pass the name match; for others the parent passes when it has
            // no name list or when its names or poiIds contain the point's anchorIds.
            if (c.anchored == false) {
                FurnitureObj owner = c.getParent();
                // a point matches when its parent has no name list or one of the parent's lists contains its ids
                isValid = owner.names == null
                        || VectorUtils.containsAny(owner.names, c.anchorIds, c.strictMatch)
                        || VectorUtils.containsAny(owner.poiIds, c.anchorIds, c.strictMatch);
            } else {
                isValid = false;
            }

            // A point failing both tests is hidden, disabled and set to POI_UNVISIBLE, and none of
            // the display-mode logic runs.
            if (!isValid && !isValId) {
                c.shown = false;
                c.enabled = false;
                p.setState(PoiState.POI_UNVISIBLE);
                continue;
            }

            SceneItem attached = c.attachedTo;
            // With a valid attachment that has an external model volume, the config's poiMode
            // ordinal decides. Ordinal 1 disables the point. Ordinal 2 gives SHADE when isValId
            // holds, otherwise disables it. Ordinal 3 gives CONFIG when isValid holds, otherwise
            // SHADE. Ordinal 0 leaves the mode as it is.
            if (c.hasValidAttachment()) {
                if (attached.getExternalModelBB().hasVolume()) {
                    int ordinal = config.poiMode.ordinal();
                    if (ordinal == 1) {
                        c.enabled = false;
                    } else if (ordinal == 2) {
                        if (isValId) {
                            c.applyDisplayMode(ConfigPoint.ConfigPointState.SHADE);
                        } else {
                            c.enabled = false;
                        }
                    } else if (ordinal == 3) {
                        if (isValid) {
                            c.applyDisplayMode(ConfigPoint.ConfigPointState.CONFIG);
                        } else {
                            c.applyDisplayMode(ConfigPoint.ConfigPointState.SHADE);
                        }
                    }
                } else if (isValid) {
                    // Without an external volume, a name match gives CONFIG if the attached object
                    // has a volume and ADD_ACCESSORY otherwise.
                    c.applyDisplayMode(attached.getObjectBoundingBox().hasVolume()
                            ? ConfigPoint.ConfigPointState.CONFIG : ConfigPoint.ConfigPointState.ADD_ACCESSORY);
                } else {
                    c.applyDisplayMode(ConfigPoint.ConfigPointState.SHADE);
                }
                // For modular roots the attached item's buttons follow the tests. Delete-only
                // configs clear replace; otherwise hasReplace mirrors isValid. When isValId holds,
                // hasColor is set and resetPickState is skipped.
                if (root.isModular()) {
                    if (config.toolbarKind == PoiSettings.ToolbarKind.ONLY_DELETE) {
                        attached.pickState.hasReplace = false;
                        attached.resetPickState();
                        continue;
                    }
                    if (isValid) {
                        attached.pickState.hasReplace = true;
                    } else {
                        attached.pickState.hasReplace = false;
                    }

                    if (isValId) {
                        attached.pickState.hasColor = true;
                        continue;
                    }
                    attached.resetPickState();
                }
                continue;
            }

            // Reached with no valid attachment but a valid placement: the point shades. For a
            // modular root, ordinal 1 disables the point and adds a color button to its parent
            // unless the parent is delete-only, and ordinals 2 and 3 reset the parent's buttons.
            if (isValId) {
                c.applyDisplayMode(ConfigPoint.ConfigPointState.SHADE);
                if (root.isModular()) {
                    int ordinal = config.poiMode.ordinal();
                    if (ordinal == 1) {
                        c.enabled = false;
                        if (p.getParent().getConfig().toolbarKind != PoiSettings.ToolbarKind.ONLY_DELETE) {
                            p.getParent().pickState.hasColor = true;
                        }
                    } else if (ordinal == 2 || ordinal == 3) {
                        p.getParent().resetPickState();
                    }
                } else if (config.poiMode.ordinal() == 1) {
                    c.enabled = false;
                }
                continue;
            }

            // Remaining case: name match without a valid placement and without a valid attachment.
            // It gives CONFIG when an attached object with volume exists, and ADD_ACCESSORY
            // otherwise.
            if (attached != null && attached.getObjectBoundingBox().hasVolume()) {
                c.applyDisplayMode(ConfigPoint.ConfigPointState.CONFIG);
            } else {
                c.applyDisplayMode(ConfigPoint.ConfigPointState.ADD_ACCESSORY);
            }
        }

        // Must come after the loop, since findSoleTarget reads the shown flags the loop has just
        // settled.
        BasePoint sole = findSoleTarget(root);
        if (sole != null) {
            // Prevent interaction when only one point is visible
            sole.enabled = false;
        }
    }

    /**
     * Records the hits of a camera ray against a set of boxes and against the given point,
     * keyed by their distance from the ray origin.
     * <p>
     * The point is stored 10 units closer so it wins over a box hit at the same depth;
     * a -1 key is removed after the hits are recorded.
     *
     * @param ray
     * @param result      : the point the ray is aimed at
     * @param boundingBox
     */
    public final void computeHits(Ray ray, final BasePoint result, Map<FurnitureObj, OrientedBoundingBox> boundingBox) {
        // Clearing first leaves only this ray's hits. Every box hit is stored with selectedNode as
        // its value, and hits at equal distance replace each other because the map keeps one entry
        // per key.
        hitsByDistance.clear();
        Vector3 intersection = new Vector3();

        for (OrientedBoundingBox value : boundingBox.values()) {
            if (value.intersectRay(ray, intersection)) {
                hitsByDistance.put(ray.origin.dst(intersection), selectedNode);
            }
        }
        // For example, a point 30 units from the camera is stored under 20, so a box must be hit
        // nearer than 20 units to come first.
        hitsByDistance.put(ray.origin.dst(result.getWorldPosition()) - 10, result);
        hitsByDistance.remove(-1f);
    }

    public void setNodeActive(FurnitureObj root, boolean active) {
        // When active is true for a selectable all-POI root, the root is deselected. Focus and
        // toolbar are dropped, the subtree is unmarked, force-shown is cleared and the visible
        // first-level points tween to 0. When active is false for a locked root, the root is
        // closed: it is unlocked, its second-level points tween to 0, and it is re-marked as
        // selected if the room placer still holds it.
        if (active && root != null && root.isAllPoiMode()) {
            if (root.isSelectable()) {
                setFocus(null);
                setItemSelection(root, Pickable.Selection.NOT_SELECTED);
                toolbar.hide(true);
                if (selectedNode == root) {
                    clearSelection();
                }
                // Force-shown is cleared on the root parent, not only on the node passed in.
                root.getRootParent().setForceShown(false);
                Timeline timeline = Timeline.createParallel();
                Iterator<BasePoint> iterator = root.getRootPoisFirst().iterator();

                while (iterator.hasNext()) {
                    BasePoint item = iterator.next();
                    if (item.getVisibility()) {
                        Tween tween = Tween.to(item, 0, 0.5f);
                        timeline.push(tween.target(0));
                    }
                }
                timeline.start(tweenManager);
            }
        } else if (active == false && root != null && root.locked) {
            setFocus(null);
            Array<BasePoint> points = root.getRootPoisSecond();
            // Unlocking happens before the tweens, so isSelectedOpen is already false while the
            // points fade out.
            root.locked = false;
            if (selectedNode == root) {
                clearSelection();
            }
            if (points.size >= 0) {
                Timeline timeline = Timeline.createParallel();
                for (BasePoint p : points) {
                    // Screen positions go back to their offsets before fading, so a later reopen
                    // starts from the rest position.
                    p.screenPosition.set(p.offset);
                    if (p.getVisibility() == true) {
                        Tween tween = Tween.to(p, 0, 0.5f);
                        timeline.push(tween.target(0));
                    }
                }
                timeline.start(tweenManager);
            }
            // Closing keeps the root selected in the room placer when it is still part of that
            // selection.
            if (session.roomPlacer.selection.items.contains(root)) {
                root.setSelection(Pickable.Selection.SELECTED);
            }
        }
    }

    public void setFocus(BasePoint focus) {
        // The old point is refreshed before focus moves, so it stops showing as focused.
        if (focusedItem != null) {
            focusedItem.refresh();
        }

        focusedItem = focus;

        if (focusedItem != null) {
            focusedItem.setState(PoiState.POI_FOCUS);
            poiState = PoiState.POI_FOCUS;
        }

        // With a new focus, every other visible point drops to POI_VISIBLE. With focus cleared,
        // poiState depends on findSoleTarget: POI_UNVISIBLE when a sole target exists, POI_VISIBLE
        // otherwise. A null selection also gives POI_VISIBLE.
        if (focusedItem != null) {
            for (BasePoint item : visibleItems) {
                if (item.state != PoiState.POI_FOCUS) {
                    item.setState(PoiState.POI_VISIBLE);
                }
            }
        } else {
            if (findSoleTarget(selectedNode) == null) {
                poiState = PoiState.POI_VISIBLE;
            } else {
                poiState = PoiState.POI_UNVISIBLE;
            }
        }
    }

    public void focusParent(boolean emitAction) {
        // Needs both a selection and a focused config point. When the focus belongs to another
        // item and the selection is an accessory, focus moves to the slot point for that accessory
        // in its parent. Focus bounds are then applied, and a REPLACE record is sent when
        // emitAction is set.
        if (selectedNode != null && focusedItem != null) {
            if ((focusedItem.asConfigPoint().attachedTo != selectedNode) && selectedNode instanceof SceneItem) {
                this.setFocus(selectedNode.getParent().findPoiForSlot(selectedNode.getAccessoryParent()));
            }
            this.sendFocusEvent(PoiState.POI_FOCUS);

            if (emitAction) {
                this.sendFocusAction(Action.REPLACE);
            }
        }
    }

    public boolean handleItemPick(BasePoint result) {
        // In debug state every pick, including a null pick, also retargets the debug overlay and
        // turns the gizmo on or off.
        if (poiState == PoiState.POI_DEBUG) {
            debugOverlay.setTarget(result);
            if (result != null) {
                debugOverlay.setEnabled(true);
                host.gizmoController.activate();

            } else {
                debugOverlay.setEnabled(false);
                host.gizmoController.deactivate();
            }
        }

        // Returns true when the pick was handled. A new, unfocused point takes focus, and in group
        // mode it also picks the bounds and either frees and hides the toolbar or selects the item
        // the point is attached to.
        if (result != null && result.state != PoiState.POI_FOCUS) {
            setFocus(result);
            if (isGroupSelected()) {
                // A selectable group focused on a CONFIG point keeps the default bounds; any other
                // case uses the focus bounds.
                if (selectedConfig().canSelect() && result.asConfigPoint().displayMode == ConfigPoint.ConfigPointState.CONFIG) {
                    this.sendFocusEvent(PoiState.POI_VISIBLE);
                } else {
                    this.sendFocusEvent(PoiState.POI_FOCUS);
                }

                if (result.asConfigPoint().hasValidAttachment() == false) {
                    toolbar.setMode(AccessoryMenu.Mode.FREE);
                    toolbar.hide(true);
                } else {
                    // The animate flag passed to selectNode is true only when the picked point
                    // belongs to another root than the current selection.
                    boolean temp = result.getRootParent() != selectedNode;
                    this.selectNode(result.asConfigPoint().attachedTo.getRootParent(), result.asConfigPoint().attachedTo, false, temp);
                }
            }
            return true;
        }

        // Reached with a null pick or with a pick of the point already in focus. A null pick
        // deselects a group or closes an open root. Repicking the focused point frees the toolbar
        // and, depending on the mode, refocuses or deselects.
        if (selectedNode != null) {
            sendFocusEvent(PoiState.POI_VISIBLE);

            if (result == null) {
                if (isGroupSelected()) {
                    setNodeActive(selectedNode, true);
                } else if (isSelectedOpen()) {
                    updateDimensions(-1, false, true);
                }
            } else {
                // out of focus poi case
                if (selectedNode.isModular()) {
                    toolbar.setMode(AccessoryMenu.Mode.FREE);
                    FurnitureObj temp;
                    // A group selection on an accessory, repicked on an unattached point,
                    // refocuses on the parent's anchored point that is attached to the accessory,
                    // or clears focus when none is, and then reapplies the selection.
                    if (isGroupSelected() && result.asConfigPoint().hasValidAttachment() == false
                            && (temp = selectedNode) instanceof SceneItem) {
                        ConfigPoint t = null;
                        // Group, out of point
                        for (BasePoint p : temp.getParent().getAnchoredPois()) {
                            if (p.asConfigPoint() != null && p.asConfigPoint().attachedTo == temp) {
                                t = p.asConfigPoint();
                                break;
                            }
                        }

                        setFocus(t);
                        applySelection(true);
                    } else if (isSelectedOpen()) {
                        this.setFocus(null);
                    } else if (isGroupSelected()) {
                        if (selectedNode instanceof SceneItem == false) {
                            if (findSoleTarget(selectedNode) != null) {
                                // Passing -1 with usePeripherals false deselects every root (see
                                // selectByIds), so a root with a sole target is dropped entirely
                                // instead of losing only its focus.
                                selectByIds(-1, -1, false, false);
                            } else {
                                this.setFocus(null);
                            }
                        }
                    }
                } else {
                    if (findSoleTarget(selectedNode) != null) {
                        selectByIds(-1, -1, false, false);
                    } else {
                        this.setFocus(null);
                    }
                }

                // Runs after every repick of the focused point, whichever branch was taken.
                clearRefresh();
            }
            return true;
        }
        // False only when nothing is selected and the pick is null or already focused.
        return false;
    }

    public void focusFirstChild(boolean emitAction) {
        if (selectedNode != null) {
            // A root with no focus gets focus on the first anchored point whose isFlagged is true,
            // or none. An accessory whose focus belongs elsewhere is refocused on its slot point.
            // An accessory with no focus is left alone.
            if (selectedNode instanceof SceneItem == false || focusedItem != null) {
                if (focusedItem == null) {
                    ConfigPoint p = null;
                    Iterator<BasePoint> iterator = selectedNode.getAnchoredPois().iterator();

                    while (iterator.hasNext()) {
                        BasePoint item = iterator.next();
                        if (item.asConfigPoint().isFlagged()) {
                            p = item.asConfigPoint();
                            break;
                        }
                    }
                    this.setFocus(p);
                } else if ((focusedItem.asConfigPoint().attachedTo != selectedNode) && selectedNode instanceof SceneItem) {
                    this.setFocus(selectedNode.getParent().findPoiForSlot(selectedNode.getAccessoryParent()));
                }

                // Focus bounds are applied even when no flagged point was found; emitAction adds a
                // SHADE record.
                sendFocusEvent(PoiState.POI_FOCUS);
                if (emitAction) {
                    sendFocusAction(Action.SHADE);
                }
            }

        }
    }

    public void sendFocusEvent(PoiState state) {
        // Only the values are copied into the final activeBounds rectangle. POI_DEBUG leaves the
        // current bounds unchanged.
        switch (state) {
            case POI_FOCUS:
                if (isGroupSelected()) {
                    activeBounds.set(focusBounds);
                } else {
                    activeBounds.set(visibleBounds);
                }
                break;
            case POI_VISIBLE:
            case POI_UNVISIBLE:
                activeBounds.set(defaultBounds);
                break;
            default:
                break;
        }
    }

    @Override
    public void removeObject(BasicObj node) {
    }

    @Override
    public void addObject(BasicObj node) {
        // Objects of other types are ignored; each furniture object gets its point modes computed
        // when it is added.
        if (node instanceof FurnitureObj) {
            refreshItems((FurnitureObj) node);
        }
    }

    @Override
    public void refreshObject(SceneItem item) {
        // The focused point's mode is captured before refreshItems runs, because refreshItems can
        // change it through applyDisplayMode.
        ConfigPoint.ConfigPointState focusMode = null;
        if (focusedItem != null) {
            focusMode = focusedItem.asConfigPoint().displayMode;
        }

        // Re-attaches the points that match the item's label under its parent, then recomputes the
        // root's point modes and module marks, in that order.
        updateMatchingItems(item.getRootParent(), item.label, item.getParent().objectId, item);
        refreshItems(item.getRootParent());
        markAccessories(item.getRootParent());

        // A selectable item in a group is reselected. Grouped items hide the representation of
        // their parent's accessory parent, and a modular item with a validly attached focus shows
        // the toolbar.
        if (isGroupSelected() && item.isSelectable()) {
            if (item.groupId != 0 && item.getParent().getAccessoryParent() != null) {
                item.getParent().getAccessoryParent().hideRepresentation();
                if (item.isModular() && this.focusedItem != null && this.focusedItem.asConfigPoint().hasValidAttachment()) {
                    toolbar.flags.copyFrom(selectedNode.pickState);
                    toolbar.show();
                }
            }
            if (selectedNode != null && selectedNode.isModular()) {
                selectNode(selectedNode, null, false, true);
            } else if (focusMode != null && focusMode != ConfigPoint.ConfigPointState.ADD_ACCESSORY
                    || !item.getExternalModelBB().hasVolume()) {
                if (focusedItem != null) {
                    if (focusedItem.asConfigPoint().hasValidAttachment()) {
                        selectNode(item.getRootParent(), focusedItem.asConfigPoint().attachedTo, false, false);
                    } else {
                        SceneItem t = null;
                        if (item.getParent() instanceof SceneItem) {
                            t = (SceneItem) item.getParent();
                        }
                        selectNode(item.getRootParent(), t, false, false);
                    }
                }
            } else {
                // Otherwise the toolbar mode follows the config, and a highlighted item is
                // reselected by ids with peripherals on.
                if (item.getConfig().toolbarKind == PoiSettings.ToolbarKind.ONLY_DELETE) {
                    toolbar.setMode(AccessoryMenu.Mode.FREE);
                } else {
                    toolbar.setMode(AccessoryMenu.Mode.REPLACE);
                }

                if (item.highlighted == true) {
                    selectByIds(item.getRootParent().objectId, item.objectId, true, false);
                }
            }

        }
    }


    @Override
    public void objectChanged(BasicObj node, String label, long originId, boolean silent) {
        // Assumes node is a furniture object. An originId of -1 stands for the root's own id, and
        // the null item detaches the matching points.
        FurnitureObj root = (FurnitureObj) node;

        updateMatchingItems(root, label, originId == -1 ? root.objectId : originId, null);
        if (selectedNode != null && selectedNode.isAllPoiMode()) {
            refreshItems(selectedNode.getRootParent());
            markAccessories((FurnitureObj) node.getRootParent());

            // When the selected accessory carries the changed label and its config is editable, it
            // is reselected by ids unless silent is set. Otherwise only visibleItems is rebuilt
            // from the current point lists.
            if (selectedNode instanceof SceneItem && ((SceneItem) selectedNode).label.equals(label)) {
                if (selectionInfo != null && selectionInfo.canEdit() && !silent) {
                    if (selectedNode.getParent() instanceof SceneItem) {
                        selectByIds(selectedNode.getRootParent().objectId,
                                selectedNode.getParent().objectId, true, false);
                    } else {
                        selectByIds(selectedNode.getRootParent().objectId, -1, true, false);
                    }
                }
            } else {
                if (selectedNode != null) {
                    setVisibleItems(selectedNode.isModular() ?
                            selectedNode.getRootPoisFirst() : selectedNode.getAnchoredPois());
                }
            }
        }
    }

    public final void updateMatchingItems(FurnitureObj root, String label, long originId, SceneItem item) {
        // For each first-level point whose anchorIds contain label and whose parent id equals
        // originId, the point is attached to item, or detached when item is null. Afterwards,
        // points that fail the parent name rules are disabled.
        Array<BasePoint> array = root.getRootPoisFirst();
        for (BasePoint p : array) {
            if (item != null
                    && p.asConfigPoint().anchorIds.contains(label)
                    && p.getParent() != null && p.getParent().objectId == originId) {
                p.asConfigPoint().attachTo(item, array, useAnimation);
            }
            if (item == null
                    && p.asConfigPoint().anchorIds.contains(label) && p.getParent().objectId == originId
            ) {
                p.asConfigPoint().attachTo(null, array, useAnimation);
            }
            // Applies only when the parent has a name list. A point is disabled when it and its
            // parent both have no ids, or when its ids match none of the parent's names while it
            // has no attachment or an attachment without poiIds.
            if (p.getParent().names != null && ((p.asConfigPoint().anchorIds.isEmpty() && p.getParent().poiIds.isEmpty()) ||
                    (p.asConfigPoint().anchorIds.isEmpty() == false && !VectorUtils.containsAny(p.getParent().names,
                            p.asConfigPoint().anchorIds, p.asConfigPoint().strictMatch) &&
                            (p.asConfigPoint().attachedTo == null || p.asConfigPoint().attachedTo.poiIds.isEmpty())))) {
                // Disable pois with wrong parent ids
                p.asConfigPoint().enabled = false;
            }
        }
    }

    public void setVisibleItems(Array<BasePoint> input) {
        // Elements are copied into the field's own array, so later changes to input do not alter
        // visibleItems.
        visibleItems.clear();
        visibleItems.addAll(input);
    }

    public void activateItem(FurnitureObj item, BasePoint attached, boolean silent) {
        // Active node Selection
        if (selectedNode != null && item != selectedNode) {
            setItemSelection(selectedNode, Pickable.Selection.NOT_SELECTED);
            if (visibleItems.size > 0) {
                Array<BasePoint> array = selectedNode.isModular() ?
                        selectedNode.getRootPoisFirst() : selectedNode.getAnchoredPois();
                Timeline timeline = Timeline.createParallel();

                for (BasePoint p : array) {
                    if (p.getVisibility() == true) {
                        Tween tween = Tween.to(p, 0, 0.5f);
                        timeline.push(tween.target(0));
                    }
                }
                timeline.start(tweenManager);
            }
            if (silent) {
                selectedNode.selection = Pickable.Selection.NOT_SELECTED;
            } else {
                selectedNode.locked = false;
            }

            setFocus(null);
        }
        // hasValue is set before emitting so later readers see the key as present.
        if (item instanceof SceneItem) {
            keySignal.value = new PoiKey(item.getRootParent().objectId, item.objectId);
            keySignal.hasValue = true;
            keySignal.emit(keySignal.value);
        } else {
            keySignal.value = new PoiKey(-1, -1);
            keySignal.hasValue = true;
            keySignal.emit(keySignal.value);
        }

        // A null item leaves nothing selected but keeps selectionInfo from before.
        this.selectedNode = item;
        if (item != null) {
            this.selectionInfo = item.getConfig();

            // Silent activation shows first-level points (modular) or anchored points plus the
            // given attached point, and marks the node selected. Otherwise the second-level points
            // are listed for an opened root.
            if (silent) {
                if (item.isModular()) {
                    setVisibleItems(item.getRootPoisFirst());
                } else {
                    setVisibleItems(item.getAnchoredPois());
                    if (attached != null) {
                        visibleItems.add(attached);
                    }
                }
                selectedNode.selection = Pickable.Selection.SELECTED;
            } else {
                setVisibleItems(item.getRootPoisSecond());
            }
            // Caches the root's inner boxes for pulseFocus.
            if (hasInnerBoxes) {
                innerOBBs = item.getRootParent().getInnerOBBs();
            }
        }

    }

    public void selectByIds(long rootId, long nodeId, boolean usePeripherals, boolean restoreView) {
        // A rootId or nodeId of -1 stands for any root and for no accessory. The wall placer's
        // active flag follows usePeripherals, and the viewer camera tween is stopped before a new
        // target is selected.
        session.wallPlacer.active = usePeripherals;
        if (usePeripherals) {
            stopViewerTween();
        }
        boolean wasGroupSelected = isGroupSelected();
        InnerArray items = session.copyObjects();
        for (int i = 0; i < items.size; i++) {
            if (i >= items.size) {
                throw new NoSuchElementException("[InnerArrayIterator] : Out of bound next operation.");
            }
            FurnitureObj root = (FurnitureObj) items.items[i];
            // With usePeripherals, matching roots (any root for -1) are selected through
            // selectNode and the other roots are deactivated. Without it, matching roots are
            // deactivated and the other roots are left alone.
            if (rootId != -1L && root.objectId != rootId || !usePeripherals) {
                if (rootId != -1L && root.objectId != rootId && usePeripherals
                        || (rootId == -1L || rootId == root.objectId) && !usePeripherals) {
                    setNodeActive(root, true);
                }
            } else {
                SceneItem child = null;
                if (nodeId != -1L) {
                    child = root.findAccessoryById(nodeId);
                }
                selectNode(root, child, restoreView, true);
            }
        }
        // -1 without peripherals deselects everything, publishes false on visibilitySignal and
        // emits the (-1, -1) key.
        if (rootId == -1L && !usePeripherals) {
            visibilitySignal.setValue(false);
            activateItem(null, null, true);
            clearSelection();
        }
        // In viewer mode, leaving a group selection returns the camera to the saved fadeOut state
        // over 2 seconds when damping is on and the saved direction is non-zero. With damping off,
        // the context controller's selected node is deactivated instead.
        if (rootId == -1L && !usePeripherals && wasGroupSelected && renderMode == RenderMode.RENDER_MODE_VIEWER) {
            SceneController controller = host;
            if (!controller.arranger.isBusy()) {
                CameraInputHandler handler = controller.cameraController;
                if (handler != null) {
                    OrbitCameraController tweener = handler.trackballManipulator.tweener;
                    if (tweener.dampingLevel != OrbitCameraController.DampingLevel.NONE) {
                        CameraState state = tweener.fadeOut;
                        Vector3 direction = state.direction;
                        Vector3 target = state.target;
                        Vector3 position = state.position;
                        Vector3 pivot = state.pivot;
                        // Zoom targets the saved target-to-position distance. The orbit angle is
                        // taken from the saved offset about the Y axis and is eased along an
                        // AngleTweenPath.
                        float dst = target.dst(position);
                        float angle = CameraTweenAccessor.angleAroundY(position.cpy().sub(target));
                        if (!direction.isZero()) {
                            tweener.tweens.killAll();
                            tweener.target.tweening = true;
                            Timeline.createParallel().push(Tween.to(tweener.target, CameraTweenAccessor.F_DIR, 2.0F).target(target.x, target.y, target.z).ease(TweenEquations.easeNone))
                                    .push(Tween.to(tweener.target, CameraTweenAccessor.UP, 2.0F).target(pivot.x, pivot.y, pivot.z).ease(TweenEquations.easeNone))
                                    .push(Tween.to(tweener.target, CameraTweenAccessor.ZOOM, 2.0F).target(dst).ease(TweenEquations.easeNone))
                                    .push(Tween.to(tweener.target, CameraTweenAccessor.CAM_UP, 2.0F).target(position.y).ease(TweenEquations.easeNone))
                                    .push(Tween.to(tweener.target, CameraTweenAccessor.POS, 2.0F).target(angle).path(new AngleTweenPath()).delay(0.0F).ease(TweenEquations.easeNone)).setCallbackTriggers(TweenCallback.BEGIN | TweenCallback.COMPLETE)
                                    .setCallback(new OrbitCameraController.TweenEventListener(tweener.target, tweener.limits.arranger)).start(tweener.tweens);
                        }
                    } else {
                        PoiController poiController = tweener.context;
                        FurnitureObj node = poiController.selectedNode;
                        if (node != null) {
                            poiController.setNodeActive(node, true);
                        }
                    }
                }
            }
        }
        // Runs on every call, after any selection change.
        host.updateInteractionMode(usePeripherals);
    }

    public boolean selectNode(FurnitureObj root, SceneItem item, boolean restoreView, boolean animate) {
        // Selects root, or its accessory item, and frames or applies it. Always returns true, even
        // for a root that is not selectable. changed records whether focus moves to another point,
        // and applySelection uses it as its emitAction.
        if (root.isSelectable()) {
            boolean changed = false;
            pick:
            {
                // With an item: a modular root activates the root, an item with external volume
                // activates itself plus its slot point, and any other item activates its parent.
                // The item's slot point then takes focus.
                if (item != null) {
                    ConfigPoint point = item.getParent().findPoiForSlot(item);
                    if (point == null || point != focusedItem) {
                        changed = true;
                    }
                    if (root.isModular()) {
                        activateItem(root, null, true);
                    } else if (item.getExternalModelBB().hasVolume()) {
                        activateItem(item, point, true);
                    } else {
                        activateItem(item.getParent(), null, true);
                    }
                    setFocus(point);
                } else {
                    // Without an item, a non-modular root with no external volume activates its
                    // first SceneItem child. In ALL_POI mode the break skips focusing that child's
                    // slot point.
                    if (!root.isModular() && !root.getExternalModelBB().hasVolume()) {
                        SceneItem child = null;
                        Iterator<BasicObj> iterator = root.getChildren().iterator();
                        while (iterator.hasNext()) {
                            BasicObj obj = iterator.next();
                            if (obj instanceof SceneItem) {
                                child = (SceneItem) obj;
                                break;
                            }
                        }
                        if (child != null) {
                            ConfigPoint point = root.findPoiForSlot(child);
                            if (point == null || point != focusedItem) {
                                changed = true;
                            }
                            activateItem(child, point, true);
                            if (!root.isModular() && root.getConfig().poiMode == PoiSettings.PoiMode.ALL_POI) {
                                break pick;
                            }
                            setFocus(point);
                            break pick;
                        }
                    }
                    // Reached when there is no usable child; the root itself is activated and the
                    // selection always counts as changed.
                    activateItem(root, null, true);
                    changed = true;
                }
            }
            // The room placer selects the root first. The root's own flag is then set to
            // NOT_SELECTED, so the subtree marking done by applySelection is what shows.
            if (!session.roomPlacer.disabled && !root.isSelected()) {
                session.roomPlacer.select(root);
            }
            root.setSelection(Pickable.Selection.NOT_SELECTED);
            RenderMode mode = this.renderMode;
            // AR applies the selection only while tracking. Other modes apply it after the
            // optional viewer camera framing.
            if (mode.isAR) {
                if (host.arTracker.isTracking()) {
                    applySelection(changed);
                }
            } else {
                if (mode == RenderMode.RENDER_MODE_VIEWER) {
                    CameraInputHandler handler = host.cameraController;
                    // Framing needs a camera handler, damping turned on and a selected node with a
                    // world volume. restoreView loads the saved fadeOut state first, and modular
                    // nodes are framed only when animate is set.
                    if (handler != null && handler.trackballManipulator.tweener.dampingLevel != OrbitCameraController.DampingLevel.NONE
                            && this.selectedNode.getWorldBoundingBox().hasVolume()) {
                        if (restoreView) {
                            OrbitCameraController tweener = host.cameraController.trackballManipulator.tweener;
                            tweener.target.loadState(tweener.fadeOut);
                        }
                        if (this.selectedNode.isModular() && animate || !this.selectedNode.isModular()) {
                            FurnitureObj node = this.selectedNode;
                            OrbitCameraController tweener = host.cameraController.trackballManipulator.tweener;
                            if (tweener.dampingLevel != OrbitCameraController.DampingLevel.NONE) {
                                tweener.tweens.killAll();
                                // The view left for the selection is kept, to go back to it.
                                tweener.target.applyState(tweener.fadeOut);
                                OrientedBoundingBox externalModelBB;
                                // Modular accessories are framed by their external model box;
                                // everything else by its world box.
                                if (node.getRootParent().modular && node instanceof SceneItem) {
                                    externalModelBB = node.getExternalModelBB();
                                } else {
                                    externalModelBB = node.getWorldBoundingBox();
                                }
                                Vector3 pivot = new Vector3(tweener.limits.getBox().center);
                                Vector3 center = new Vector3().set(externalModelBB.center);
                                Vector3 direction = externalModelBB.getAxisZ();
                                // tilt the view direction away from the dominant axis
                                if (direction.dot(Vector3.Y) > 0.8F) {
                                    // The cpy() matters because Vector3.Z and Vector3.Y are shared
                                    // library constants, and scaling them in place would alter
                                    // them everywhere.
                                    direction.add(Vector3.Z.cpy().scl(0.5F)).nor();
                                } else {
                                    direction.add(Vector3.Y.cpy().scl(0.5F)).nor();
                                }
                                // The radius is the box diagonal: size (3,4,0) gives 5. An empty
                                // box gives 0, and the distance never falls below minDistance.
                                float radius = externalModelBB.hasVolume() ? new Vector3().set(externalModelBB.size).len() : 0.0F;
                                float fitDistance = tweener.limits.computeDistance(radius);
                                CameraFocusController focus = tweener.limits;
                                float distance = Math.max(fitDistance * focus.focusTarget.zoom, focus.minDistance);
                                Vector3 position = direction.cpy().setLength(distance).add(center);
                                float angle = CameraTweenAccessor.angleAroundY(direction);
                                float duration;
                                // A camera already within 10 units of the goal jumps there
                                // (duration 0) instead of easing for 2 seconds.
                                if (tweener.target.camera.position.dst(position) < 10.0F) {
                                    duration = 0.0F;
                                } else {
                                    duration = 2.0F;
                                }
                                // Static field shared by every CameraTweenAccessor, set to the
                                // framed center before the timeline starts.
                                CameraTweenAccessor.pivot = center;
                                Timeline.createParallel()
                                        .push(Tween.to(tweener.target, CameraTweenAccessor.F_DIR, duration).target(center.x, center.y, center.z).ease(TweenEquations.easeNone))
                                        .push(Tween.to(tweener.target, CameraTweenAccessor.UP, duration).target(pivot.x, pivot.y, pivot.z).ease(TweenEquations.easeNone))
                                        .push(Tween.to(tweener.target, CameraTweenAccessor.ZOOM, duration).target(distance).ease(TweenEquations.easeNone))
                                        .push(Tween.to(tweener.target, CameraTweenAccessor.CAM_UP, duration).target(position.y).ease(TweenEquations.easeNone))
                                        .push(Tween.to(tweener.target, CameraTweenAccessor.POS_XZ, duration).target(angle).delay(0.0F).path(new AngleTweenPath()).ease(TweenEquations.easeNone)).setCallbackTriggers(TweenCallback.BEGIN | TweenCallback.COMPLETE)
                                        .setCallback(new OrbitCameraController.TweenEventListener(tweener.target, tweener.limits.arranger)).start(tweener.tweens);
                            }
                        }
                    }
                }
                applySelection(changed);
            }
        }
        return true;
    }

    public final void sendFocusAction(Action action) {
        // Needs a focused config point and a selection. The creation time is sent only for
        // accessory selections (otherwise -1), together with the point's offset, position and
        // rotation.
        FurnitureObj node = this.selectedNode;
        SelectionRecord record = new SelectionRecord(
                focusedItem.asConfigPoint().anchorIds,
                focusedItem.asConfigPoint().anchorNames,
                focusedItem.asConfigPoint().getName(),
                node instanceof SceneItem ? ((SceneItem) node).createdAt : -1L,
                this.selectedNode.getRootParent().objectId,
                focusedItem.asConfigPoint().offset,
                focusedItem.asConfigPoint().strictMatch,
                focusedItem.asConfigPoint().getPosition(),
                focusedItem.asConfigPoint().getRotation(),
                action);
        session.wallPlacer.records.emit(record);
    }

    public void updateDimensions(long id, boolean usePeripherals, boolean notifyRefresh) {
        // id -1 with peripherals shows the dimension overlay for all objects, and id -1 without
        // peripherals closes everything. Any other id opens that object's second-level points and
        // closes the rest.
        this.session.wallPlacer.active = usePeripherals;
        if (usePeripherals) {
            stopViewerTween();
        }
        if (id == -1L) {
            if (usePeripherals) {
                ObjectArranger s = this.session;
                boolean hasWall;
                Iterator iterator = s.objects.iterator();
                // hasWall becomes true as soon as any object is wall-oriented.
                while (true) {
                    if (!iterator.hasNext()) {
                        hasWall = false;
                        break;
                    }
                    if (((FurnitureObj) iterator.next()).orientation == Model3D.Orientation.wall) {
                        hasWall = true;
                        break;
                    }
                }
                // With no objects no overlay geometry is built, but dimensionsShown is still set
                // to true below.
                if (s.objects.size > 0) {
                    DimensionOverlay overlay = s.highlighter;
                    BoundingBox bb = s.getBoundingBox();
                    Model3D.DimensionUnit unit = s.objects.get(0).dimensionUnit;
                    BoundingBox intialExtends = new BoundingBox();
                    intialExtends.inf();
                    Vector3 max = new Vector3();
                    Array<OrientedBoundingBox> priority = new Array<>();
                    Array<OrientedBoundingBox> second = new Array<>();
                    // Set world adjusted values
                    Iterator objects = s.objects.iterator();
                    while (objects.hasNext()) {
                        FurnitureObj temp3 = (FurnitureObj) objects.next();
                        // Unit ordinal 0 scales the max bounds by 10 and ordinal 1 by the imperial
                        // conversion; other ordinals keep the previous object's values in max.
                        int ordinal = temp3.dimensionUnit.ordinal();
                        if (ordinal == 0) {
                            max.set(temp3.getMaxBounds()).scl(10.0F);
                        } else if (ordinal == 1) {
                            max.set(temp3.getMaxBounds()).scl(Model3D.DimensionUnit.IMPERIAL.conversionToMm);
                        }
                        Vector3 px = temp3.getWorldBoundingBox().getSize();

                        // Fall back on the rendered size when no max dimension is set
                        if (max.x <= 0) {
                            max.x = px.x;
                        }
                        if (max.y <= 0) {
                            max.y = px.y;
                        }
                        if (max.z <= 0) {
                            max.z = px.z;
                        }

                        // priority holds copies resized to the max dimensions and is grown below.
                        // second holds the world boxes, used as hulls for distance tests. Both are
                        // sorted with the same comparator and paired by index.
                        OrientedBoundingBox temp1 = temp3.getWorldBoundingBox();
                        OrientedBoundingBox temp2 = new OrientedBoundingBox(temp1);
                        temp2.set(temp2.center, temp2.axisX, temp2.axisY, temp2.axisZ, max, temp2.offset);
                        priority.add(temp2);
                        second.add(temp1);
                    }
                    ArrangerComparator r = new ArrangerComparator(s);
                    priority.sort(r);
                    second.sort(r);

                    // Multiple Collision Check
                    for (int i = 0; i < priority.size; i++) {
                        OrientedBoundingBox o = priority.get(i);
                        ConvexHull o2 = second.get(i);
                        for (int j = i + 1; j < priority.size; j++) {
                            OrientedBoundingBox k = priority.get(j);
                            ConvexHull h = second.get(j);

                            // If Collision Detect
                            if (o.intersects(k, true)) {
                                o.includePoint(o.computePenetration(k.getCenter().sub(o.getCenter()), k).scl(-1));

                                // Recheck object Collision
                                for (int m = i; m > 0; m--) {
                                    OrientedBoundingBox past = priority.get(m - 1);
                                    OrientedBoundingBox present = priority.get(m);

                                    if (past.intersects(present, true)) {
                                        past.includePoint(past.computePenetration(present.getCenter().sub(past.getCenter()), present).scl(-1));
                                    }
                                }
                            } else if (o2.distance(h) < 100) {
                                o.includePoint(o.computeClosest((ConvexHull) k));

                                // cascade check via furniture list
                                for (int m = i; m > 0; m--) {
                                    OrientedBoundingBox present = priority.get(m);
                                    ConvexHull present2 = second.get(m);

                                    // Push from Below
                                    for (int l = m - 1; l >= 0; l--) {
                                        OrientedBoundingBox past = priority.get(l);
                                        ConvexHull past2 = second.get(l);

                                        if (past.intersects(present, true)) {
                                            past.includePoint(past.computePenetration(present.getCenter().sub(past.getCenter()), present).scl(-1));
                                        } else {
                                            if (past2.distance(present2) < 100) {
                                                past.includePoint(past.computeClosest((ConvexHull) present));
                                            }
                                        }

                                    }
                                }
                            }
                        }
                    }
                    // Only the grown boxes feed the reported size. getDimensions writes into max
                    // and returns it, so size and max are the same vector.
                    for (OrientedBoundingBox k : priority) {
                        intialExtends.ext(k.getBoundingBox());
                    }

                    Vector3 size = intialExtends.getDimensions(max);

                    // Show Floor Dimension
                    overlay.show();
                    // The drawn overlay box comes from the scene bounding box, not from the grown
                    // boxes, so the numbers and the drawn box can differ.
                    overlay.boundingBox.set(bb);

                    // min y is pinned on floor level
                    Vector3 test = overlay.boundingBox.snapVertices(new Vector3());
                    if (test.y > 0) {
                        overlay.boundingBox.extendWithPoint(test.x, 0, test.z);
                    }

                    Vector3 vector = new Vector3();
                    // The previous floor quad is removed first, so the overlay keeps at most one.
                    if (overlay.flipShapeOverall != null) {
                        overlay.removeChild(overlay.flipShapeOverall);
                        overlay.flipShapeOverall = null;
                    }
                    vector.set(overlay.boundingBox.center);
                    // The floor quad lies on the box's bottom face (center lowered by half the
                    // height) and spans the x and z sizes.
                    overlay.flipShapeOverall = new Quad(overlay, Vector32.UNIT_Y, vector.cpy().add(0, -overlay.boundingBox.size.y / 2, 0), overlay.boundingBox.size.x,
                            overlay.boundingBox.size.z, overlay.grilleTexture, "Floor Dimension");
                    overlay.flipShapeOverall.rebuildModel();

                    if (hasWall) {
                        OrientedBoundingBox temp4 = overlay.boundingBox;

                        // Extends the box to the floor point under its center, scaling center by
                        // (1, 0, 1).
                        temp4.extendWith(new Vector3().set(temp4.center).scl(1, 0, 1));

                        vector.set(overlay.boundingBox.center);
                        if (overlay.flipShapeDimension != null) {
                            overlay.removeChild(overlay.flipShapeDimension);
                            overlay.flipShapeDimension = null;
                        }
                        // The wall quad lies on the back face (center minus half the z size) and
                        // spans the x and y sizes.
                        overlay.flipShapeDimension = new Quad(overlay, Vector32.UNIT_Z, vector.cpy().add(0, 0, -overlay.boundingBox.size.z / 2),
                                overlay.boundingBox.size.x, overlay.boundingBox.size.y, overlay.grilleTexture, "Wall Dimension");
                        overlay.flipShapeDimension.rebuildModel();
                    }
                    overlay.target = null;

                    overlay.parentObj = null;
                    DimensionOverlay.DisplayMode mode = overlay.mode = DimensionOverlay.DisplayMode.DIMENSION;
                    overlay.flipButton.selectShape(mode);
                    overlay.flipButton.hide();

                    // The size is snapped to a grid of 10 before the x, y and z values are
                    // converted with unit.conversionFromMm into the width, depth and height texts.
                    VectorUtils.snapToGrid(size, 10);
                    overlay.sizeVector.set(size);
                    String width = Strings2.formatDecimal(new BigDecimal(overlay.sizeVector.x * unit.conversionFromMm), 1, 4);
                    String depth = Strings2.formatDecimal(new BigDecimal(overlay.sizeVector.y * unit.conversionFromMm), 1, 4);
                    String height = Strings2.formatDecimal(new BigDecimal(overlay.sizeVector.z * unit.conversionFromMm), 1, 4);
                    String unitLabel = Strings2.builder(" ").append(unit.symbol).toString();
                    overlay.infoPanel.setTexts(width, depth, height, unitLabel);
                    overlay.applyMatrix(new Matrix42());
                }
                // The overlay is shown only while the session reports busy; dimensionsShown is set
                // either way.
                if (this.session.isBusy()) {
                    this.session.highlighter.show();
                }
                this.session.roomPlacer.dimensionsShown = true;
            } else {
                // Closing drops the selection, hides the overlay and deactivates each object with
                // active false, which closes every open root.
                clearSelection();
                activateItem(null, null, false);
                session.highlighter.hide();
                session.roomPlacer.dimensionsShown = false;
                if (notifyRefresh) {
                    refreshSignal.setValue(false);
                }

                InnerArray items = this.session.copyObjects();
                for (int i = 0; i < items.size; i++) {
                    if (i >= items.size) {
                        throw new NoSuchElementException("[InnerArrayIterator] : Out of bound next operation.");
                    }
                    setNodeActive((FurnitureObj) items.items[i], false);
                }
            }
        } else {
            InnerArray items = this.session.copyObjects();

            for (int i = 0; i < items.size; i++) {
                if (i >= items.size) {
                    throw new NoSuchElementException("[InnerArrayIterator] : Out of bound next operation.");
                }
                FurnitureObj item = (FurnitureObj) items.items[i];
                // Only the matching visible object opens, and only with peripherals; every other
                // object, including a match when peripherals are off, is closed.
                if (item.objectId == id && usePeripherals && item.getVisibility()) {
                    // Open POI by ID
                    item.setSelection(Pickable.Selection.NOT_SELECTED);

                    this.activateItem(item, null, false);
                    // activateItem with silent false has just listed the second-level points.
                    // Locking the node makes it open, and animateItems(false) tweens exactly those
                    // points.
                    selectedNode.locked = true;
                    animateItems(false);
                    host.cameraController.setInputLocked(true);
                    session.highlighter.setFurniture(item);
                    if (session.isBusy()) {
                        session.highlighter.show();
                    }
                } else {
                    setNodeActive(item, false);
                    // Close current By hiding overlay
                    DimensionOverlay overlay = this.session.highlighter;
                    // The overlay is hidden only when it is attached to the object being closed.
                    if (overlay.target == item) {
                        overlay.hide();
                        session.roomPlacer.dimensionsShown = false;
                    }
                }
            }
            // Publishes false only once no root is open and the overlay is hidden.
            if (notifyRefresh && isSelectedOpen() == false && session.highlighter.getVisibility() == false) {
                refreshSignal.setValue(false);
            }
        }

        this.host.updateInteractionMode(usePeripherals);

    }

    public void setItemSelection(FurnitureObj item, Pickable.Selection selection) {
        // poiMode ordinals 1 and 2 always mark the subtree, ordinal 3 marks it only for modular
        // nodes, and any other ordinal leaves it unchanged.
        int ordinal = item.getConfig().poiMode.ordinal();
        if (ordinal != 1 && ordinal != 2) {
            if (ordinal == 3 && item.isModular()) {
                item.selectSubtree(selection);
            }
        } else {
            item.selectSubtree(selection);
        }
    }

    /**
     * Key emitted on keySignal; (-1, -1) stands for a root or for no selection.
     */
    public static class PoiKey {
        public long rootId;
        public long nodeId;

        public PoiKey(long rootId, long nodeId) {
            this.rootId = rootId;
            this.nodeId = nodeId;
        }
    }

    /**
     * POI_DEBUG routes picks to the debug overlay, and sendFocusEvent leaves the bounds unchanged
     * for it.
     */
    public enum PoiState {
        POI_VISIBLE,
        POI_FOCUS,
        POI_DEBUG,
        POI_UNVISIBLE;

    }

    // Camera and scene notifications; no caller sends them to this controller
    public void onCameraStart() {
    }


    public void onCameraStop(boolean wasAccepted) {
    }

    public void onCameraReset() {
    }

    public void onObjectsCleared() {
    }

    public void onObjectsLoaded() {
    }

    public void onSelectionCleared() {
    }

    public void onSceneReady() {
    }

    /**
     * activeBounds keeps the constructor's size because this handler does nothing on resize.
     */
    @Override
    public void resize(int dx, int dy) {
    }

    public void onReset() {
    }

    public void onClear() {
    }
}
