/*
 * Base for overlay objects that draw line geometry over another object without taking part in
 * collision or selection. A subclass turns a reference oriented bounding box into lines in
 * buildGeometry and reports the edges it used through getSegments. SimpleGraphicsObj is the
 * non-physical, non-selectable child that carries the drawn shapes.
 */
package app.dimension.model;

import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.ComposedObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj;

import app.camera.trackball.CameraInputHandler;
import app.collision.obb.ConvexHull;
import app.collision.obb.OrientedBoundingBox;
import app.math.vector.vec4.Color2;
import app.render.overlay.CollisionType;
import app.scene.objects.Edge;
import app.render.scene2.SceneComponent;
import app.ecs.core.Component;
import d.a.e.a.array.InnerArray;
import math.matrix.Matrix42;

import java.util.Iterator;

/**
 * L'objet s'occupant de faire l'affichage on dessinent des OVERLAY sur les autres objets.
 */
public abstract class DimensionObj extends ComposedObj {

  /** Color use for the current object segments. */
  public final Color2 color = new Color2();
  /**
   * Not set here; LineDimension reads its camera when its side is SIDE, so it must be assigned
   * before that build.
   */
  public CameraInputHandler inputHandler;

  public DimensionObj(final BasicObj container, final Color2 color) {
    super(container);
    // The final color field is filled in place from the argument rather than reassigned.
    this.color.copyFrom(color);
  }

  /**
   * Each bounds and hull query returns a newly constructed object, whatever geometry has been
   * built.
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
  public OrientedBoundingBox getWorldBoundingBox(Matrix4 matrix4, Vector3 offset) {
    return new OrientedBoundingBox();
  }

  @Override
  public ConvexHull getWorldHull() {
    return new ConvexHull();
  }

  public abstract void buildGeometry(OrientedBoundingBox referenceBounds, Matrix42 rotationMatrix);

  public abstract InnerArray<Edge> getSegments(PerspectiveCamera camera);

  public static final class SimpleGraphicsObj extends SimpleObj {

    public SimpleGraphicsObj(BasicObj obj) {
      super(obj);
      setName("DimensionSimpleGraphicsObject");
      setPhysicMode(CollisionType.NO_PHYSIC);
      setPhysicalSupport(false);
      setSelectable(false);
    }

    @Override
    public void addNewComponent(Component component) {
      super.addNewComponent(component);

      // Runs after the superclass has added the component, so the loop also reaches any
      // representation that call created, and switches the shader config off on each.
      for (Iterator<SceneComponent> iterator = modelRepresentations.newIterator();
          iterator.hasNext(); ) {
        iterator.next().getShaderConfig().enabled = false;
      }
    }
  }
}
