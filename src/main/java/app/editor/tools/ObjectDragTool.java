/*
 * Moves the selected furniture by screen drags. touchDown stores the pointer position. Each
 * touchDragged turns the pointer's movement into a world translation along an axis set by the
 * selection's orientation, scaled by camera distance. The subclass applies it per item through
 * applyDrag, and snapGroup then runs for each item. touchUp records the new positions. The tool
 * has no physics and stays hidden until activated.
 */
package app.editor.tools;

import app.collision.obb.OrientedBoundingBox;
import app.layout.arranger.ObjectArranger;
import app.render.overlay.CollisionType;
import app.scene.objects.FurnitureObj;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;

public abstract class ObjectDragTool
    extends BaseTool {

  /**
   * Holds the last pointer position, not an offset: each drag measures from it and then resets it.
   */
  public final Vector2 dragOffset = new Vector2();

  public boolean dragging = false;

  public ObjectDragTool(BasicObj toolProxy,
                 ObjectArranger arranger, Camera camera) {
    super(toolProxy, arranger, camera);
    // The tool itself is non-physical and hidden; activate shows it.
    this.setPhysicalSupport(false);
    this.setPhysicMode(CollisionType.NO_PHYSIC);
    this.hide();
  }

  @Override
  public void dispose() {
  }

  @Override
  public boolean touchDown(final int x, final int y, int pointer, int button) {
    // Returns false only when there is no item collection, so the press is not consumed; an empty
    // collection still consumes it.
    if (this.sceneContext.objectSet.items != null) {
      this.dragOffset.set(x, y);
      return true;
    } else {
      return false;
    }
  }

  @Override
  public boolean touchDragged(int screenX, int screenY, int pointer) {
    if (!this.sceneContext.objectSet.items.isEmpty()) {
      final Vector3 translation;
      final float x = screenX;
      final float y = screenY;
      final Vector2 pt2D = new Vector2(x, y);
      // Vector2.sub works in place, so drag and pt2D are the same vector.
      final Vector2 drag = pt2D.sub(this.dragOffset);
      final Vector3 center = new Vector3();
      this.sceneContext.getCenter(center);
      // Far selections move more per pixel: a center 3000 units from the camera gives a factor of
      // 2, so a 10-pixel drag moves 20 units.
      final float distanceToCamera = center.dst(this.camera.position) / 1500f;

      switch (this.sceneContext.objectSet.orientation) {

        case floor:
          // Screen y grows downward, so it is negated: dragging up by 10 pixels gives +10 along
          // world Y before scaling.
          translation = Vector3.Y.cpy().scl(-drag.y);
          break;

        case wall: {
          Vector3 camVec = this.camera.direction.cpy().nor();
          // The sign of the view direction's X component decides the Z direction, so the same
          // horizontal drag moves the wall item either way depending on which side the camera
          // faces.
          float lookZ = camVec.dot(Vector3.X.cpy());
          if (lookZ < 0) {
            translation = Vector3.Z.cpy().scl(-drag.x);
          } else {
            translation = Vector3.Z.cpy().scl(drag.x);
          }
          break;
        }

        default:
          // Other orientations get a zero translation, but applyDrag, snapGroup, the grid update
          // and the offset reset still run.
          translation = Vector3.Zero.cpy();
          break;
      }
      translation.scl(distanceToCamera);

      final Vector3 current = new Vector3();
      final Vector3 group = new Vector3();
      for (int i = 0; i < this.sceneContext.objectSet.items.size; i++) {
        final FurnitureObj furniture = this.sceneContext.objectSet.items.get(i);
        current.set(furniture.getPosition());
        // group is the item's position plus this drag's translation, taken before applyDrag runs;
        // snapGroup receives it with the item's index.
        group.set(current).add(translation);
        this.applyDrag(furniture, translation, furniture.orientation, furniture.getPhysicMode());

        this.snapGroup(i, group, furniture, translation, current);
      }

      this.updateGridFor(this.sceneContext.selectionBox);
      // Resetting the base makes the next event's drag a delta from this one, not from the press.
      this.dragOffset.set(x, y);

      return true;

    } else {
      return false;
    }
  }

  public abstract void applyDrag(BasicObj obj, Vector3 translation,
                          Model3D.Orientation orientation, CollisionType physics);

  @Override
  public boolean touchUp(int screenX, int screenY, int pointer, int button) {
    if (!this.sceneContext.objectSet.items.isEmpty()) {
      // Positions are recorded once, at release, not on every drag step.
      this.sceneContext.recordPositions(this.sceneContext.objectSet.items);
      return true;
    } else {
      return false;
    }
  }

  @Override
  public OrientedBoundingBox getWorldBoundingBox(final Matrix4 world, final Vector3 translation) {
    // Ignores the given transform and returns the object's own bounding box
    return this.getWorldBoundingBox();
  }

  @Override
  public void activate() {
    // Showing the tool and refreshing the grid go together; deactivate hides both again.
    show();
    this.refreshGrid();
  }

  @Override
  public void deactivate() {
    hide();
    this.grid.hide();
  }

  @Override
  public void end() {

  }
}
