package app.scene.labels;

import d.a.e.a.array.InnerArray;
import app.collision.obb.ConvexHull;
import app.collision.obb.OrientedBoundingBox;
import app.scene.objects.Edge;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.ComposedObj;

/** A 3D object that shows three text labels and takes no space in the scene. */
public abstract class LabelledObj extends ComposedObj {

  /**
   * Last value given to setLabelScale; subclasses store it there.
   */
  public float scale;

  /**
   * Opacity of the labels, tweened when the dimension overlay fades in or out.
   */
  public float alpha = 1f;

  public LabelledObj(final BasicObj parent) {
    super(parent);
  }

  public void setAlpha(final float alpha) {
    this.alpha = alpha;
  }

  /**
   * The bounds and hulls are new and empty on every call, so labels never take part in collision
   * or fitting.
   */
  @Override
  public OrientedBoundingBox getObjectBoundingBox() {
    return new OrientedBoundingBox();
  }

  @Override
  public ConvexHull getObjectHull() {
    return new ConvexHull();
  }

  @Override
  public OrientedBoundingBox getWorldBoundingBox(
      final Matrix4 projection, final Vector3 temporary) {
    return new OrientedBoundingBox();
  }

  @Override
  public ConvexHull getWorldHull() {
    return new ConvexHull();
  }

  /**
   * Scale the labels to make them bigger or smaller.
   *
   * @param scale New scale
   */
  public abstract void setLabelScale(float scale);

  /**
   * Place the labels on screen.
   *
   * @param cam Current 3D camera used in the scene
   * @param boundingBox Edges of the object to follow
   * @param anchor World point of the followed object
   */
  public abstract void updateLabels(
      PerspectiveCamera cam, InnerArray<Edge> boundingBox, Vector3 anchor);

  /**
   * Display the texts as they are, each followed by the unit.
   *
   * @param width Text of the first label
   * @param height Text of the second label
   * @param length Text of the third label
   * @param unit Unit appended to each text, for example "cm".
   */
  public abstract void setTexts(String width, String height, String length, String unit);
}
