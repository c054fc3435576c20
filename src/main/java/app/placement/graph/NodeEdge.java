/*
 * Directed edge between two furniture nodes whose payload is a 3D vector.
 */
package app.placement.graph;

import com.badlogic.gdx.math.Vector3;

/**
 * Link between graph nodes.
 */
@SuppressWarnings("unused")
public class NodeEdge extends DirectedEdge<FurnitureNode, FurnitureNode, Vector3> {
  public NodeEdge(FurnitureNode left, FurnitureNode right, Direction type) {
    super(left, right, type);
  }
}
