/*
 * Half-edges form each face's loop through next, while opposite, set by buildHull, links each one
 * to its twin on the adjacent face.
 */
package app.collision.shape;

/**
 * One directed edge of a hull face: the vertex it points to, the next edge around the same face,
 * and the same edge seen from the neighbouring face.
 */
public class HalfEdge {

    public CollisionShape.Vertex vertex;
    public HalfEdge next;
    public HalfEdge opposite;
    public Polygon polygon;

    public HalfEdge(CollisionShape.Vertex vertex, Polygon polygon) {
        this.vertex = vertex;
        this.polygon = polygon;
    }

    /** The vertex this edge starts from. */
    public CollisionShape.Vertex tail() {
        HalfEdge e = this;
        // Walks the loop to the edge just before this one, whose end is this edge's start; for a
        // triangle that takes two steps.
        while (e.next != this) {
            e = e.next;
        }
        return e.vertex;
    }
}
