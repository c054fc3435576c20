/*
 * Builds the drawable arrows for an oriented bounding box. buildGeometry stores the box, turns
 * each non-null edge of it into a line-strip request with an arrowhead, and hands those requests
 * to the matching scene component managers. getSegments later asks the stored box to fit its edges
 * into the arrows array for the current camera. buildGeometry has to run before getSegments, since
 * model is only assigned there.
 */
package app.dimension.model;

import d.a.e.a.array.InnerArray;
import app.collision.obb.OrientedBoundingBox;
import app.ecs.core.ComponentManager;
import app.ecs.core.EngineRegistry.ComponentConfig;
import math.matrix.Matrix42;
import app.math.vector.vec4.Color2;
import app.poi.map.MapController;
import app.render.model.shape.LineStrip3D;
import app.render.overlay.CollisionType;
import app.scene.objects.Edge;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;

public final class Arrows extends DimensionObj {

  public OrientedBoundingBox model;
  /**
   * Filled by getSegments; the label classes read entries 0 to 2 of this array.
   */
  public final InnerArray<Edge> arrows = new InnerArray<>(3);

  public Arrows(final BasicObj model, final Color2 color) {
    super(model, color);
    setPhysicalSupport(false);
    setPhysicMode(CollisionType.NO_PHYSIC);
    setSelectable(false);
  }

  @Override
  public InnerArray<Edge> getSegments(final PerspectiveCamera camera) {
    this.model.fitEdges(this.arrows, camera);
    return this.arrows;
  }

  @Override
  public void buildGeometry(final OrientedBoundingBox model, final Matrix42 projection) {
    this.model = model;
    final InnerArray<ComponentConfig> results = new InnerArray<>(16);
    clearAll();
    final float arrowHeadLength = 10f;
    final float lineWidth = 30F;
    for (final Edge side : model.edges) {
      if (side == null) continue;
      results.add(
          new LineStrip3D.LineStrip3DRequest(
              side.first.x,
              side.first.y,
              side.first.z,
              side.second.x,
              side.second.y,
              side.second.z,
              arrowHeadLength,
              lineWidth,
              this.color,
              3f));
    }
    final SimpleGraphicsObj graphics = new SimpleGraphicsObj(this);
    // Hand each request to the scene component whose kind matches it
    for (final ComponentManager container : MapController.getInstance().sceneContext.engines) {
      // A request whose priority matches no manager's size is dropped, and one that matches
      // several managers is added to each of them.
      for (final ComponentConfig data : results)
        if (container.size() == ComponentConfig.getPriority(data))
          container.addComponent(data, graphics);
    }
  }
}
