/*
 * Handles a pick by switching the dimension overlay of the first shaped object in the ticket to
 * its next mode.
 */
package app.visualization.toolbar;

import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.Referencer;

import app.editor.toolbar.DualShapeObj;
import app.editor.toolbar.ShapedObj;
import app.selection.PickerChain;
import dimension.DimensionOverlay;

public class ObjectPickHandler extends PickerChain.Handler2 {
    @Override
    public boolean pick(Referencer.Ticket ticket) {
        // Objects are visited in the map's order; the first ShapedObj ends the search with true,
        // and false means no shaped object was picked.
        for(BasicObj obj : ticket.objSortedMap.values()) {
            if (obj instanceof ShapedObj) {
                // The cast expects each ShapedObj that reaches here to be a DualShapeObj.
                DimensionOverlay overlay = ((DualShapeObj) obj).overlay;

                // Switch the picked object's dimensions to the next mode.
                overlay.setMode(overlay.mode.next());
                return true;
            }
        }
        return false;
    }

    @Override
    public void dispose() {
    }
}
