/*
 * Handles picks on points of interest and on furniture that shows them, and turns point picks into
 * events. pick first looks through the ticket's hit objects for a point; if one is found it is
 * recorded and passed to the POI controller, otherwise the hit's root furniture is routed to
 * dimension updates, config-point picks or node selection on the controller. recordSelection
 * projects the point to screen space and emits a TargetInfo for an info point or a SelectionRecord
 * for a config point, also switching the accessory toolbar mode. controller and settings must be
 * set before any pick.
 */
package app.selection;

import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.Referencer;

import app.accessory.AccessoryMenu;
import app.ar.camera.SceneCamera;
import app.render.Constants;
import app.math.vector.vec3.Vector32;
import app.reactive.PublishSubject;
import app.render.scene.CameraAdapter;
import render.shader.texture.util.Closeables;
import app.scene.objects.BasePoint;
import app.scene.objects.ConfigPoint;
import app.scene.objects.FurnitureObj;
import app.scene.objects.InfoPoint;
import app.scene.objects.SceneItem;
import app.scene.poi.PoiController;

import java.io.Serializable;
import java.util.List;

/**
 * Description : A {@link app.selection.PickerChain.Handler2} that handles
 * picks on points of interest ({@link BasePoint}) and on furniture,
 * forwarding them to the {@link PoiController} and publishing the
 * picked points.
 */
public class PickingProcessor extends PickerChain.Handler2 {
    /**
     * Receives one TargetInfo per picked info point, carrying the info label and the root
     * furniture id.
     */
    public final PublishSubject<TargetInfo> targets = new PublishSubject<>();
    public PoiController controller;
    public SceneCamera settings;
    /**
     * Receives one SelectionRecord per picked config point.
     */
    public final PublishSubject<SelectionRecord> records = new PublishSubject<>();
    /** Whether the POI controller's last selection asked for the peripherals as well. */
    public boolean active;

    /**
     * recordSelection fills labels from the point's anchorIds, tags from anchorNames and visible
     * from its strictMatch flag.
     */
    public static class SelectionRecord implements Serializable {
        public List<String> labels;
        public List<String> tags;
        /**
         * Id of the parent's accessory parent, or -1 when there is none.
         */
        public long parentId;
        /**
         * Id of the parent's root furniture, or -1 when there is none.
         */
        public long rootId;
        public boolean visible;
        public Action action;

        public SelectionRecord(List<String> labels, List<String> tags, String name, long parentId, long rootId,
                Vector2 screenPosition, boolean visible, Vector3 position, Quaternion rotation, Action action) {
            this.labels = labels;
            this.tags = tags;
            this.parentId = parentId;
            this.rootId = rootId;
            this.visible = visible;
            this.action = action;
        }
    }

    public static class TargetInfo {
        public String name;
        public long id;

        public TargetInfo(String name, long id, Vector2 screenPosition, Vector3 position, Quaternion rotation) {
            this.name = name;
            this.id = id;
        }
    }

    /**
     * REPLACE, SHADE and POI_CLASSIC follow from a config point's display mode; ADD covers every
     * other mode.
     */
    public enum Action {
        SHADE,
        REPLACE,
        ADD,
        DELETE,
        POI_CLASSIC
    }

    public void recordSelection(BasePoint point) {
        FurnitureObj parent = point.getParent();

        ConfigPoint conf = point.asConfigPoint();
        // A config point whose parent configuration is not valid is dropped with nothing emitted.
        if (conf != null) {
            if (!parent.getConfig().isValid()) {
                return;
            }
        }
        long id, rootId;
        // Both ids fall back to -1 when the point has no parent, and each separately when the
        // parent lacks an accessory parent or root.
        if (parent != null) {
            id = parent.getAccessoryParent() != null ? parent.getAccessoryParent().objectId : -1;
            FurnitureObj root = parent.getRootParent();
            rootId = root != null ? root.objectId : -1;
        } else {
            id = -1;
            rootId = -1;
        }
        // The projected y is subtracted from the screen height, turning e.g. 400 on a 1920-high
        // screen into 1520.
        float height = Closeables.getScreenMetrics().getHeight();

        // Project the point's world position to screen coordinates.
        Vector3 v = point.getWorldPosition();
        Vector32 screenPoint = ((CameraAdapter) settings.perspectiveCamera).project(new Vector32(v.x, v.y, v.z));
        Vector2 projection = new Vector2(screenPoint.x, height - screenPoint.y);

        InfoPoint infoPoint = point.getPickInfo();
        // An info point takes precedence over a config point; a point that is neither emits
        // nothing.
        if (infoPoint != null) {
            // This is an info point, so publish it as a target.
            targets.emit(new TargetInfo(infoPoint.label, rootId, projection,
                infoPoint.getPosition(), infoPoint.getRotation()));
        } else if (conf != null) {
            Action action;
            switch (conf.displayMode) {
                // CONFIG yields REPLACE, or POI_CLASSIC when the parent is in all-POI mode; the
                // toolbar switches to REPLACE only for a modular root that allows replacing.
                case CONFIG:
                    action = Action.REPLACE;
                    // The REPLACE toolbar mode needs both config flag B and pickState.hasReplace on the
                    // root; otherwise it falls back to FREE.
                    if (((FurnitureObj) conf.getRootParent()).isModular()
                        && ((FurnitureObj) conf.getRootParent()).pickState.hasReplace) {
                        controller.toolbar.setMode(AccessoryMenu.Mode.REPLACE);
                    } else {
                        controller.toolbar.setMode(AccessoryMenu.Mode.FREE);
                    }
                    if (null != parent && parent.isAllPoiMode()) {
                        action = Action.POI_CLASSIC;
                    }
                    break;
                case SHADE:
                    action = Action.SHADE;
                    // The SHADE toolbar mode needs config flag B and pickState.hasColor; otherwise it
                    // falls back to FREE.
                    if (((FurnitureObj) conf.getRootParent()).isModular()
                        && ((FurnitureObj) conf.getRootParent()).pickState.hasColor) {
                        controller.toolbar.setMode(AccessoryMenu.Mode.SHADE);
                    } else {
                        controller.toolbar.setMode(AccessoryMenu.Mode.FREE);
                    }
                    break;
                // Other display modes record ADD and leave the toolbar mode as it was.
                default:
                    action = Action.ADD;
                    break;
            }
            records.emit(
                new SelectionRecord(
                    conf.anchorIds,
                    conf.anchorNames,
                    conf.getName(),
                    id,
                    rootId,
                    projection,
                    conf.strictMatch,
                    conf.getPosition(),
                    conf.getRotation(),
                    action
                )
            );
        }
    }

    @Override public void dispose() {
        records.dispose();
        targets.dispose();
    }

    @Override public boolean pick(Referencer.Ticket ticket) {
        // Only the first BasePoint in the map's iteration order counts, and finding one ends the
        // pick with the controller's answer; a point in POI_FOCUS is passed on without being
        // recorded.
        for (BasicObj obj : ticket.objSortedMap.values()) {
            if (obj instanceof BasePoint) {
                BasePoint point = (BasePoint) obj;
                if (point.state != PoiController.PoiState.POI_FOCUS) {
                    // A point of interest was clicked.
                    recordSelection(point);
                }
                return controller.handleItemPick(point);
            }
        }

        BasicObj obj = ticket.parent();
        // A tap that hits nothing goes on to the next handler; a hit's root is furniture.
        if (obj == null) {
            return false;
        }
        // The root of any hit is cast to FurnitureObj.
        FurnitureObj target = (FurnitureObj) obj.getRootParent();

        // Only a highlighted SceneItem is kept as the picked child; anything else leaves childObj
        // null.
        SceneItem childObj = obj instanceof SceneItem && ((SceneItem) obj).highlighted ? (SceneItem) obj : null;
        // Picks are ignored while the 0x40 modifier bit is set.
        if ((Constants.modifiers & 0x40) != 0x40) {
            // A target that is not forced shown, with an idle controller, is handled only while a
            // selection is open: it is added to the room placer's selection if needed and its
            // dimensions are updated; otherwise the pick returns false.
            if (!target.hasForcedShowInTree() && !controller.isBusy()) {
                if (controller.isSelectedOpen()) {
                    if (!controller.session.roomPlacer.disabled && !target.isSelected()) {
                        controller.session.roomPlacer.updateSelection(target, true);
                    }
                    controller.updateDimensions(target.objectId, true, false);
                    return true;
                }
            } else {
                // Forced-shown targets, and any target while the controller is busy, are handled
                // here when the target has visible points and is not a room, or is the room
                // already selected as node.
                if (target.hasVisiblePoi() && (!target.isARoom() || controller.selectedNode == target)) {
                    // Outside all-POI mode a child with no point for its slot is dropped, so
                    // selectNode gets null instead.
                    if (!target.isAllPoiMode()) {
                        if (childObj != null && childObj.getParent().findPoiForSlot(childObj) == null) {
                            childObj = null;
                        }
                    }
                    // In all-POI mode a child with a shown config point selects that point
                    // directly, as a point pick would; a missing or hidden point falls through to
                    // node selection.
                    if (target.isAllPoiMode() && childObj != null) {
                        // Pick the ConfigPoint if one exists.
                        ConfigPoint poi;
                        if ((poi = childObj.getParent().findPoiForSlot(childObj)) != null) {
                            if (poi.shown) {
                                recordSelection(poi);
                                controller.handleItemPick(poi);
                                return true;
                            }
                        }
                    } else {
                        // While a point is focused, a modular target looks for a sole target under
                        // the focused item's parent.
                        if (controller.poiState == PoiController.PoiState.POI_FOCUS) {
                            if (target.isModular() && controller.focusedItem.getParent() != null) {
                                controller.findSoleTarget(controller.focusedItem.getParent());
                            }
                        }
                    }
                    boolean activate = false;
                    // Activation applies only to a forced-shown target with an idle controller,
                    // and turns on the controller's visibility signal.
                    if (!controller.isBusy() && target.hasForcedShowInTree()) {
                        activate = true;
                    }
                    if (activate) {
                        controller.visibilitySignal.setValue(true);
                    }
                    // selectNode is skipped only when the target is already the selected node in
                    // all-POI mode and is not being activated.
                    if (!target.isAllPoiMode() || activate || target != controller.selectedNode) {
                        controller.selectNode(target, childObj, activate, true);
                    }
                    return true;
                }
                // A target without visible points clears the controller's point pick and the pick
                // returns false.
                controller.handleItemPick((BasePoint) null);
            }
        }
        return false;
    }
}
