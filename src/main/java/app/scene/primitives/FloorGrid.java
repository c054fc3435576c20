/*
 * Creates a non-physical, non-selectable floor helper in one of two forms: a textured square quad
 * placed as a floor or a wall, or a grid of lines with its two central axes drawn in green. Each
 * form is sent to the renderer through MapController.dispatchEventById. The textured form unloads
 * its texture when removed.
 */
package app.scene.primitives;

import app.ecs.core.EngineRegistry;
import app.math.vector.vec3.Vector32;
import app.math.vector.vec4.Color2;
import app.poi.map.MapController;
import app.render.model.shape.Lines3D;
import app.render.overlay.CollisionType;
import app.render.shape.primitive.Quad3D;
import scene.texture.Texture2;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;

public class FloorGrid extends SimpleObj {
  public static final Color2 WHITE = new Color2(1.F, 1.F, 1.F, 1.F);
  public static final Color2 GREEN = new Color2(0.223F, 0.905F, 0.094F, 1.F);
  private boolean textureLoaded;

  public FloorGrid(
      BasicObj parent, float length, Model3D.Orientation orientation, Vector32 origin) {
    super(parent);
    setName("FloorGrid");

    Vector32 normal = new Vector32(0.0F);
    boolean isUnderTheObjects;

    switch (orientation) {
      case floor:
        // Tested before origin.y is overwritten below; the passed origin itself is modified.
        isUnderTheObjects = origin.y < -1.0F;
        normal.copyFrom(Vector32.UNIT_Y);
        origin.y = 0.5F * -1.0F;
        break;
      case wall:
        normal.copyFrom(Vector32.UNIT_Z);
        origin.z = origin.z + 1.0F;
        isUnderTheObjects = false;
        break;
      case floor_and_wall:
        isUnderTheObjects = origin.y < -1.0F;
        normal.copyFrom(Vector32.UNIT_Y);
        origin.y = 0.5F * -1.0F;
        break;
      default:
        // In this case normal stays the zero vector and origin is left unchanged.
        EngineRegistry.logger.logError("[FloorGrid] : Error, orientation not recognized");
        isUnderTheObjects = false;
    }

    MapController.getRenderContext().load("3d/textures/grille.png", Texture2.class);
    textureLoaded = true;
    // finishLoading blocks until the texture is loaded, so the get call below returns it.
    MapController.getRenderContext().finishLoading();
    MapController.dispatchEventById(
        this,
        new Quad3D.Quad3DConfig(
            25_000,
            25_000,
            normal,
            (Texture2) MapController.getRenderContext().get("3d/textures/grille.png"),
            origin.copy(),
            length,
            isUnderTheObjects));

    setPhysicMode(CollisionType.NO_PHYSIC);
    setPhysicalSupport(false);
    setSelectable(false);
  }

  @Override
  public void remove() {
    super.remove();
    // Only the textured constructor sets this flag, so removing a line grid leaves the texture
    // alone.
    if (textureLoaded) {
      MapController.getRenderContext().unload("3d/textures/grille.png");
    }
  }

  public FloorGrid(final BasicObj parent, final float size, final int gridIntervals, final Color2 color) {
    super(parent);

    final Vector32 scratchStart = new Vector32(0.0F), scratchEnd = new Vector32(0.0F);

    Lines3D.Lines3DRequest request = new Lines3D.Lines3DRequest();

    float gridLimit = size / 2f;

    // An odd count is raised to the next even one so the middle index is a whole number, e.g. 5
    // intervals give 6.
    int horizontalLines = (gridIntervals % 2 == 0) ? gridIntervals : gridIntervals + 1;
    int verticalLines = horizontalLines;

    // Add horizontal lines to mesh
    for (int i = 0; i < horizontalLines + 1; i++) {
      // The middle line is skipped because the green axis is drawn there afterwards.
      if (i == horizontalLines / 2) continue;
      // Spacing is size / lines: size 10 with 4 lines gives gridLimit 5 and positions -5, -2.5,
      // 2.5, 5, with 0 skipped; this value is used as the z coordinate.
      float x = -gridLimit + gridLimit / ((float) horizontalLines / 2) * i;
      scratchStart.setValues(-gridLimit, 0, x);
      scratchEnd.setValues(gridLimit, 0, x);
      request.addLine(scratchStart, scratchEnd, color);
    }

    // Add vertical Lines to mesh
    for (int i = 0; i < verticalLines + 1; i++) {
      if (i == verticalLines / 2) continue;
      float x = -gridLimit + gridLimit / ((float) verticalLines / 2) * i;
      scratchStart.setValues(x, 0, gridLimit);
      scratchEnd.setValues(x, 0, -gridLimit);
      request.addLine(scratchStart, scratchEnd, color);
    }

    request.lineWidth = 5.0F;
    MapController.dispatchEventById(this, request);

    // The same request is reused, so it is emptied before the two axis lines are added and
    // dispatched as a second request.
    request.lines.clear();
    request.labels.clear();

    // Mark the X and Z axes
    scratchStart.setValues(-gridLimit, 0, 0);
    scratchEnd.setValues(gridLimit, 0, 0);
    request.addLine(new Vector32(scratchStart), new Vector32(scratchEnd), GREEN);

    scratchStart.setValues(0, 0, gridLimit);
    scratchEnd.setValues(0, 0, -gridLimit);
    request.addLine(new Vector32(scratchStart), new Vector32(scratchEnd), GREEN);

    request.lineWidth = 5.0F;
    MapController.dispatchEventById(this, request);

    setPhysicalSupport(false);
    setPhysicMode(CollisionType.NO_PHYSIC);
    setSelectable(false);
  }
}
