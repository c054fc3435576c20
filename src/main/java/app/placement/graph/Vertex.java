/*
 * Graph node holding a value, its edges and a visited flag. visit walks depth-first and acts on a
 * PlacementSearch according to its mode before recursing into unvisited neighbours. clearVisited
 * must run before a new walk, because visit does not enter marked nodes.
 */
package app.placement.graph;

import com.badlogic.gdx.utils.Array;

import app.placement.search.PlacementSearch;
import app.scene.objects.FurnitureObj;

/**
 * A vertex graph node that can be visited for search.
 * Keeps track of visited nodes.
 */
@SuppressWarnings("WeakerAccess")
public abstract class Vertex<T, E extends Link> {
  public T value;
  public Array<E> edges;
  public boolean visited;

  /**
   * Recursion goes only through neighbours still marked, so it resets just what an earlier walk
   * reached and stops on cycles.
   */
  public void clearVisited() {
    this.visited = false;
    for (E edge : this.edges) {
      Vertex<?, ?> n;
      n = edge.right;
      if (n.visited) {
        n.clearVisited();
      }
      n = edge.left;
      if (n.visited) {
        n.clearVisited();
      }
    }
  }

  public void visit(PlacementSearch s) {
    // GATHER adds the node's objects. DEGREE records the target's node edge count as depth.
    // CONTAIN sets found once. GETTER stores the node holding the target, and a later match
    // overwrites an earlier one.
    switch (s.state) {
      case GATHER:
        if (this instanceof FurnitureNode) {
          FurnitureNode node = (FurnitureNode) this;
          s.visitedNodes.addAll(node.value);
        } else {
          // Any non-FurnitureNode vertex fails at the cast to FurnitureNode here.
          s.visitedNodes.add((FurnitureObj) (Object) ((FurnitureNode) this).value);
        }
        break;
      case DEGREE:
        {
          FurnitureNode n = (FurnitureNode) this;
          if ((Object) n.value == s.target || this instanceof FurnitureNode && n.value.contains(s.target)) {
            s.depth = this.edges.size;
          }
        }
        break;
      case CONTAIN:
        if (!s.found) {
          FurnitureNode n = (FurnitureNode) this;
          if ((Object) n.value == s.target || this instanceof FurnitureNode && n.value.contains(s.target)) {
            s.found = true;
          }
        }
        break;
      case GETTER:
        {
          FurnitureNode n = (FurnitureNode) this;
          if ((Object) n.value == s.target || this instanceof FurnitureNode && n.value.contains(s.target)) {
            s.parent = n;
          }
        }
        break;
      default:
    }
    // Marking before recursing stops edges that lead back here, and cycles, from being followed
    // again.
    this.visited = true;
    for (E edge : this.edges) {
      // The right end is followed when it is another unvisited node; otherwise the left end is
      // tried under the same test. Edges are thus walked either way whatever their direction, and
      // null edges are skipped.
      if (edge == null
          || edge.right == this
          || edge.right.visited
      ) {
        if (edge != null
          && edge.left != this
          && !edge.left.visited
        ) {
          edge.left.visit(s);
        }
      } else {
        edge.right.visit(s);
      }
    }
  }
}
