/*
 * Render visitor that sorts visited points into two lists: info points go to nodes and config
 * points go to edges, and nulls are dropped. Every other visited type, including base points and
 * furniture, is ignored. The lists are created once and never cleared here, so reusing a collector
 * keeps adding to them.
 */
package app.placement.search;

import com.badlogic.gdx.utils.Array;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.ComposedObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj;

import app.render.overlay.RenderVisitor;
import app.scene.objects.BasePoint;
import app.scene.objects.ConfigPoint;
import app.scene.objects.FurnitureObj;
import app.scene.objects.InfoPoint;

/**
 * Collect render items into their respective edge/node data structures.
 */
@SuppressWarnings("EmptyMethod")
public class Collector implements RenderVisitor {
  public final Array<BasePoint> nodes;
  public final Array<BasePoint> edges;

  public Collector() {
    nodes = new Array<>();
    edges = new Array<>();
  }

  @Override
  public void visit(InfoPoint n) {
    if (n != null) {
      nodes.add(n);
    }
  }

  @Override
  public void visit(ConfigPoint e) {
    if (e != null) {
      edges.add(e);
    }
  }

  @Override
  public void visit(BasePoint basePoint) {

  }

  @Override
  public void visit(FurnitureObj furnitureObj) {

  }

  @Override
  public void visit(BasicObj basicObj) {

  }

  @Override
  public void visit(ComposedObj composedObj) {

  }

  @Override
  public void visit(SimpleObj simpleObj) {

  }
}
