/*
 * Abstract drag tool that turns screen-space drags and fixed 5-unit steps into world translations
 * of the whole selection, choosing world axes from the selection's orientation and the camera
 * heading. touchDown stores the start point, and touchDragged converts each incremental shift and
 * hands it to moveAll. moveAll calls the subclass's moveObject for each object and uses snapGroup
 * to roll the group back when one object falls short. touchUp and moveSelection record the final
 * positions, and the grid gizmo is re-fitted to the selection box after each move.
 */
package app.editor.tools;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;

import d.a.e.a.array.InnerArray;
import app.collision.obb.OrientedBoundingBox;
import app.layout.arranger.ObjectArranger;
import app.render.overlay.CollisionType;
import app.scene.objects.FurnitureObj;

public abstract class BaseDragTool extends BaseTool {

    /**
     * Screen point of the previous touch event; touchDragged measures its shift from here and then
     * overwrites it, so each call moves only by the increment since the last event.
     */
    public final Vector2 lastTouch = new Vector2();

    public BaseDragTool(BasicObj component, ObjectArranger sceneContext, Camera camera) {
        super(component, sceneContext, camera);
        // Drag tools start with physical support off and no physic mode; moveAll reads each
        // object's own physic mode separately.
        setPhysicalSupport(false);
        setPhysicMode(CollisionType.NO_PHYSIC);
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // Return if there is no selection
        if (sceneContext.objectSet.items == null) {
            return false;
        }
        lastTouch.set(screenX, screenY);
        return true;
    }

    @Override
    public void deactivate() {
        hide();
        grid.hide();
    }

    @Override
    public void activate() {
        show();
        refreshGrid();
    }

    public void moveUp() {
        moveSelection(new Vector2(0, +5));
    }

    public void moveDown() {
        moveSelection(new Vector2(0, -5));
    }

    public void moveLeft() {
        moveSelection(new Vector2(-5, 0));
    }

    @Override
    public OrientedBoundingBox getWorldBoundingBox(Matrix4 matrix, Vector3 vector) {
        // Both arguments are ignored; the result is whatever the no-argument overload returns.
        return getWorldBoundingBox();
    }

    public void moveRight() {
        moveSelection(new Vector2(+5, 0));
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        if (sceneContext.objectSet.items.size > 0) {
            // record the positions of the moved object(s)
            sceneContext.recordPositions(sceneContext.objectSet.items);
            return true;
        }
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        if (sceneContext.objectSet.items.size > 0) {
            //Extract translation vector from 2D vector movement:
            Vector2 shift = new Vector2(screenX, screenY).sub(lastTouch);

            Model3D.Orientation groupOrientation = sceneContext.objectSet.orientation;

            // The camera heading is flattened onto the horizontal plane so that camera tilt does
            // not change the mapping.
            Vector3 forwardVector = camera.direction.cpy();
            forwardVector.y = 0;
            forwardVector.nor();

            Vector3 verticalAxis = Vector3.Zero.cpy();

            switch (groupOrientation) {
                case floor:
                    Quaternion rotation = new Quaternion();
                    // Rotation taking -Z onto the flattened heading, applied to (shift.x, 0,
                    // shift.y); with the camera looking along -Z it is the identity, so a shift of
                    // (10, 4) becomes (10, 0, 4).
                    rotation.setFromCross(Vector3.Z.cpy().scl(-1), forwardVector);
                    verticalAxis = rotation.transform(new Vector3(shift.x, 0, shift.y));
                    break;
                case wall:
                    // A heading with a non-negative Z component means the camera looks toward +Z,
                    // so the horizontal shift is mirrored; moveSelection uses the same test.
                    if (forwardVector.cpy().nor().dot(Vector3.Z.cpy()) >= 0) {
                        shift.x *= -1;
                    }
                    // Screen y grows downward, so it is negated to give world y; wall objects move
                    // only in the XY plane.
                    verticalAxis = new Vector3(shift.x, -shift.y, 0);
                    break;
                // Ceiling leaves the zero vector, so the selection does not move.
                case ceiling:
                    break;
                case floor_and_wall:
                    if (forwardVector.cpy().nor().dot(Vector3.Z.cpy()) >= 0) {
                        shift.x *= -1;
                    }
                    // Only the horizontal screen shift is used, along world X.
                    verticalAxis = new Vector3(shift.x, 0, 0);
                    break;
            }
            final Vector3 center = new Vector3();
            sceneContext.getCenter(center);
            // Step size grows with the distance from the camera to the selection centre: at 3000
            // units the factor is 2, so a 10-pixel drag moves 20 units.
            verticalAxis.scl(center.dst(camera.position) / 1500);

            //Move all objects:
            moveAll(sceneContext.objectSet.items, verticalAxis, true);

            updateGridFor(sceneContext.selectionBox);

            lastTouch.set(screenX, screenY);
            return true;
        }
        return false;
    }

    /**
     * Moves objects in list order. snapGroup may shrink translation in place to what the current
     * object actually moved, so later objects get the reduced shift, earlier ones are pulled back
     * by the shortfall, and the caller's vector is changed.
     */
    public void moveAll(InnerArray<FurnitureObj> subset, Vector3 translation, boolean keepOldPositionIfCollision) {
        final Vector3 previousPos = new Vector3();
        final Vector3 targetPos = new Vector3();
        for (int i = 0; i < subset.size; i++) {
            FurnitureObj furniture = subset.get(i);
            previousPos.set(furniture.getPosition());
            targetPos.set(previousPos).add(translation);
            moveObject(furniture, translation, furniture.getPhysicMode(), keepOldPositionIfCollision);
            snapGroup(i, targetPos, furniture, translation, previousPos);
        }
    }

    /**
     * Applies a relative offset to one object; physicMode and keepOldPositionIfCollision let the
     * subclass choose between a plain move and a collision-aware one.
     */
    abstract public void moveObject(BasicObj furniture,
                                    Vector3 addPosition,
                                    CollisionType physicMode, boolean keepOldPositionIfCollision);

    @Override
    public void dispose() {

    }

    /**
     * Move the selected objects by a fixed screen shift
     */
    public final void moveSelection(Vector2 shift) {
        Vector3 shiftVector = new Vector3();
        for (int i = 0; i < sceneContext.objectSet.items.size; i++) {
            FurnitureObj furniture = sceneContext.objectSet.items.get(i);
            Model3D.Orientation orientation = furniture.orientation;

            // Determine which axis correspond to fixed axis on current camera view
            Vector3 forwardVector = camera.direction.cpy();
            forwardVector.y = 0;
            // The flattened heading is negated so that it points back toward the camera.
            forwardVector.nor().scl(-1);

            // The -45 degree turn about Y makes r and u diagonal axes, so the signs of the two dot
            // products below split the camera heading into four quadrants, each with its own
            // mapping of screen x and y onto world X and Z.
            Matrix4 mat = new Matrix4().rotate(Vector3.Y, -45);
            switch (orientation) {

                case floor:
                    Vector3 r = Vector3.X.cpy().mul(mat).nor();
                    Vector3 u = Vector3.Z.cpy().mul(mat).nor();

                    float signR = forwardVector.dot(r);
                    float signU = forwardVector.dot(u);

                    if (signR > 0) {
                        if (signU > 0) {
                            shiftVector = new Vector3(shift.x, 0, shift.y);
                        } else {
                            shiftVector = new Vector3(shift.y, 0, -shift.x);
                        }
                    } else {
                        if (signU > 0) {
                            shiftVector = new Vector3(-shift.y, 0, shift.x);
                        } else {
                            // The last quadrant negates both components: moveLeft's (-5, 0)
                            // becomes (5, 0, 0).
                            shiftVector = new Vector3(-shift.x, 0, -shift.y);
                        }
                    }
                    break;
                case wall:
                    float wallX = shift.x;
                    if (forwardVector.cpy().nor().dot(Vector3.Z.cpy()) >= 0) {
                        wallX *= -1;
                    }
                    shiftVector = new Vector3(-wallX, -shift.y, 0);
                    break;
                case floor_and_wall:
                    float sideX = shift.x;
                    if (forwardVector.cpy().nor().dot(Vector3.Z.cpy()) >= 0) {
                        sideX *= -1;
                    }
                    shiftVector = new Vector3(-sideX, 0, 0);
                    break;
                default:
                    shiftVector = Vector3.Zero.cpy();
                    break;
            }
            // Fixed steps always move without physics and without keeping the old position on
            // collision, whatever each object's own physic mode is.
            moveObject(furniture, shiftVector, CollisionType.NO_PHYSIC, false);
        }
        // shiftVector is reused as the output buffer for the selection centre.
        sceneContext.getCenter(shiftVector);
        updateGridFor(sceneContext.selectionBox);
        // Positions are recorded once, after every object has moved.
        sceneContext.recordPositions(sceneContext.objectSet.items);
    }
}
