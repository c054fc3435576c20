/*
 * Drag tool that applies each offset as a plain relative move. For objects with physics, when
 * collisions must be respected, it uses a body move followed by the optional magnetism and
 * align-behind passes.
 */
package app.editor.tools;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Vector3;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;

import app.layout.arranger.ObjectArranger;
import app.layout.arranger.SceneController;
import app.render.overlay.CollisionType;
import app.scene.objects.FurnitureObj;

public class DirectDrag extends BaseDragTool {

    public DirectDrag(BasicObj component, ObjectArranger sceneContext, Camera camera) {
        super(component, sceneContext, camera);
        hide();
    }

    @Override
    public void moveObject(BasicObj furniture, Vector3 addPosition, CollisionType physicMode, boolean keepOldPositionIfCollision) {
        if (furniture == null) {
            return;
        }
        // Either condition alone selects the plain path: without keepOldPositionIfCollision,
        // physics is skipped even for physical objects, as with moveSelection's fixed steps.
        if (!keepOldPositionIfCollision || physicMode == CollisionType.NO_PHYSIC) {
            // No physics applied, we move the pos simply
            furniture.setPosition(addPosition.x, addPosition.y, addPosition.z, true);
            return;
        }
        // physic mode enabled
        furniture.setBodyPosition(addPosition.cpy(), true, physicMode, sceneContext.objectSet.items);
        // magnetism enabled
        if (SceneController.magnetismEnabled) {
            // Magnetism returns the neighbour it snapped to, if any, and align-behind then uses
            // that neighbour; when magnetism is off, align-behind runs with null instead.
            FurnitureObj closeFurniture = furniture.applyMagnetism(physicMode, ((FurnitureObj) furniture).orientation, sceneContext.objectSet.items);

            if (closeFurniture != null && SceneController.alignBehindEnabled) {
                furniture.alignBehind(closeFurniture, physicMode, ((FurnitureObj) furniture).orientation, sceneContext.objectSet.items);
            }
            // magnetism not enabled but align behind
        } else if (SceneController.alignBehindEnabled) {
            furniture.alignBehind(null, physicMode, ((FurnitureObj) furniture).orientation, sceneContext.objectSet.items);
        }
    }

    @Override
    public void end() {

    }
}
