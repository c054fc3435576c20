/*
 * Keeps the dimension overlay on the furniture it measures. Picks on the overlay's target or one
 * of its accessories are claimed and refresh the overlay, while object events hide or reload it
 * when the target is removed, refreshed or fails a change. pick returns false for other hits and
 * whenever the overlay is hidden.
 */
package app.selection;

import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.ComposedObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.Pickable;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.Referencer;

import app.layout.arranger.ObjectListener;
import app.scene.objects.FurnitureObj;
import app.scene.objects.SceneItem;
import dimension.DimensionOverlay;

/**
 * Description : The {@link PickerChain.Handler2} that shows the {@link DimensionOverlay}
 * over the picked furniture, and keeps the overlay in sync when its target changes.
 */
public class SelectionPicker extends PickerChain.Handler2 implements ObjectListener {
    public final DimensionOverlay panel;

    public SelectionPicker(DimensionOverlay panel) {
        this.panel = panel;
    }

    @Override public boolean pick(Referencer.Ticket ticket) {
        ComposedObj p = ticket.parent();
        if (!(p instanceof FurnitureObj) || !panel.getVisibility()) {
            return false;
        }
        boolean handled = false;

        FurnitureObj target = panel.target;
        if (null != target) {
            // A hit counts only when the overlay already has a target and the hit is that target
            // or one of its accessories.
            if (p instanceof SceneItem && target.containsAccessory((SceneItem) p)) {
                handled = true;
            } else if (p == target) {
                handled = true;
            }
            if (handled) {
                // The current target is valid. Show the panel and its dimensions.
                panel.show();
                panel.parentObj = p;
                panel.refreshDimensions();
            }
        }

        if (handled) {
            // When an accessory was hit, the target itself is marked NOT_SELECTED and only the
            // accessory's subtree is SELECTED.
            if (p != panel.target) {
                panel.target.setSelection(Pickable.Selection.NOT_SELECTED);
            }
            ((FurnitureObj) p).selectSubtree(Pickable.Selection.SELECTED);
            return true;
        } else {
            return false;
        }
    }

    @Override public void addObject(BasicObj obj) {
    }

    @Override public void removeObject(BasicObj obj) {
        if (obj == panel.target) {
            panel.hide();
        }
    }

    @Override public void refreshObject(SceneItem obj) {
        // Reloads the overlay whenever any item in the target's tree is refreshed.
        FurnitureObj selectedParent = obj.getRootParent();
        if (selectedParent == panel.target) {
            panel.setFurniture(panel.target);
        }
    }

    @Override
    public void objectChanged(
        BasicObj source, String numberChange, long data, boolean success) {
        FurnitureObj target = this.panel.target;

        // Only failed changes inside the target's tree reload the overlay; successful ones leave
        // it as it is.
        if (!success //
            && null != target //
            && source.getRootParent() == target) {
            this.panel.setFurniture(this.panel.target);
        }
    }

    @Override public void dispose() {

    }
}
