/*
 * Abstract rotation tool that turns fixed left and right steps and two-finger twists into
 * rotations of the whole selection about its centre, leaving the actual rotation to
 * rotateSelection. touchDown and touchDragged track the first two pointers. The signed angle
 * between the old and new finger-to-finger vector, doubled, becomes the increment, with snapping
 * allowed. targetAngle accumulates the negated angles that rotateSelection reports, and clampAngle
 * resets it once it drifts a full turn from startAngle.
 */
package app.editor.tools;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;

import d.a.e.a.array.InnerArray;
import app.layout.arranger.ObjectArranger;
import app.render.overlay.CollisionType;
import app.scene.objects.FurnitureObj;

public abstract class BaseRotateTool extends BaseTool {

    public BaseRotateTool(BasicObj component, ObjectArranger sceneContext, Camera camera) {
        super(component, sceneContext, camera);
        setPhysicalSupport(false);
        setPhysicMode(CollisionType.NO_PHYSIC);
        hide();
    }

    // Query the display metrics when the class is loaded
    static {
        Gdx.graphics.getWidth();
        Gdx.graphics.getDensity();
    }

    public float baseAngle;
    public float startAngle;
    public float targetAngle;

    /**
     * Last known screen points of pointer 0 and pointer 1; other pointers are ignored.
     */
    public final Vector2 lastTouch = new Vector2();
    public final Vector2 secondTouch = new Vector2();

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // Return if selection is empty
        if (sceneContext.objectSet.items.size == 0) {
            return false;
        }
        // Track touches
        if (pointer == 0) {
            lastTouch.set(screenX, screenY);
        } else if (pointer == 1) {
            secondTouch.set(screenX, screenY);
        }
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

    public void rotateLeft() {
        Vector3 center = new Vector3();
        sceneContext.getCenter(center);
        // Steps one unit without snapping; the angle actually applied, not the one requested, is
        // subtracted from targetAngle.
        this.targetAngle -= rotateSelection(sceneContext.objectSet.items, -1, sceneContext.objectSet.orientation,
                false, center);

        // record the positions of the rotated object(s)
        BasicObj furniture = sceneContext.objectSet.items.get(0);
        sceneContext.recordPositions(sceneContext.objectSet.items);

        clampAngle();
    }


    public void rotateRight() {
        Vector3 center = new Vector3();
        sceneContext.getCenter(center);
        this.targetAngle -= rotateSelection(sceneContext.objectSet.items, 1, sceneContext.objectSet.orientation,
                false, center);

        // record the positions of the rotated object(s)
        BasicObj furniture = sceneContext.objectSet.items.get(0);
        sceneContext.recordPositions(sceneContext.objectSet.items);

        clampAngle();
    }

    public final void clampAngle() {
        // Resets after a full turn in either direction: with startAngle 0, a targetAngle of -360
        // or 365 goes back to 0, while -359 is kept.
        if (Math.abs(this.targetAngle - this.startAngle) >= 360) {
            this.targetAngle = this.startAngle;
        }
    }

    /**
     * Implementations return the angle actually applied, which can differ from in when snapping or
     * collisions adjust it.
     */
    public abstract float rotateSelection(InnerArray<FurnitureObj> items, float in, Model3D.Orientation activeOrientation, boolean snapAngle, Vector3 center);

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        if (sceneContext.objectSet.items.size > 0) {
            sceneContext.recordPositions(sceneContext.objectSet.items);
        }
        return true;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        if (sceneContext.objectSet.items.size > 0) {
            if (pointer == 0 || pointer == 1) {
                // Determine input
                float in;
                // Vector from the first finger to the second before this event. Only the moved
                // pointer's point is then updated, and the signed angle from the old vector to the
                // new one is doubled, so a 10 degree twist asks for 20.
                Vector2 base = secondTouch.cpy().sub(lastTouch);
                if (pointer == 0) {
                    lastTouch.set(screenX, screenY);
                } else if (pointer == 1) {
                    secondTouch.set(screenX, screenY);
                }
                in = secondTouch.cpy().sub(lastTouch).angle(base);
                in *= 2;
                clampAngle();
                // Get position of center
                Vector3 center = new Vector3();
                sceneContext.getCenter(center);
                // Rotate
                this.targetAngle -= rotateSelection(sceneContext.objectSet.items, in, sceneContext.objectSet.orientation,
                        true, center);
                return true;
            }
        }
        // The event is reported as handled even when the selection is empty or the pointer index
        // is above 1.
        return true;
    }

    @Override
    public void dispose() {

    }
}
