package app.dimension.model;

import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Vector3;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;

import d.a.e.a.array.InnerArray;
import app.collision.obb.OrientedBoundingBox;
import app.math.vector.vec4.Color2;
import app.math.vector.vec4.Colors;
import app.render.model.shape.Lines3D.Lines3DRequest;
import app.render.overlay.CollisionType;
import app.render.shape.primitive.ColorQuad3D.ColorQuad3DConfig;
import app.render.shape.primitive.Sphere3D.Sphere3DConfig;
import app.scene.objects.Edge;
import app.poi.map.MapController;
import math.matrix.Matrix42;

/**
 * A {@link DimensionObj} that returns 3 segments / lines organized in the 3 primary axis that passes by the same point.
 */
public final class PrettyLineDimension extends DimensionObj {

  /* TMP values. */
  public static final Vector3 tmpStart = new Vector3();
  /**
   * Shared static scratch vectors, so addSegment is not reentrant across threads. The returned
   * Edge holds copies of them.
   */
  public static final Vector3 tmpEnd = new Vector3();

  /**
   * The segments provided back to describe the current object.
   */
  public final InnerArray<Edge> segments = new InnerArray<>(3);

  /**
   * Corner of the box from which the axis lines start.
   */
  public PrettyLineOrientation orientation = PrettyLineOrientation.FRONT_RIGHT;

  public PrettyLineDimension(final BasicObj container, final Color2 color) {
    super(container, color);
    setName("PrettyLineDimension");
    setPhysicMode(CollisionType.NO_PHYSIC);
    setPhysicalSupport(false);
    setSelectable(false);
  }

  /**
   * Add a new line from start along direction with the given length, and return it as an edge.
   */
  public final Edge addSegment(
    final Vector3 start,
    final Vector3 direction,
    float length,
    final Color2 color,
    final Lines3DRequest lines) {
    tmpStart.set(start);
    // The end point is start + direction * length, with length in world units only when direction
    // is unit length.
    tmpEnd.set(tmpStart).add(direction.x * length, direction.y * length, direction.z * length);

    lines.addLine(tmpStart.x, tmpStart.y, tmpStart.z, tmpEnd.x, tmpEnd.y, tmpEnd.z, color);
    return new Edge(tmpStart.cpy(), tmpEnd.cpy());
  }

  /**
   * Add a new sphere marker at the given position.
   */
  public final void addArrow(final Vector3 end, final Color2 color, final float arrowRadius) {
    Sphere3DConfig arrowConfig = new Sphere3DConfig(arrowRadius, color);
    SimpleGraphicsObj arrowObj = new SimpleGraphicsObj(PrettyLineDimension.this);
    MapController.dispatchEventById(arrowObj, arrowConfig);
    arrowObj.setPosition(end.x, end.y, end.z, false);
  }

  @Override
  public void buildGeometry(
      final OrientedBoundingBox referenceBounds, final Matrix42 rotationMatrix) {
    clearAll();

    // Full box size, and the box centre projected onto the ground.
    final Vector3 bottomSize = referenceBounds.getSize();
    final Vector3 bottomCenter = new Vector3().set(referenceBounds.center);
    bottomCenter.y = 0.0f;
    // A local copy, so the orientation stays the same for the whole build even if the field
    // changes.
    PrettyLineOrientation orientation = this.orientation;
    final Vector3 axisX = referenceBounds.getAxisX();
    final Vector3 axisY = referenceBounds.getAxisY();
    final Vector3 axisZ = referenceBounds.getAxisZ();

    // Make all axis point along the positive world axis.
    axisX.scl(axisX.dot(Vector3.X) < 0 ? -1 : 1);
    axisY.scl(axisY.dot(Vector3.Y) < 0 ? -1 : 1);
    axisZ.scl(axisZ.dot(Vector3.Z) < 0 ? -1 : 1);

    // Corner of the box the axis lines start from.
    final Vector3 size = referenceBounds.getSize().scl(0.5f);
    final Lines3DRequest lines = new Lines3DRequest();
    // Example: for FRONT_RIGHT with centre (0,5,0), identity axes and size (2,10,4), the corner is
    // (1,0,2).
    final Vector3 referencePoint = new Vector3().set(referenceBounds.center);

    // Adjust orientation
    switch (orientation) {
      case FRONT_LEFT:
        axisZ.scl(-1.0f);
        break;
      case FRONT_RIGHT:
        axisZ.scl(-1.0f);
        axisX.scl(-1.0f);
        break;
      case BACK_RIGHT:
        axisX.scl(-1.0f);
        break;

      default:
        break;
    }

    // Move to the corner opposite the adjusted axis directions, so the lines run along the edges.
    referencePoint
        .sub(axisX.cpy().scl(size.x))
        .sub(axisY.cpy().scl(size.y))
        .sub(axisZ.cpy().scl(size.z));

    // Compute axis position
    segments.clear();

    final Color2 axisXColor = new Color2(0.f, 0f, 0f, 1.f);
    segments.add(addSegment(referencePoint, axisX, bottomSize.x, axisXColor, lines));

    final Color2 axisYColor = new Color2(0.4f, 0.4f, 0.4f, 1.f);
    segments.add(addSegment(referencePoint, axisY, bottomSize.y, axisYColor, lines));

    final Color2 axisZColor = new Color2(0.3f, 0.3f, 0.3f, 1.f);
    segments.add(addSegment(referencePoint, axisZ, bottomSize.z, axisZColor, lines));

    // Draw line request.
    lines.lineWidth = 3.f;
    final SimpleGraphicsObj linesObj = new SimpleGraphicsObj(PrettyLineDimension.this);
    MapController.dispatchEventById(linesObj, lines);

    addArrow(referencePoint, Colors.TRANSPARENT_BLUE, 20);
    // setLength changes the axis vectors themselves, which is fine here because the segments were
    // already built from them.
    addArrow(referencePoint.cpy().add(axisX.setLength(bottomSize.x)), axisXColor, 10);
    addArrow(referencePoint.cpy().add(axisY.setLength(bottomSize.y)), axisYColor, 10);
    addArrow(referencePoint.cpy().add(axisZ.setLength(bottomSize.z)), axisZColor, 10);

    // Draw a faded quad on the ground under the box.
    final Matrix42 quad = rotationMatrix.copy();
    quad.values[12] = referenceBounds.center.x;
    quad.values[13] = 0;
    quad.values[14] = referenceBounds.center.z;
    final SimpleGraphicsObj quadObj = new SimpleGraphicsObj(PrettyLineDimension.this);
    final Color2 quadColor = Colors.WHITE.copy();
    // Each white channel is scaled by 0.2. Any meaning beyond that depends on the argument order
    // setValues expects.
    quadColor.setValues(
        quadColor.alpha * 0.2f,
        quadColor.red * 0.2f,
        quadColor.green * 0.2f,
        quadColor.blue * 0.2f);
    final ColorQuad3DConfig quadConfig =
        new ColorQuad3DConfig(
            bottomSize.x,
            bottomSize.z,
            quad,
            quadColor);
    MapController.dispatchEventById(quadObj, quadConfig);
  }

  @Override
  public InnerArray<Edge> getSegments(PerspectiveCamera camera) {
    return segments;
  }

  public enum PrettyLineOrientation {
    FRONT_LEFT,
    FRONT_RIGHT,
    BACK_LEFT,
    BACK_RIGHT,
    ;
  }
}
