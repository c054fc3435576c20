/*
 * Applies a drag offset to one object, snapping it onto the y = 0 plane for floor objects or the z
 * = 0 plane for wall objects when its offset base position falls within a tolerance that grows
 * with camera distance and no drag is in progress. Objects with a physic mode are moved through
 * setBodyPosition and the rest through setPosition. When no snap applies, the offset is added to
 * the current position.
 */
package app.editor.tools;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Vector3;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;

import app.layout.arranger.ObjectArranger;
import app.render.overlay.CollisionType;

public class AxisSnap extends ObjectDragTool {

    public AxisSnap(BasicObj component, ObjectArranger sceneContext, Camera camera) {
        super(component, sceneContext, camera);
        hide();
    }

    @Override
    public void applyDrag(BasicObj furniture, Vector3 addPosition, Model3D.Orientation orientation, CollisionType physicMode) {
        if (furniture == null) {
            return;
        }
        // Both are copies, so adding the offset below never changes the object's own vectors.
        Vector3 base = furniture.getBasePos().cpy();
        Vector3 position = furniture.getPosition().cpy();
        base.add(addPosition);
        // The tolerance scales with camera distance and caps at 50: an object 1500 units away
        // gives 0.5 * 50 = 25, and anything beyond 3000 units gives 50.
        final float distance = camera.position.dst(position) / 3000;
        final float precision = (distance > 1 ? 1 : distance) * 50;
        // Offsets y and z coordinate if axis mode is on and object is close enough
        boolean offsetY = Math.abs(base.y) < precision && !dragging && orientation == Model3D.Orientation.floor;
        boolean offsetZ = Math.abs(base.z) < precision && !dragging && orientation == Model3D.Orientation.wall;
        if (physicMode != CollisionType.NO_PHYSIC) {
            if (offsetY) {
                // Keeps x and z and sets y to zero minus the base offset; the false flag makes
                // this an absolute placement, unlike the relative move in the last branch.
                furniture.setBodyPosition(new Vector3(position.x, 0, position.z).sub(0, furniture.getOffsetBasePos().y, 0), false, physicMode, sceneContext.objectSet.items);
            } else if (offsetZ) {
                furniture.setBodyPosition(new Vector3(position.x, position.y, 0).sub(0, 0, furniture.getOffsetBasePos().z), false, physicMode, sceneContext.objectSet.items);
            } else {
                furniture.setBodyPosition(addPosition.cpy(), true, physicMode, sceneContext.objectSet.items);
            }
        } else {
            // If axis modality is enabled, put the object on nearest axis (y=0 || z=0)
            if (offsetY) {
                Vector3 snapped = new Vector3(position.x, 0, position.z).sub(0, furniture.getOffsetBasePos().y, 0);
                furniture.setPosition(snapped.x, snapped.y, snapped.z, false);
            } else if (offsetZ) {
                Vector3 snapped = new Vector3(position.x, position.y, 0).sub(0, 0, furniture.getOffsetBasePos().z);
                furniture.setPosition(snapped.x, snapped.y, snapped.z, false);
            } else {
                // addPos instead of setPos
                furniture.setPosition(addPosition.x, addPosition.y, addPosition.z, true);
            }
        }
    }
}
