/*
 * Graph link that also records a direction. Its text form prints the left end, an arrow and the
 * right end: -> for LEFT2RIGHT, otherwise <-.
 */
package app.placement.graph;

@SuppressWarnings("unused")
public class DirectedEdge<L extends Vertex, R extends Vertex, T> extends Link<L, R, T> {
  public DirectedEdge(L left, R right, Direction type) {
    this.left = left;
    this.right = right;
    this.direction = type;
  }

  @Override
  public String toString() {
    return "Edge : [".concat(
      this.left.toString()
    ).concat(
      this.direction == Direction.LEFT2RIGHT
      ? " -> " : " <- "
    ).concat(this.right.toString()).concat("]\n");
  }

  /**
   * A null direction prints as <-.
   */
  public Direction direction;
  public enum Direction {
    LEFT2RIGHT,
    RIGHT2LEFT,
  }
}
