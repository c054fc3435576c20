/*
 * Draws every non-null edge of a reference oriented box as a line of width 3 in the object's
 * color, passing offset with each line, and reports that box's edges fitted to a camera.
 * buildGeometry must run before getSegments, since getSegments reads the bounds that buildGeometry
 * stores.
 */
package app.dimension.model;

import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;

import d.a.e.a.array.InnerArray;
import app.collision.obb.OrientedBoundingBox;
import app.math.vector.vec4.Color2;
import app.render.model.shape.Lines3D.Lines3DRequest;
import app.render.overlay.CollisionType;
import app.scene.objects.Edge;
import app.poi.map.MapController;
import math.matrix.Matrix42;

public final class LineBox extends DimensionObj {

  public final float offset;
  /** The segments provided back to describe the current object. */
  public final InnerArray<Edge> segments = new InnerArray<>(3);

  public OrientedBoundingBox bounds;

  public LineBox(BasicObj container, float offset, Color2 color) {
    super(container, color);
    this.offset = offset;
    setName("LineBox");
    setPhysicMode(CollisionType.NO_PHYSIC);
    setPhysicalSupport(false);
    setSelectable(false);
  }

  @Override
  public void buildGeometry(OrientedBoundingBox referenceBounds, Matrix42 rotationMatrix) {
    // Keeps the caller's box itself, so later changes to it show up in getSegments.
    bounds = referenceBounds;
    final Lines3DRequest lines = new Lines3DRequest();
    final SimpleGraphicsObj graphicObject = new SimpleGraphicsObj(LineBox.this);
    clearAll();
    for (final Edge segment : referenceBounds.edges) {
      if (segment != null) {
        lines.addLine(
            segment.first.x,
            segment.first.y,
            segment.first.z,
            segment.second.x,
            segment.second.y,
            segment.second.z,
            offset,
            color);
      }
    }
    lines.lineWidth = 3f;
    MapController.dispatchEventById(graphicObject, lines);
  }

  @Override
  public InnerArray<Edge> getSegments(PerspectiveCamera camera) {
    // Refills the same segments array on each call, so a caller holding the returned array sees it
    // change on the next call.
    bounds.fitEdges(segments, camera);
    return segments;
  }
}
