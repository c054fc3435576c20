/*
 * A face is a loop of half-edges rooted at firstEdge. triangle builds a three-edge loop and sets
 * the unit normal from a, b and c by the right-hand rule, and distance measures against that
 * normal.
 */
package app.collision.shape;

import com.badlogic.gdx.math.Vector3;

/**
 * One face of a hull: a loop of half-edges, with its outward normal.
 */
public class Polygon {

    public HalfEdge firstEdge;
    public int edgeCount;
    public final Vector3 normal = new Vector3();

    /** Builds the face a → b → c, counter-clockwise seen from outside. */
    public static Polygon triangle(CollisionShape.Vertex a, CollisionShape.Vertex b, CollisionShape.Vertex c) {
        Polygon polygon = new Polygon();
        HalfEdge ea = new HalfEdge(a, polygon);
        HalfEdge eb = new HalfEdge(b, polygon);
        HalfEdge ec = new HalfEdge(c, polygon);
        ea.next = eb;
        eb.next = ec;
        ec.next = ea;
        polygon.firstEdge = ea;
        polygon.edgeCount = 3;
        // The normal is (b − a) × (c − a), normalised; with a (0,0,0), b (1,0,0) and c (0,1,0) it
        // is (0,0,1).
        polygon.normal.set(b.position).sub(a.position).crs(c.position.x - a.position.x, c.position.y - a.position.y, c.position.z - a.position.z).nor();
        return polygon;
    }

    /** Signed distance of a point from the face's plane; positive outside. */
    public float distance(Vector3 point) {
        Vector3 a = firstEdge.vertex.position;
        // Measured from firstEdge's vertex; since the normal has unit length, this is the true
        // distance.
        return normal.x * (point.x - a.x) + normal.y * (point.y - a.y) + normal.z * (point.z - a.z);
    }
}
