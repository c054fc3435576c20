/*
 * Holds the state of one graph walk. Vertex.visit reads the mode and target and writes gathered
 * objects, the found flag, depth or parent node into these fields. search runs a GETTER walk from
 * a root to find the node holding the target and, when one is found, has that node propagate the
 * move data. Its RenderVisitor methods do nothing.
 */
package app.placement.search;

import com.badlogic.gdx.math.Vector3;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.ComposedObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj;

import app.editor.tools.DirectDrag;
import app.placement.graph.FurnitureNode;
import app.render.overlay.RenderVisitor;
import app.scene.objects.BasePoint;
import app.scene.objects.ConfigPoint;
import app.scene.objects.FurnitureObj;
import app.scene.objects.InfoPoint;

import d.a.e.a.array.InnerArray;

@SuppressWarnings({ "EmptyMethod", "ConstantConditions" })
public class PlacementSearch implements RenderVisitor {
  public final InnerArray<FurnitureObj> visitedNodes;
  public FurnitureObj target;
  public boolean found;
  public int depth;
  public FurnitureNode parent;
  public SearchMode state;
  public PlacementSearch() {
    visitedNodes = new InnerArray<>(16);
  }

  // The parent is cleared here, so a search that finds nothing does not keep the node from an
  // earlier search.
  public void reset() {
    this.visitedNodes.clear();
    this.found = false;
    this.depth = 0;
    this.parent = null;
  }

  public void search(
    Vector3   regionMin,
    FurnitureObj target,
    FurnitureNode     root,
    boolean   systemActivated,
    Vector3   toMove,
    DirectDrag toolExt
  ) {
    // Results of any earlier walk are dropped first.
    this.reset();

    this.state = SearchMode.GETTER;

    this.target = target;
    // Flags left by an earlier walk must be cleared, or visit would not enter those nodes again.
    root.clearVisited();
    root.visit(this);

    // When no node holds the target, nothing is propagated and the search ends without error.
    if (this.parent != null) {
      this.parent.propagate(
        regionMin,
        systemActivated,
        toMove,
        toolExt
      );
    }
  }

  @Override
  public void visit(InfoPoint infoPoint) {

  }

  @Override
  public void visit(ConfigPoint configPoint) {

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

  // Selects what Vertex.visit does at each node. The state must be set before a walk, since
  // switching on a null mode throws.
  public enum SearchMode {
    CONTAIN,
    DEGREE,
    GETTER,
    GATHER,
  }
}
