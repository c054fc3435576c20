/*
 * Graph vertex holding a furniture group; propagate moves that group through the drag tool, then
 * passes the same move to neighbours that lie along the drag direction.
 */
package app.placement.graph;

import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;

import app.editor.tools.BaseDragTool;
import app.scene.objects.FurnitureObj;

import d.a.e.a.array.InnerArray;

/**
 * Furniture graph vertex.
 */
@SuppressWarnings({ "unused" })
public class FurnitureNode extends Vertex<InnerArray<FurnitureObj>, NodeEdge> {
  public FurnitureNode() {
    super();
    this.edges = new Array<>();
    new Array<>();
  }


  // Moves this node's furniture, then recurses along every edge whose data vector, seen from this
  // node, points along dir. Visited flags are not checked, so a cycle of such edges would recurse
  // without end.
  public void propagate(
      Vector3 delta,
      boolean grow,
      Vector3 dir,
      BaseDragTool tool
  ) {
    tool.moveAll(this.value, delta, grow);

    for (NodeEdge edge : edges) {
      // Edges without a data vector are skipped. For example, with dir (1,0,0) and an edge vector
      // (2,0,0), the dot product at the left node is 2, so the right node moves. At the right node
      // the negated vector gives -2, so the move does not come back. A dot product of exactly 0
      // stops propagation.
      if (edge.data != null) {
        // Seen from the right end, the edge vector is negated before the dot product, so the test
        // always uses the direction away from this node.
        if (edge.right == this && edge.data.cpy().scl(-1).dot(dir) > 0) {
          edge.left.propagate(delta, grow, dir, tool);
        } else if (edge.right != this && edge.data.dot(dir) > 0) {
          edge.right.propagate(delta, grow, dir, tool);
        }
      }
    }
  }

  @Override
  public String toString() {
    return "Node : " + this.value.toString();
  }
}
