/*
 * Base pair of endpoints plus a payload. Two links are equal only when they have the same runtime
 * class and the very same endpoint objects, compared by identity.
 */
package app.placement.graph;

/**
 * Connect both ends to allow traversal.
 */
@SuppressWarnings("unused")
public abstract class Link<L extends Vertex, R extends Vertex, T> {
  public L left;
  public R right;
  public T data;

  @Override
  public boolean equals(Object obj) {
    // The payload is ignored here, and a link never equals its reversed form.
    if (obj != null && obj.getClass() == this.getClass()) {
      Link<?, ?, ?> edge = (Link<?, ?, ?>) obj;
      return edge.right == this.right && edge.left == this.left;
    }
    return false;
  }

  @Override
  public String toString() {
    return "edge : [" + this.left.toString() + "; " + this.right.toString() + "]\n";
  }
}
