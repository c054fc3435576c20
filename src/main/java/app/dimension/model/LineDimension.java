/*
 * Draws three edges of a reference box, widened on X and Z by a percentage, as lines and records
 * the same edges for getSegments. buildGeometry widens the box temporarily, takes the axis-aligned
 * bounds of its edges, restores the caller's size, then picks one X-direction, one vertical and
 * one Z-direction edge of those bounds according to side. With SIDE the choice follows the
 * camera's angle around the bounds centre, which needs inputHandler to be set. The recorded edges
 * stay fixed until the next build.
 */
package app.dimension.model;

import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;

import app.camera.trackball.CameraTweenAccessor;
import app.collision.obb.OrientedBoundingBox;
import app.math.vector.vec4.Color2;
import app.render.model.shape.Lines3D.Lines3DRequest;
import app.render.overlay.CollisionType;
import app.scene.objects.Edge;
import app.poi.map.MapController;
import d.a.e.a.array.InnerArray;
import math.matrix.Matrix42;

/**
 * A {@link DimensionObj} providing three lines along the edges of the object bounding box, placed
 * according to a {@link LineDimensionSide}.
 */
public final class LineDimension extends DimensionObj {

  /** The available line positions. */
  public enum LineDimensionSide {
    FRONT_LEFT,
    FRONT_RIGHT,
    BACK_LEFT,
    BACK_RIGHT,
    /**
     * Picks the edges at build time from the camera position rather than from a fixed corner.
     */
    SIDE,
  }

  /** The segments provided back to describe the current object. */
  public final InnerArray<Edge> segments = new InnerArray<>(3);

  public final float lineWidth;
  /**
   * Passed unchanged with every line; it does not move the edges stored in segments.
   */
  public final float offset;
  /**
   * Multiplier applied to the box size on X and Z only; Y keeps a factor of 1.
   */
  public final float scaleFactor;

  public LineDimension(
      final BasicObj container,
      final LineDimensionSide side,
      final float offset,
      final float lineWidth,
      final Color2 color,
      final float factor) {
    super(container, color);
    this.offset = offset;
    this.lineWidth = lineWidth;
    setName("LineDimension");
    setPhysicMode(CollisionType.NO_PHYSIC);
    setPhysicalSupport(false);
    setSelectable(false);
    // side is public and mutable and is read only when buildGeometry runs, so a change takes
    // effect on the next build.
    this.side = side;
    // Turns a percentage into a multiplier: factor 10 gives 1.1, factor 0 gives 1.0, factor -100
    // gives 0 and collapses X and Z.
    scaleFactor = (factor / 100.0f) + 1.0f;
  }

  public LineDimensionSide side;

  @Override
  public void buildGeometry(
      final OrientedBoundingBox referenceBounds, final Matrix42 rotationMatrix) {
    Lines3DRequest lines = new Lines3DRequest();
    final SimpleGraphicsObj graphicObject = new SimpleGraphicsObj(LineDimension.this);
    // Emptied so each build leaves exactly the three edges of the chosen case.
    segments.clear();

    clearAll();

    // Scale the bounding box on X and Z by the configured factor.
    final Vector3 originalSize = referenceBounds.size.cpy();
    // Vector3.scl changes referenceBounds.size in place, which is why the original size was copied
    // first; the edges are read only after this set call.
    referenceBounds.set(
        referenceBounds.center,
        referenceBounds.axisX,
        referenceBounds.axisY,
        referenceBounds.axisZ,
        referenceBounds.size.scl(scaleFactor, 1, scaleFactor),
        referenceBounds.offset);

    // Accumulates the axis-aligned extents of every non-null edge endpoint of the widened box; for
    // a rotated box these bounds enclose it rather than match it, and all lines below are drawn on
    // them.
    final BoundingBox bb = new BoundingBox();
    for (final Edge segment : referenceBounds.edges) {
      if (segment != null) {
        bb.ext(segment.first);
        bb.ext(segment.second);
      }
    }
    // Restore the caller's bounds to their original size.
    referenceBounds.set(
        referenceBounds.center,
        referenceBounds.axisX,
        referenceBounds.axisY,
        referenceBounds.axisZ,
        originalSize,
        referenceBounds.offset);
    // Each case adds a line and an equal Edge three times; the vertical edge always runs from
    // min.y to max.y and the two horizontal ones lie at min.y.
    switch (side) {
      // X edge along z = max.z, vertical edge at (min.x, min.z), Z edge along x = min.x.
      case FRONT_LEFT:
        lines.addLine(
            bb.min.x, bb.min.y, bb.max.z, bb.max.x, bb.min.y, bb.max.z, offset, color);
        segments.add(
            new Edge(new Vector3(bb.min.x, bb.min.y, bb.max.z), new Vector3(bb.max.x, bb.min.y, bb.max.z)));
        lines.addLine(
            bb.min.x, bb.min.y, bb.min.z, bb.min.x, bb.max.y, bb.min.z, offset, color);
        segments.add(
            new Edge(new Vector3(bb.min.x, bb.min.y, bb.min.z), new Vector3(bb.min.x, bb.max.y, bb.min.z)));
        lines.addLine(
            bb.min.x, bb.min.y, bb.max.z, bb.min.x, bb.min.y, bb.min.z, offset, color);
        segments.add(
            new Edge(new Vector3(bb.min.x, bb.min.y, bb.max.z), new Vector3(bb.min.x, bb.min.y, bb.min.z)));
        break;
      // FRONT_LEFT mirrored on X: X edge along z = max.z, vertical edge at (max.x, min.z), Z edge
      // along x = max.x.
      case FRONT_RIGHT:
        lines.addLine(
            bb.max.x, bb.min.y, bb.max.z, bb.min.x, bb.min.y, bb.max.z, offset, color);
        segments.add(
            new Edge(new Vector3(bb.max.x, bb.min.y, bb.max.z), new Vector3(bb.min.x, bb.min.y, bb.max.z)));
        lines.addLine(
            bb.max.x, bb.min.y, bb.min.z, bb.max.x, bb.max.y, bb.min.z, offset, color);
        segments.add(
            new Edge(new Vector3(bb.max.x, bb.min.y, bb.min.z), new Vector3(bb.max.x, bb.max.y, bb.min.z)));
        lines.addLine(
            bb.max.x, bb.min.y, bb.max.z, bb.max.x, bb.min.y, bb.min.z, offset, color);
        segments.add(
            new Edge(new Vector3(bb.max.x, bb.min.y, bb.max.z), new Vector3(bb.max.x, bb.min.y, bb.min.z)));
        break;
      // All three edges start at the corner (min.x, min.y, min.z).
      case BACK_LEFT:
        lines.addLine(
            bb.min.x, bb.min.y, bb.min.z, bb.max.x, bb.min.y, bb.min.z, offset, color);
        segments.add(
            new Edge(new Vector3(bb.min.x, bb.min.y, bb.min.z), new Vector3(bb.max.x, bb.min.y, bb.min.z)));
        lines.addLine(
            bb.min.x, bb.min.y, bb.min.z, bb.min.x, bb.max.y, bb.min.z, offset, color);
        segments.add(
            new Edge(new Vector3(bb.min.x, bb.min.y, bb.min.z), new Vector3(bb.min.x, bb.max.y, bb.min.z)));
        lines.addLine(
            bb.min.x, bb.min.y, bb.min.z, bb.min.x, bb.min.y, bb.max.z, offset, color);
        segments.add(
            new Edge(new Vector3(bb.min.x, bb.min.y, bb.min.z), new Vector3(bb.min.x, bb.min.y, bb.max.z)));
        break;
      // All three edges start at the corner (max.x, min.y, min.z).
      case BACK_RIGHT:
        lines.addLine(
            bb.max.x, bb.min.y, bb.min.z, bb.min.x, bb.min.y, bb.min.z, offset, color);
        segments.add(
            new Edge(new Vector3(bb.max.x, bb.min.y, bb.min.z), new Vector3(bb.min.x, bb.min.y, bb.min.z)));
        lines.addLine(
            bb.max.x, bb.min.y, bb.min.z, bb.max.x, bb.max.y, bb.min.z, offset, color);
        segments.add(
            new Edge(new Vector3(bb.max.x, bb.min.y, bb.min.z), new Vector3(bb.max.x, bb.max.y, bb.min.z)));
        lines.addLine(
            bb.max.x, bb.min.y, bb.min.z, bb.max.x, bb.min.y, bb.max.z, offset, color);
        segments.add(
            new Edge(new Vector3(bb.max.x, bb.min.y, bb.min.z), new Vector3(bb.max.x, bb.min.y, bb.max.z)));
        break;
      case SIDE: // Corner chosen from the camera angle around the box centre.
        // cpy keeps the camera position untouched, since sub and nor modify the vector they are
        // called on; the result is the unit direction from the bounds centre to the camera.
        final float cameraAngle =
            CameraTweenAccessor.angleAroundY(
                inputHandler.camera.position.cpy().sub(bb.getCenter(new Vector3())).nor());
        // Ranges are tested in order, above 180, then above 90, else the rest, so exactly 180 and
        // exactly 90 fall to the branch for smaller angles.
        if (cameraAngle > 180.0f) {
          // Between 180 and 270 exclusive, for example 200: X edge along z = min.z, vertical edge
          // at (min.x, max.z), Z edge along x = min.x.
          if (cameraAngle < 270.0f) {
            lines.addLine(
                bb.min.x, bb.min.y, bb.min.z, bb.max.x, bb.min.y, bb.min.z, offset, color);
            segments.add(
                new Edge(new Vector3(bb.min.x, bb.min.y, bb.min.z), new Vector3(bb.max.x, bb.min.y, bb.min.z)));

            lines.addLine(
                bb.min.x, bb.min.y, bb.max.z, bb.min.x, bb.max.y, bb.max.z, offset, color);
            segments.add(
                new Edge(new Vector3(bb.min.x, bb.min.y, bb.max.z), new Vector3(bb.min.x, bb.max.y, bb.max.z)));

            lines.addLine(
                bb.min.x, bb.min.y, bb.min.z, bb.min.x, bb.min.y, bb.max.z, offset, color);
            segments.add(
                new Edge(new Vector3(bb.min.x, bb.min.y, bb.min.z), new Vector3(bb.min.x, bb.min.y, bb.max.z)));
          } else {
            // 270 or more, for example 300: the FRONT_LEFT edges, with the Z edge's endpoints in
            // reverse order.
            lines.addLine(
                bb.min.x, bb.min.y, bb.max.z, bb.max.x, bb.min.y, bb.max.z, offset, color);
            segments.add(
                new Edge(new Vector3(bb.min.x, bb.min.y, bb.max.z), new Vector3(bb.max.x, bb.min.y, bb.max.z)));

            lines.addLine(
                bb.min.x, bb.min.y, bb.min.z, bb.min.x, bb.max.y, bb.min.z, offset, color);
            segments.add(
                new Edge(new Vector3(bb.min.x, bb.min.y, bb.min.z), new Vector3(bb.min.x, bb.max.y, bb.min.z)));
            lines.addLine(
                bb.min.x, bb.min.y, bb.min.z, bb.min.x, bb.min.y, bb.max.z, offset, color);
            segments.add(
                new Edge(new Vector3(bb.min.x, bb.min.y, bb.min.z), new Vector3(bb.min.x, bb.min.y, bb.max.z)));
          }
        } else if (cameraAngle > 90.0f) {
          // Above 90 up to 180, for example 135: X edge along z = min.z, vertical edge at (max.x,
          // max.z), Z edge along x = max.x.
          lines.addLine(
              bb.max.x, bb.min.y, bb.min.z, bb.min.x, bb.min.y, bb.min.z, offset, color);
          segments.add(
              new Edge(new Vector3(bb.max.x, bb.min.y, bb.min.z), new Vector3(bb.min.x, bb.min.y, bb.min.z)));

          lines.addLine(
              bb.max.x, bb.min.y, bb.max.z, bb.max.x, bb.max.y, bb.max.z, offset, color);
          segments.add(
              new Edge(new Vector3(bb.max.x, bb.min.y, bb.max.z), new Vector3(bb.max.x, bb.max.y, bb.max.z)));

          lines.addLine(
              bb.max.x, bb.min.y, bb.min.z, bb.max.x, bb.min.y, bb.max.z, offset, color);
          segments.add(
              new Edge(new Vector3(bb.max.x, bb.min.y, bb.min.z), new Vector3(bb.max.x, bb.min.y, bb.max.z)));
        } else {
          // 90 or less, for example 45: the FRONT_RIGHT edges, with the Z edge's endpoints
          // reversed; a NaN angle also lands here because every comparison with it is false.
          lines.addLine(
              bb.max.x, bb.min.y, bb.max.z, bb.min.x, bb.min.y, bb.max.z, offset, color);
          segments.add(
              new Edge(new Vector3(bb.max.x, bb.min.y, bb.max.z), new Vector3(bb.min.x, bb.min.y, bb.max.z)));

          lines.addLine(
              bb.max.x, bb.min.y, bb.min.z, bb.max.x, bb.max.y, bb.min.z, offset, color);
          segments.add(
              new Edge(new Vector3(bb.max.x, bb.min.y, bb.min.z), new Vector3(bb.max.x, bb.max.y, bb.min.z)));
          lines.addLine(
              bb.max.x, bb.min.y, bb.min.z, bb.max.x, bb.min.y, bb.max.z, offset, color);
          segments.add(
              new Edge(new Vector3(bb.max.x, bb.min.y, bb.min.z), new Vector3(bb.max.x, bb.min.y, bb.max.z)));
        }
        break;
    }
    lines.lineWidth = lineWidth;
    // The request is dispatched with the child graphics object created at the top of this build.
    MapController.dispatchEventById(graphicObject, lines);
  }

  @Override
  public InnerArray<Edge> getSegments(PerspectiveCamera camera) {
    // Returns the edges recorded by the last buildGeometry; the camera argument is not used.
    return segments;
  }
}
