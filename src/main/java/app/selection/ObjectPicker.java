/*
 * Keeps the selected furniture, its highlight state and the published id list in step with picks.
 * A pick enters through pick, which drops the lowest-keyed composed entry when the hit's root is a
 * room, then select, which resolves the hit to its root furniture and decides between adding and
 * removing. applySelection updates highlight states, updateSelection updates the SelectionSet and
 * the drag controller, and refreshIds emits a fresh copy of the ids. When the scene controller is
 * active and not suspended, picks add to or remove from the selection; otherwise each pick
 * replaces it. applySelection runs before updateSelection because it reads the previous selection.
 */
package app.selection;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.LongArray;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.ComposedObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.Pickable;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.Referencer;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D.Orientation;

import app.camera.trackball.CameraInputHandler;
import app.layout.arranger.ObjectListener;
import app.layout.arranger.SceneController;
import app.reactive.ValueSubject;
import app.scene.objects.FurnitureObj;
import app.scene.objects.SceneItem;
import app.scene.touch.TouchController;

import java.util.Iterator;
import java.util.SortedMap;

/**
 * Description : A {@link PickerChain.Handler2} and {@link ObjectListener}
 * which handles selection feedback and the state of the selected objects.
 */
public class ObjectPicker extends PickerChain.Handler2 implements ObjectListener {
    /**
     * Emits a fresh copy of the selected ids after each updateSelection; it starts with the set's
     * initial ids, which hold only -1.
     */
    public final ValueSubject<LongArray> idsSubject;
    public final SelectionSet selection = new SelectionSet();

    public SceneController sceneController;
    public TouchController dragController;
    public CameraInputHandler sceneRenderer;
    /**
     * When true, select ignores every pick and returns false.
     */
    public boolean disabled = false;
    /**
     * When true, the next select first clears the whole selection and all highlights, then resets
     * this flag.
     */
    public boolean pendingClear;
    /** Whether the dimensions of the selection are shown. */
    public boolean dimensionsShown;

    public ObjectPicker() {
        idsSubject = new ValueSubject<>(selection.getIds(), true);
    }

    /**
     * Mirrors the inherited enabled flag into the drag controller, except that a lone selected
     * item that is locked or forced shown keeps dragging suspended even when value is true;
     * dragController must be set first.
     */
    public void setEnabled(boolean value) {
        this.enabled = value;
        boolean singleLocked =
            (selection.items.size == 1 && (selection.items.get(0).locked || selection.items.get(0).hasForcedShowInTree()));
        if (singleLocked) {
            dragController.suspended = true;
        } else {
            dragController.suspended = !value;
        }
    }

    /**
     * Updates the selection set with the given item, syncs the drag controller with it
     * and publishes the selected ids.
     *
     * @param item   the item to add or remove, or null to clear the selection.
     * @param select whether the item is being selected.
     */
    public void updateSelection(FurnitureObj item, boolean select) {
        SceneController controller = sceneController;
        // Replace mode: the selection is emptied and refilled with at most this item;
        // SelectionSet.add ignores null, so a null item or select false leaves it empty.
        if (!controller.active || controller.suspended) {
            selection.reset();
            if (select) {
                selection.add(item);
            }
            // With a selection, dragging restarts at the current pointer position; with none, the
            // drag is cancelled unless the POI controller is busy or has a selection open.
            if (dragController.enabled && !dragController.suspended) {
                if (selection.hasItems()) {
                    // A suspended scene controller also lands in this branch, and then gets the
                    // reset selection but no new drag.
                    if (!sceneController.suspended) {
                        dragController.startDrag(Gdx.input.getX(), Gdx.input.getY(), 0);
                        dragController.refreshScene();
                    }
                } else {
                    if (!sceneController.poiController.isBusy()
                        && !sceneController.poiController.isSelectedOpen()) {
                        dragController.cancelDrag();
                    }
                }
            }
        } else {
            // Accumulating mode: a null item clears everything, without touching the drag.
            if (null == item) {
                selection.reset();
            } else {
                if (select) {
                    selection.add(item);
                    // A drag already running is kept and only refreshed, so the new item joins it.
                    if (dragController.enabled && !dragController.suspended) {
                        if (!dragController.active) {
                            dragController.startDrag(Gdx.input.getX(), Gdx.input.getY(), 0);
                        }
                        dragController.refreshScene();
                    }
                } else if (selection.contains(item) && !item.forceShown && !item.locked) {
                    selection.remove(item);
                    if (dragController.enabled && !dragController.suspended
                        && dragController.active) {
                        // Removing the last item ends the drag; otherwise the drag is refreshed
                        // for the items left.
                        if (!selection.hasItems()) {
                            dragController.cancelDrag();
                        } else {
                            dragController.refreshScene();
                        }
                    }
                }
            }
        }
        // Runs on every path, so idsSubject emits even when the selection did not change.
        refreshIds();
    }

    /**
     * Returns null when obj is null or its root is not furniture; the ClassCastException from the
     * cast is what signals the latter.
     */
    public final FurnitureObj rootOf(BasicObj obj) {
        FurnitureObj selected = null;
        if (obj != null) {
            try {
                selected = (FurnitureObj) obj.getRootParent();
            } catch (ClassCastException ignored) {
            }
        }
        return selected;
    }

    public boolean select(BasicObj obj) {
        if (disabled) {
            return false;
        }
        // Clearing highlights and selection first makes this pick start from an empty selection.
        if (pendingClear) {
            applySelection((FurnitureObj) null, false);
            updateSelection((FurnitureObj) null, false);
            pendingClear = false;
        }
        FurnitureObj item = rootOf(obj);
        boolean isRoom;
        // A room is never selected: its hit is treated as no item, which leads to the clear-all
        // path below.
        if (item != null) {
            isRoom = item.isARoom();
            if (isRoom) {
                item = null;
            }
        } else {
            isRoom = false;
        }
        if (null != item) {
            SelectionSet set = selection;
            boolean sameOrientation;
            // Here the item is added only if it is not yet in the set and its orientation fits: it
            // is floor_and_wall, matches the set's, the set is floor_and_wall, or the set is
            // empty. Example: with a floor set, a new floor item is added, while an already
            // selected item gives false and is toggled off below.
            if (sceneController.active || set.items.contains(item)) {
                sameOrientation = (!set.items.contains(item)) &&
                    ((item.orientation == Orientation.floor_and_wall) || (
                        item.orientation == set.orientation ||
                            set.orientation == Orientation.floor_and_wall ||
                            (0 == set.items.size)));
            } else {
                sameOrientation = true;
            }
            if (sameOrientation) {
                applySelection(item, true);
                updateSelection(item, true);
                // item is non-null and not a room here, so this returns true.
                return obj != null && !isRoom;
            }
        }
        // Deselect the picked item, or everything when no item was hit.
        if (!sceneController.suspended) {
            applySelection(item, false);
            updateSelection(item, false);
            if (item == null) {
                dragController.cancelDrag();
            }
        }
        // The result says whether a non-room object was hit, not whether the selection changed.
        return obj != null && !isRoom;
    }

    @Override public void dispose() {
        // Clears the selection in either mode, since a null item adds nothing, and emits the
        // emptied ids before the subject is disposed.
        updateSelection((FurnitureObj) null, true);
        if (idsSubject != null) {
            idsSubject.dispose();
        }
    }

    /**
     * Update the visual feedback of selected objects
     *
     * @param item the item which state is to be updated
     * @param add  whether it is being added to the selected items
     */
    public final void applySelection(FurnitureObj item, boolean add) {
        // A null item resets the highlight of every object in the arranger, not only the selected
        // ones, and leaves the SelectionSet to updateSelection.
        if (item == null) {
            // cancel whole selection
            Iterator<FurnitureObj> it = sceneController.arranger.objects.iterator();
            while (it.hasNext()) {
                FurnitureObj next = it.next();
                next.setSelection(Pickable.Selection.NORMAL);
            }
            return;
        }
        // Replace mode: unhighlight a multi-item selection, and when adding, drop a single
        // previous item from both highlight and set so the new one replaces it.
        if (!sceneController.active) { // Select: deselect previous
            if (selection.items.size > 1) {
                Iterator<FurnitureObj> it = selection.items.iterator();
                while (it.hasNext()) {
                    FurnitureObj next = it.next();
                    next.setSelection(Pickable.Selection.NORMAL);
                }
            }
            if (add) {
                if (selection.items.size == 1) {
                    selection.items.get(0).setSelection(Pickable.Selection.NORMAL);
                    selection.remove(selection.items.get(0));
                }
            } else {
                item.setSelection(Pickable.Selection.NORMAL);
            }
        }
        // In both modes the item itself ends up highlighted or cleared.
        if (add) {
            item.setSelection(Pickable.Selection.SELECTED);
        } else {
            item.setSelection(Pickable.Selection.NORMAL);
        }
    }


    @Override public void addObject(BasicObj obj) {

    }

    @Override public void removeObject(BasicObj obj) {
        // A removed object whose root furniture is selected is unhighlighted and dropped from the
        // selection; in replace mode this empties it.
        if (obj != null && selection.contains(rootOf(obj))) {
            applySelection(rootOf(obj), false);
            updateSelection(rootOf(obj), false);
        }
    }

    @Override public void refreshObject(SceneItem sceneItem) {

    }

    @Override public boolean pick(Referencer.Ticket ticket) {
        BasicObj obj = ticket.parent();
        // For a room hit, the lowest-keyed composed entry is removed before ticket.parent() is
        // read again, so select gets whatever parent remains once that entry is gone.
        if (obj != null && obj.getRootParent().isARoom()) {
            SortedMap<Float, ComposedObj> composedObjSortedMap = ticket.composedObjSortedMap;
            composedObjSortedMap.remove(composedObjSortedMap.firstKey());
            return select(ticket.parent());
        }
        return select(obj);
    }

    @Override
    public void objectChanged(BasicObj oldVersion,
                              String subMesh,
                              long timeStamp, boolean fallbackOrSuccess) {

    }

    public final void refreshIds() {
        // Copies the set's ids again, stores the copy as the subject's current value and emits
        // that same array.
        LongArray array = idsSubject.value = new LongArray(selection.getIds());
        idsSubject.hasValue = true;
        idsSubject.emit(array);
    }

    public boolean hasSelection() {
        return selection.hasItems();
    }
}
