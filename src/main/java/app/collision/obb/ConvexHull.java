/*
 * Keeps a convex point set in world coordinates and answers collision queries against another hull
 * through support points of their Minkowski difference, which is this hull's vertex minus the
 * other's. build turns a point cloud into hull vertices through the inherited buildHull and
 * triangulate steps, then derives the centroid and axis-aligned size; translate, transform and
 * rotate move those vertices and the centroid in place. intersects runs a GJK loop for a yes/no
 * answer, computeClosest iterates a simplex toward a separation vector (used by distance), and
 * computePenetration expands a polytope from whatever simplex supportPoints already holds. These
 * queries share the supportPoints field as working state through computeDirection, reduceSimplex
 * and closestOnTriangle, so two queries on one instance must not run at the same time.
 */
package app.collision.obb;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.utils.Array;

import app.collision.shape.CollisionShape;
import app.collision.shape.HalfEdge;
import app.collision.shape.Polygon;
import app.render.overlay.VectorUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

/**
 * A class that represents a 3D convex hull.
 */
public class ConvexHull extends CollisionShape {

    /**
     * Current simplex of Minkowski-difference points; each query clears or reseeds it, and
     * computePenetration starts from whatever the previous query left here.
     */
    public final ArrayList<Vector3> supportPoints = new ArrayList<>();
    /**
     * Arithmetic mean of the vertices, set by build and shifted by translate, transform and rotate
     * alongside the vertices.
     */
    public Vector3 centroid = new Vector3();
    /**
     * Hull vertices in world coordinates; translate, transform and rotate mutate these Vector3
     * objects in place.
     */
    public Array<Vector3> vertices = new Array<Vector3>();
    /**
     * Axis-aligned extents from the last build; transforms do not update it, and hasVolume reads
     * it.
     */
    public Vector3 size = new Vector3();
    /**
     * Pivot for rotate and transform, set only through setCenter; build leaves it untouched.
     */
    public final Vector3 center;
    /**
     * Last absolute orientation given to transform or rotate; rotate applies only the difference
     * from this value.
     */
    public final Quaternion rotation;

    public ConvexHull() {
        new Array<Vector3>();
        center = new Vector3();
        rotation = new Quaternion();
    }

    /**
     * With four or more points the hull is rebuilt from scratch; with fewer, the points are
     * appended to the existing vertices and a rebuild happens only once the total reaches four, so
     * repeated small calls accumulate. Centroid and size are recomputed in both cases. Any
     * exception is caught and logged, which can leave vertices updated but centroid and size
     * stale.
     */
    public void build(Array<Vector3> points) {
        try {
            if (points.size >= 4) {
                // buildHull takes a plain array, so the libGDX Array is copied slot by slot; the
                // Vector3 references themselves are shared with the caller.
                Vector3[] temp = new Vector3[points.size];
                int i = 0;
                for (Vector3 point : points) {
                    temp[i] = point;
                    i++;
                }
                buildHull(temp);
                triangulate();
                // getPoints creates new Vector3 objects, so later in-place transforms never touch
                // the caller's input vectors.
                vertices = getPoints();
                Array<Face> faces = getFaces();
            } else {
                vertices.addAll(points);
                // The recursive call passes vertices itself, which now has at least four entries
                // and so takes the first branch.
                if (vertices.size >= 4) build(vertices);
            }

            centroid = computeCentroid();

            // Bounds start at opposite infinities so the first vertex sets both the minimum and
            // the maximum on every axis.
            float maxX = Float.NEGATIVE_INFINITY;
            float minX = Float.POSITIVE_INFINITY;
            float maxY = Float.NEGATIVE_INFINITY;
            float minY = Float.POSITIVE_INFINITY;
            float maxZ = Float.NEGATIVE_INFINITY;
            float minZ = Float.POSITIVE_INFINITY;

            Iterator<Vector3> it = vertices.iterator();
            while (it.hasNext()) {
                Vector3 vertex = it.next();
                if (vertex.x < minX) minX = vertex.x;
                if (vertex.y < minY) minY = vertex.y;
                if (vertex.z < minZ) minZ = vertex.z;
                if (vertex.x > maxX) maxX = vertex.x;
                if (vertex.y > maxY) maxY = vertex.y;
                if (vertex.z > maxZ) maxZ = vertex.z;
            }

            // Example: vertices (0,0,0), (2,0,0), (0,3,0), (0,0,1) give size (2,3,1).
            size = new Vector3(maxX - minX, maxY - minY, maxZ - minZ);
        } catch (Exception exc) {
            Gdx.app.error("ConvexHull", "Error in build");
        }
    }

    /**
     * Appends copies of the other hull's vertices and rebuilds once four or more are present;
     * below that count the vertices grow but centroid and size keep their old values. Returns this
     * for chaining.
     */
    public ConvexHull merge(ConvexHull hull2) {
        vertices.addAll(hull2.getVertices());
        if (vertices.size >= 4) build(vertices);
        return this;
    }

    /**
     * The length of computeClosest's vector is the separation; when computeClosest gives up after
     * its iteration limit it returns an all-infinite vector, whose length is also infinite.
     */
    public float distance(ConvexHull other) {
        Vector3 sep1 = computeClosest(other);
        return sep1 == null ? Float.POSITIVE_INFINITY : sep1.len();
    }

    public void setCenter(Vector3 localCenter) {
        // Copies the components, so the caller may reuse its vector afterwards.
        center.set(localCenter);
    }

    /**
     * Extents do not change under translation, so size is left alone; center is not moved either,
     * so the pivot for later rotations stays where it was.
     */
    public ConvexHull translate(Vector3 trans) {
        for (Vector3 v : vertices) {
            v.add(trans);
        }
        centroid.add(trans);
        return this;
    }

    /**
     * Vertex average, not the volume centroid: (0,0,0), (2,0,0), (0,2,0), (0,0,2) give
     * (0.5,0.5,0.5). With no vertices the float divisions yield NaN components instead of
     * throwing.
     */
    public final Vector3 computeCentroid() {
        float xAcc = 0;
        float yAcc = 0;
        float zAcc = 0;
        for (int i = 0; i < vertices.size; i++) {
            xAcc += vertices.get(i).x;
            yAcc += vertices.get(i).y;
            zAcc += vertices.get(i).z;
        }
        return new Vector3(xAcc / vertices.size, yAcc / vertices.size, zAcc / vertices.size);
    }

    /**
     * The copy gets independent vertex vectors through merge and getVertices, but a default center
     * and rotation; with fewer than four vertices no build runs, so its centroid and size stay
     * zero.
     */
    public ConvexHull copy() {
        ConvexHull copy = new ConvexHull();
        copy.merge(this);
        return copy;
    }

    public Array<Vector3> getVertices() {
        // Deep copy, so callers can change the returned vectors without moving the hull.
        Array<Vector3> copies = new Array<Vector3>();
        for (Vector3 v : vertices) {
            copies.add(v.cpy());
        }
        return copies;
    }

    public Vector3 getSize() {
        return size.cpy();
    }

    /**
     * Walks each inherited polygon's half-edge ring, recording the vertex index each edge points
     * at, then turns every polygon into a Face from its first three indices only. This matches a
     * polygon list that triangulate has already reduced to triangles.
     */
    public final Array<Face> getFaces() {
        Array<Face> faces = new Array<Face>();
        int[][] faceIndices = new int[polygons.size()][];
        int j = 0;
        for (Polygon p : (Vector<Polygon>) polygons) {
            faceIndices[j] = new int[p.edgeCount];
            // iterate over all half-edges of this polygon
            int k = 0;
            HalfEdge firstEdge = p.firstEdge;
            HalfEdge edge = firstEdge;
            // The ring is closed, so stepping next from firstEdge eventually returns to it;
            // edgeCount sizes the buffer for exactly one pass.
            do {
                // store the index of the target vertex to the face index buffer
                faceIndices[j][k++] = edge.vertex.index;
                edge = edge.next;
            } while (edge != firstEdge);
            j++;
        }
        for (int[] array : faceIndices) {
            faces.add(new Face(array[0], array[1], array[2]));
        }
        return faces;
    }

    /**
     * Returns the live field, so mutating the result moves the pivot used by rotate and transform.
     */
    public Vector3 getCenter() {
        return center;
    }

    public final Array<Vector3> getPoints() {
        // pointIndices picks which pointRefs entries belong to the hull; their positions are
        // flattened to x,y,z triples and then rebuilt as pointCount new vectors.
        float[] points = new float[pointCount * 3];
        for (int i = 0; i < pointCount; i++) {
            Vector3 pos = pointRefs[pointIndices[i]].position;
            points[i * 3 + 0] = pos.x;
            points[i * 3 + 1] = pos.y;
            points[i * 3 + 2] = pos.z;
        }
        Array<Vector3> pointSet = new Array<Vector3>();
        for (int i = 0; i < points.length; i += 3) {
            pointSet.add(new Vector3(points[i], points[i + 1], points[i + 2]));
        }
        return pointSet;
    }

    /**
     * True if any extent is nonzero, so a flat hull such as size (2,0,3) still counts as having
     * volume.
     */
    public boolean hasVolume() {
        return !size.isZero();
    }

    @Override
    public String toString() {
        String res = "Hull : [";
        for (int i = 0; i < vertices.size; i++) {
            Vector3 v = vertices.get(i);
            res += v.toString() + (i == vertices.size - 1 ? "" : ",");
        }
        res += "]";
        return res;
    }

    /**
     * Returns every vertex whose projection on dir ties for the maximum, using exact float
     * equality for ties; for a unit cube and dir (1,0,0) that is the four vertices with the
     * largest x. The vectors are copies from getVertices, the list shadows the supportPoints
     * field, and an empty hull gives an empty list.
     */
    public final ArrayList<Vector3> findSupportPoints(Vector3 dir) {
        ArrayList<Vector3> supportPoints = new ArrayList<>();
        float farthest = Float.NEGATIVE_INFINITY;

        for (Vector3 vertex : getVertices()) {
            float proj = vertex.dot(dir);
            if (proj > farthest) {
                supportPoints.clear();
                supportPoints.add(vertex);
                farthest = proj;
            } else if (proj == farthest)
                supportPoints.add(vertex);
        }

        return supportPoints;
    }

    /**
     * Needs at least two simplex points. If they differ, direction becomes the negated result of
     * VectorUtils.clampToSegment for the origin on segment a b; if they coincide, direction is set
     * to a itself, not negated.
     */
    public final void computeDirection(Vector3 direction) {
        Vector3 a = new Vector3(supportPoints.get(0));
        Vector3 b = new Vector3(supportPoints.get(1));

        if (!b.cpy().sub(a).isZero())
            direction.set(VectorUtils.clampToSegment(a, b, Vector3.Zero)).scl(-1f);
        else
            direction.set(a);
    }

    /**
     * Triangle step of GJK with a as the newest point: n is the face normal and ao points from a
     * to the origin. Depending on which Voronoi region of the triangle holds the origin, it
     * removes the unused vertices from supportPoints and aims dir at the origin. It returns the
     * origin-facing normal only when the origin lies above or below the face, and null otherwise.
     * Removal goes by Vector3.equals, so the copies passed in still find the stored originals.
     */
    public final Vector3 reduceSimplex(Vector3 a, Vector3 b, Vector3 c, Vector3 dir) {
        Vector3 d = null;
        Vector3 ao = a.cpy().scl(-1);
        Vector3 ab = b.cpy().sub(a);
        Vector3 ac = c.cpy().sub(a);
        Vector3 n = ab.cpy().crs(ac);
        // n × ac points outward across edge ac, so a positive dot with ao places the origin beyond
        // that edge.
        if (n.cpy().crs(ac).dot(ao) > 0) {
            if (ac.dot(ao) > 0) {
                supportPoints.remove(b);
                // (ac × ao) × ac is perpendicular to ac, lies in the triangle's plane and points
                // toward the origin.
                dir.set(ac.cpy().crs(ao).crs(ac));
            } else if (ab.dot(ao) > 0) {
                supportPoints.remove(c);
                dir.set(ab.cpy().crs(ao).crs(ab));
            } else {
                supportPoints.remove(b);
                supportPoints.remove(c);
                dir.set(ao);
            }
        } else {
            // ab × n points outward across edge ab; both edge tests failing means the origin
            // projects inside the triangle.
            if (ab.cpy().crs(n).dot(ao) > 0) {
                if (ab.dot(ao) > 0) {
                    supportPoints.remove(c);
                    dir.set(ab.cpy().crs(ao).crs(ab));
                } else {
                    supportPoints.remove(b);
                    supportPoints.remove(c);
                    dir.set(ao);
                }
            } else {
                // n.scl(-1) flips n itself, so the returned d always matches the new dir.
                if (n.dot(ao) > 0)
                    dir.set(n);
                else
                    dir.set(n.scl(-1));
                d = n;
            }
        }
        return d;
    }

    /**
     * Moves every vertex by the same offset so the centroid lands on center, applies the matrix,
     * then adds back the offset rotated by the matrix's rotation. Example with pure 90° rotation
     * about Y: centroid (3,0,0), center (1,0,0) gives trans (2,0,0) and rot (0,0,-2), and the
     * centroid ends at (0,0,-1)+(0,0,-2) = (0,0,-3). rotation is overwritten rather than
     * accumulated, and size is not recomputed.
     */
    public ConvexHull transform(Matrix4 matrix) {
        Quaternion q = matrix.getRotation(new Quaternion());
        rotation.set(q);

        Vector3 trans = centroid.cpy().sub(center);
        Vector3 rot = trans.cpy().mul(q);

        // The centroid uses m, rebuilt from the matrix's translation, rotation and scale, while
        // the vertices use matrix directly.
        Matrix4 m = new Matrix4(matrix.getTranslation(new Vector3()), q, matrix.getScale(new Vector3()));

        centroid.sub(trans);
        centroid.mul(m);
        centroid.add(rot);

        for (Vector3 v : vertices) {
            v.sub(trans);
            v.mul(matrix);
            v.add(rot);
        }

        return this;
    }

    /**
     * Calculates the penetration vector between this convex hull and another
     */
    public Vector3 computePenetration(Vector3 direction, ConvexHull other) {

        // old holds faces already expanded and never retried; polytope holds candidate faces;
        // oldPoints remembers every Minkowski point used, seeded from the current simplex.
        ArrayList<Triangle> old = new ArrayList<>();
        ArrayList<Triangle> polytope = new ArrayList<>();
        ArrayList<Vector3> oldPoints = new ArrayList<>(supportPoints);

        for (int iterations = 0; iterations < 10; iterations++) {

            int size = supportPoints.size();
            for (int base = 0; base < size; base++) {
                Vector3 a = supportPoints.get(base);
                // Builds a fan of triangles from each base point. With four points the index
                // formulas produce (0,1,2), (0,2,3), (1,2,3), (1,3,0) and then repeats of those,
                // which the order-insensitive Triangle.equals rejects, leaving the four
                // tetrahedron faces.
                for (int index = base; index < size + base - 2; index++) {
                    int i = (index < size - 1) ? (index % (size - 1)) + 1 : (index % (size - 1));
                    int j = (index < size - 2) ? (index % (size - 2)) + 2 : (index % (size - 2));
                    Vector3 b = supportPoints.get(i);
                    Vector3 c = supportPoints.get(j);
                    Triangle t = new Triangle(a, b, c);
                    if (!polytope.contains(t) && !old.contains(t))
                        polytope.add(t);
                }
            }

            // Normalizes the caller's vector in place.
            direction.nor();

            Plane plane = new Plane();
            Plane closestPlane = new Plane();
            float shortest = Float.POSITIVE_INFINITY;
            Triangle furthest = new Triangle();
            Vector3 normal = new Vector3();

            // find the closest triangle in the polytope to the direction ray
            for (Triangle triangle : polytope) {
                if (old.contains(triangle))
                    continue;

                Vector3 a = triangle.first;
                Vector3 b = triangle.second;
                Vector3 c = triangle.third;

                // The normal is flipped to face along direction so the ray from the origin can hit
                // the plane from the front.
                Vector3 n = b.cpy().sub(a).crs(c.cpy().sub(a)).nor();
                if (direction.dot(n) < 0)
                    n.scl(-1f);
                plane.set(a, n);
                Ray ray = new Ray(Vector3.Zero, direction);

                // intersectRayPlane writes the hit point into normal; because the ray starts at
                // the origin, its length is the distance along direction.
                if (Intersector.intersectRayPlane(ray, plane, normal)) {
                    if (normal.len() < shortest) {
                        Vector3 ba = triangle.second.cpy().sub(triangle.first);
                        Vector3 cb = triangle.third.cpy().sub(triangle.second);
                        Vector3 ac = triangle.first.cpy().sub(triangle.third);

                        Vector3 v_ba = normal.cpy().sub(triangle.first);
                        Vector3 v_cb = normal.cpy().sub(triangle.second);
                        Vector3 v_ac = normal.cpy().sub(triangle.third);

                        // Each edge is crossed with the vector from its start to the hit point;
                        // when these crosses agree in direction the hit lies inside the triangle.
                        Vector3 naba = ba.crs(v_ba);
                        Vector3 nbcb = cb.crs(v_cb);
                        Vector3 naca = ac.crs(v_ac);

                        boolean a1 = naba.dot(nbcb) >= 0;
                        boolean a2 = naba.dot(naca) >= 0;

                        if (a1 && a2) {
                            closestPlane.set(plane);
                            shortest = normal.len();
                            // furthest keeps references to the chosen triangle's vertices, not
                            // copies, so old and polytope removal match it through equals.
                            furthest.setVertices(triangle.first, triangle.second, triangle.third);
                        }
                    }
                }
            }

            old.add(furthest);
            polytope.remove(furthest);
            // The simplex becomes the chosen face's three vertices, in the reversed order toList
            // gives.
            supportPoints.clear();
            supportPoints.addAll(furthest.toList());
            // Minkowski support along the face normal: this hull's farthest vertices along n minus
            // the other's farthest along -n.
            ArrayList<Vector3> p = findSupportPoints(closestPlane.normal);
            ArrayList<Vector3> q = other.findSupportPoints(closestPlane.normal.cpy().scl(-1f));

            int index1 = 0;
            int index2 = 0;
            Vector3 sep2 = p.get(index1).cpy().sub(q.get(index2));
            // When several vertices tie, other pairs are tried, the first index advancing fastest,
            // until the difference is new.
            while (oldPoints.contains(sep2) && supportPoints.contains(sep2) && index1 < p.size() && index2 < q.size()) {
                sep2 = p.get(index1).cpy().sub(q.get(index2));
                index1++;
                if (index1 == p.size()) {
                    index2++;
                    index1 = 0;
                }
            }

            // Converged when the new point's reach along the normal equals the face distance |d|
            // within 0.01. Example: normal (0,1,0) and d = -2 with sep2.y = 2.005 differ by 0.005,
            // giving a result of (0,2.5,0), since 0.5 is added to the length.
            if (Math.abs(sep2.dot(closestPlane.normal) - Math.abs(closestPlane.d)) < .01f) {
                Vector3 penetration = new Vector3(closestPlane.normal).setLength(Math.abs(closestPlane.d) + .5f);
                return penetration;
            } else {
                // Adding the point means the next iteration's triangle fan includes it and the
                // polytope grows toward that support.
                if (!supportPoints.contains(sep2) && !oldPoints.contains(sep2)) {
                    supportPoints.add(sep2);
                    oldPoints.add(sep2);
                }
            }
        }

        // Ten iterations without convergence give null.
        return null;
    }

    /**
     * Iterates a GJK-style simplex towards the origin to find the closest
     * separation between this convex hull and another.
     */
    public final Vector3 computeClosest(ConvexHull other) {
        // The simplex is rebuilt from scratch for this query.
        supportPoints.clear();
        // If the centroids coincide, nor leaves a zero vector, and both supports below then use
        // that zero direction.
        Vector3 direction = other.centroid.cpy().sub(centroid).nor();
        ArrayList<Vector3> pointsA = new ArrayList<>();
        ArrayList<Vector3> pointsB = new ArrayList<>();
        Vector3 first = minkowskiSupport(other, direction, pointsA, pointsB);
        supportPoints.add(first);
        // scl(-1) flips direction in place before the call, so the second support is taken along
        // the opposite direction.
        Vector3 second = minkowskiSupport(other, direction.scl(-1f), pointsA, pointsB);
        supportPoints.add(second);
        computeDirection(direction);
        ArrayList<Vector3> oldPoints = new ArrayList<>(supportPoints);
        int iteration = 0;
        float lastProgress = 0f;
        while (iteration < 10) {
            // A zero direction means the origin lies on the current simplex; the direction is
            // recomputed once and returned as is.
            if (direction.isZero()) {
                if (supportPoints.size() == 2) {
                    computeDirection(direction);
                } else {
                    closestOnTriangle(direction);
                }
                return direction;
            }
            // Keeps direction pointing from the simplex toward the origin: first point (3,0,0)
            // with direction (1,0,0) has dot 3 and becomes (-1,0,0).
            if (direction.dot(supportPoints.get(0)) > 0f) {
                direction.scl(-1f);
            }
            Vector3 point = minkowskiSupport(other, direction, pointsA, pointsB);
            // When both sides have tied support vertices, every pair is tried and the shortest
            // unseen difference replaces the default point.
            if (pointsA.size() > 1 && pointsB.size() > 1) {
                int indexA = 0;
                int indexB = 0;
                while (indexA < pointsA.size() && indexB < pointsB.size()) {
                    Vector3 candidate = pointsA.get(indexA).cpy().sub(pointsB.get(indexB));
                    if (!oldPoints.contains(candidate) && candidate.len() < point.len()) {
                        point = candidate;
                    }
                    indexA++;
                    if (indexA == pointsA.size()) {
                        indexB++;
                        indexA = 0;
                    }
                }
            }
            float projection = point.dot(direction);
            Vector3 closest;
            if (supportPoints.size() == 3) {
                float len0 = supportPoints.get(0).len();
                float len1 = supportPoints.get(1).len();
                float len2 = supportPoints.get(2).len();
                closest = len0 <= len1 && len0 <= len2 ? supportPoints.get(0).cpy()
                        : len1 <= len0 && len1 <= len2 ? supportPoints.get(1).cpy()
                        : len2 <= len1 && len2 <= len0 ? supportPoints.get(2).cpy() : new Vector3();
            } else {
                closest = supportPoints.size() == 2
                        ? (supportPoints.get(0).len() < supportPoints.get(1).len() ? supportPoints.get(0) : supportPoints.get(1)).cpy()
                        : new Vector3();
            }
            // How much farther along direction the new point reaches than the simplex point
            // nearest the origin; for example projection 5 against 4.5 gives 0.5, which is below 1
            // and ends the search.
            float progress = projection - closest.dot(direction);
            // lastProgress starts at 0, so an exact zero on the first pass also takes this
            // fallback.
            if (progress == lastProgress) {
                // no progress: fall back to the three shortest Minkowski differences
                TreeSet<Vector3> differences = new TreeSet<>((lhs, rhs) -> lhs.len() < rhs.len() ? -1
                        : lhs.len() > rhs.len() ? 1 : 0);
                for (Vector3 vertex : vertices) {
                    for (Vector3 otherVertex : other.vertices) {
                        differences.add(vertex.cpy().sub(otherVertex));
                    }
                }
                supportPoints.clear();
                Iterator<Vector3> iterator = differences.iterator();
                supportPoints.add(iterator.next());
                supportPoints.add(iterator.next());
                supportPoints.add(iterator.next());
                closestOnTriangle(direction);
                return direction;
            }
            // A tolerance of one world unit; the returned vector is the current direction, the
            // negated closest point found so far.
            if (Math.abs(progress) < 1f) {
                return direction;
            }
            // A full simplex swaps in the new point only over the longest of its three points, and
            // only if the new point is not longer; lengths 2, 5, 3 with a new point of length 4
            // replace slot 1.
            if (!supportPoints.contains(point)) {
                if (supportPoints.size() < 3) {
                    supportPoints.add(point);
                } else if (point.len() <= supportPoints.get(0).len() && supportPoints.get(0).len() >= supportPoints.get(1).len()
                        && supportPoints.get(0).len() >= supportPoints.get(2).len()) {
                    supportPoints.set(0, point);
                } else if (point.len() <= supportPoints.get(1).len() && supportPoints.get(1).len() >= supportPoints.get(0).len()
                        && supportPoints.get(1).len() >= supportPoints.get(2).len()) {
                    supportPoints.set(1, point);
                } else if (point.len() <= supportPoints.get(2).len() && supportPoints.get(2).len() >= supportPoints.get(1).len()
                        && supportPoints.get(2).len() >= supportPoints.get(0).len()) {
                    supportPoints.set(2, point);
                }
            }
            if (supportPoints.size() == 3) {
                closestOnTriangle(direction);
            } else if (supportPoints.size() == 2) {
                computeDirection(direction);
            } else {
                direction.set(supportPoints.get(0));
            }
            // oldPoints stops the tie search above from reusing points already tried.
            oldPoints.add(point);
            iteration++;
            lastProgress = progress;
        }
        // An all-infinite vector signals that ten iterations did not converge.
        return new Vector3(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY);
    }

    /**
     * pointsA and pointsB are output lists, cleared and refilled with each side's tied supports;
     * the returned point uses only the first of each. Both hulls need at least one vertex or
     * get(0) throws.
     */
    public final Vector3 minkowskiSupport(ConvexHull other, Vector3 direction, ArrayList<Vector3> pointsA,
                                          ArrayList<Vector3> pointsB) {
        pointsA.clear();
        pointsB.clear();
        pointsA.addAll(findSupportPoints(direction));
        pointsB.addAll(other.findSupportPoints(direction.cpy().scl(-1f)));
        return pointsA.get(0).cpy().sub(pointsB.get(0));
    }

    /**
     * Sets the direction to the negated point of the current support triangle
     * closest to the origin, reducing degenerate triangles to segments first.
     */
    public final void closestOnTriangle(Vector3 direction) {
        Vector3 a = new Vector3(supportPoints.get(0));
        Vector3 b = new Vector3(supportPoints.get(1));
        Vector3 c = new Vector3(supportPoints.get(2));
        new Vector3();
        Vector3 ab = b.cpy().sub(a);
        Vector3 ac = c.cpy().sub(a);
        // nor leaves a zero vector unchanged, so coincident or collinear points give a zero cross
        // here and take the degenerate path.
        if (ab.cpy().nor().crs(ac.cpy().nor()).nor().isZero()) {
            // drop points that are (nearly) equal to an earlier one
            ArrayList<Vector3> unique = new ArrayList<>();
            for (Vector3 point : supportPoints) {
                boolean isNew = true;
                for (Vector3 existing : unique) {
                    if (point.epsilonEquals(existing, 0.1f)) {
                        isNew = false;
                        break;
                    }
                }
                if (isNew) {
                    unique.add(point);
                }
            }
            supportPoints.clear();
            supportPoints.addAll(unique);
            if (supportPoints.size() == 2) {
                computeDirection(direction);
            } else if (supportPoints.size() == 3) {
                // Three distinct collinear points keep the longer edge from a, dropping whichever
                // of b or c is nearer to it; otherwise a is dropped and segment b c is used.
                if (ab.isCollinear(ac)) {
                    if (ab.len() > ac.len()) {
                        supportPoints.remove(c);
                        computeDirection(direction);
                    } else {
                        supportPoints.remove(b);
                        computeDirection(direction);
                    }
                } else {
                    supportPoints.remove(a);
                    computeDirection(direction);
                }
            } else {
                // A single remaining point becomes the direction itself, not negated.
                direction.set(supportPoints.get(0));
                supportPoints.get(0);
            }
        } else {
            // Works in a local frame with a at the origin, so origin becomes -a and offset
            // restores world coordinates at the end.
            Vector3 origin = new Vector3();
            Vector3 offset = new Vector3(a);
            origin.set(a).scl(-1f);
            b.sub(a);
            c.sub(a);
            a.sub(a);
            // rotate the triangle so that it lies in the plane x = 0
            Quaternion toZ = new Quaternion().setFromCross(b.cpy().nor(), Vector3.Z.cpy());
            VectorUtils.roundToPrecision(b.mul(toZ), 1000);
            VectorUtils.roundToPrecision(c.mul(toZ), 1000);
            VectorUtils.roundToPrecision(origin.mul(toZ), 1000);
            Vector3 projected = c.cpy().scl(1f, 1f, 0f);
            Quaternion toPlane = new Quaternion();
            // When c's xy part lies on the x axis, a fixed 90° turn from X to Y does the same job.
            if (projected.y == 0f) {
                toPlane.setFromCross(Vector3.X, Vector3.Y);
            } else {
                toPlane.setFromCross(projected.nor(), Vector3.Y);
            }
            VectorUtils.roundToPrecision(c.mul(toPlane), 1000);
            VectorUtils.roundToPrecision(origin.mul(toPlane), 1000);
            Vector3 target = new Vector3(origin);
            // Zeroing x projects the origin onto the triangle's plane in this frame.
            target.x = 0f;
            // The conjugate rotations undo toPlane then toZ in reverse order, and adding offset
            // returns the point to world coordinates before it is negated into direction.
            if (Intersector.isPointInTriangle(target, a, b, c)) {
                VectorUtils.roundToPrecision(target.mul(toPlane.conjugate()).mul(toZ.conjugate()).add(offset), 1000);
                direction.set(target).scl(-1f);
            } else {
                // Outside the triangle, the nearest of the three edge-clamped points is used,
                // mapped back to world coordinates the same way.
                Vector3 onAB = VectorUtils.clampToSegment(a, b, target);
                float distAB = onAB.dst(target);
                Vector3 onAC = VectorUtils.clampToSegment(a, c, target);
                float distAC = onAC.dst(target);
                Vector3 onBC = VectorUtils.clampToSegment(b, c, target);
                float distBC = onBC.dst(target);
                if (distAB <= distAC && distAB <= distBC) {
                    VectorUtils.roundToPrecision(onAB.mul(toPlane.conjugate()).mul(toZ.conjugate()).add(offset), 1000);
                    direction.set(onAB).scl(-1f);
                } else if (distAC <= distAB && distAC <= distBC) {
                    VectorUtils.roundToPrecision(onAC.mul(toPlane.conjugate()).mul(toZ.conjugate()).add(offset), 1000);
                    direction.set(onAC).scl(-1f);
                } else if (distBC <= distAC && distBC <= distAB) {
                    VectorUtils.roundToPrecision(onBC.mul(toPlane.conjugate()).mul(toZ.conjugate()).add(offset), 1000);
                    direction.set(onBC).scl(-1f);
                }
            }
        }
    }


    /**
     * A face of the penetration polytope; it stores vertex references without copying.
     */
    public static class Triangle {

        public Vector3 first;
        public Vector3 second;
        public Vector3 third;

        public Triangle() {
            this.first = new Vector3();
            this.second = new Vector3();
            this.third = new Vector3();
        }

        public Triangle(Vector3 first, Vector3 second, Vector3 third) {
            this.first = first;
            this.second = second;
            this.third = third;
        }

        public void setVertices(Vector3 first, Vector3 second, Vector3 third) {
            this.first = first;
            this.second = second;
            this.third = third;
        }

        /**
         * Order-insensitive: each of this triangle's vertices must equal, by exact Vector3.equals,
         * some vertex of the other, so (a,b,c) equals (c,a,b). With repeated vertices, (a,a,b)
         * also equals (a,b,b).
         */
        public boolean equals(Object o) {
            boolean result = false;

            if (o == null) return false;

            if (Triangle.class != o.getClass()) return false;

            Triangle other = (Triangle) o;

            result = (this.first.equals(other.first) || this.first.equals(other.second) || this.first.equals(other.third)) &&
                    (this.second.equals(other.first) || this.second.equals(other.second) || this.second.equals(other.third)) &&
                    (this.third.equals(other.first) || this.third.equals(other.second) || this.third.equals(other.third));

            return result;
        }

        public String toString() {
            return "[" + first.toString() + "," + second.toString() + "," + third.toString() + ",]";
        }

        public ArrayList<Vector3> toList() {
            // Returns a new mutable list in reversed order: third, second, first.
            return new ArrayList<>(Arrays.asList(third, second, first));
        }

    }

    /**
     * Performs the GJK algorithm to determine whether or not this convex hull
     * intersects with another.
     *
     * @param coplanar if true, points spanning a flat simplex are dropped instead of
     *                 counting an origin lying on the simplex as a collision
     */
    public boolean intersects(ConvexHull other, boolean coplanar) {
        // The simplex from any earlier query is discarded.
        supportPoints.clear();
        // A hull with all-zero extents on every axis never reports a collision.
        if (!hasVolume() || !other.hasVolume())
            return false;

        Vector3 direction = new Vector3(1, 0, 0);

        ArrayList<Vector3> p_a = findSupportPoints(direction);
        // scl flips direction in place before the call, so it is -X afterwards until it is reset
        // below.
        ArrayList<Vector3> p_b = other.findSupportPoints(direction.scl(-1f));

        if (p_a.isEmpty() || p_b.isEmpty())
            return false;

        Vector3 p_0 = p_a.get(0).cpy().sub(p_b.get(0));
        supportPoints.add(p_0);

        // Searching toward the origin from the first Minkowski point.
        direction.set(p_0.cpy().scl(-1f));

        ArrayList<Vector3> oldPoints = new ArrayList<>();
        boolean originTouched = false;
        for (int iteration = 0; iteration < 10; iteration++) {
            oldPoints.add(p_0);

            p_a = findSupportPoints(direction);
            p_b = other.findSupportPoints(direction.cpy().scl(-1f));
            p_0 = p_a.get(0).cpy().sub(p_b.get(0));

            // The newest support does not pass the origin along direction, so the origin lies
            // outside the Minkowski difference: direction (1,0,0) with p_0 (-0.5,2,0) gives -0.5
            // and returns false.
            if (p_0.dot(direction) <= 0)
                return false;

            int index = 0;
            int j = 0;
            // Tied supports are tried pair by pair, the first index fastest, until a difference
            // not seen before appears.
            while (oldPoints.contains(p_0) && index < p_a.size() && j < p_b.size()) {
                p_0 = p_a.get(index).cpy().sub(p_b.get(j));
                index++;
                if (index == p_a.size()) {
                    j++;
                    index = 0;
                }
            }

            // No unseen support point remains, and that case is reported as a collision.
            if (oldPoints.contains(p_0)) {
                return true;
            } else if (index == p_a.size() && j == p_b.size()) {
                return true;
            }

            supportPoints.add(p_0);

            // originTouched records that the origin lay on a lower simplex in an earlier pass;
            // reaching a tetrahedron after that counts as contact.
            if (originTouched && supportPoints.size() == 4) {
                return true;
            }

            boolean pointTest = false;
            switch (supportPoints.size()) {
                case 2: {
                    Vector3 b = supportPoints.get(1).cpy();
                    Vector3 a = supportPoints.get(0).cpy();

                    // In this case a is the older point and b the newest, so ab runs from b toward
                    // a and ao from b toward the origin.
                    Vector3 ab = a.cpy().sub(b);
                    Vector3 ao = b.cpy().scl(-1f);

                    // When the origin lies alongside the segment, (ab × ao) × ab points at it
                    // perpendicular to the segment; otherwise only b is kept.
                    if (ab.dot(ao) > 0) {
                        Vector3 plane = ab.cpy().crs(ao);
                        direction.set(plane.crs(ab));
                    } else {
                        supportPoints.remove(a);
                        direction.set(ao);
                    }
                    // A zero direction here means the origin is on the segment's line: without
                    // coplanar it triggers pointTest, with coplanar the search simply continues
                    // along +Z.
                    if (!coplanar) {
                        pointTest = direction.isZero();
                    } else if (direction.isZero()) {
                        direction.set(0, 0, 1);
                    }
                    break;
                }
                case 3: {
                    Vector3 a = supportPoints.get(2).cpy();

                    Vector3 b = supportPoints.get(1).cpy();
                    Vector3 c = supportPoints.get(0).cpy();

                    // reduceSimplex prunes the triangle and sets direction; a non-null normal
                    // means the origin projects inside the face, and then the plane test checks
                    // whether it lies on the face itself.
                    Vector3 normalSupport = reduceSimplex(a, b, c, direction);
                    if (normalSupport != null && !coplanar) {
                        pointTest = new Plane(normalSupport, a).testPoint(Vector3.Zero) == Plane.PlaneSide.OnPlane;
                    }
                    break;
                }
                case 4: {
                    Vector3 a = supportPoints.get(3).cpy();

                    Vector3 b = supportPoints.get(2).cpy();
                    Vector3 c = supportPoints.get(1).cpy();
                    Vector3 d = supportPoints.get(0).cpy();

                    // Sign of the full tetrahedron; each test below swaps one vertex for the
                    // origin, and a nonzero sign differing from this one means the origin is
                    // beyond the face opposite that vertex.
                    float a1 = tetraVolume(a, b, c, d);

                    int s1 = a1 > 0 ? 1 : (a1 < 0 ? -1 : 0);

                    float a2 = tetraVolume(a, b, c, Vector3.Zero);

                    int s2 = a2 > 0 ? 1 : (a2 < 0 ? -1 : 0);

                    // Beyond a face: that face becomes the simplex and the opposite vertex is
                    // dropped; a zero sign puts the origin on the face plane, which coplanar
                    // treats by dropping the opposite vertex instead of counting a hit.
                    if (s2 != s1 && s2 != 0) {
                        reduceSimplex(a, b, c, direction);
                        supportPoints.remove(d);
                        break;
                    } else if (s2 == 0 && coplanar) {
                        supportPoints.remove(d);
                        break;
                    }

                    a2 = tetraVolume(a, b, Vector3.Zero, d);

                    s2 = a2 > 0 ? 1 : (a2 < 0 ? -1 : 0);

                    if (s2 != s1 && s2 != 0) {
                        reduceSimplex(a, b, d, direction);
                        supportPoints.remove(c);
                        break;
                    } else if (s2 == 0 && coplanar) {
                        supportPoints.remove(c);
                        break;
                    }

                    a2 = tetraVolume(a, Vector3.Zero, c, d);

                    s2 = a2 > 0 ? 1 : (a2 < 0 ? -1 : 0);

                    if (s2 != s1 && s2 != 0) {
                        reduceSimplex(a, c, d, direction);
                        supportPoints.remove(b);
                        break;
                    } else if (s2 == 0 && coplanar) {
                        supportPoints.remove(b);
                        break;
                    }

                    a2 = tetraVolume(Vector3.Zero, b, c, d);
                    s2 = a2 > 0 ? 1 : (a2 < 0 ? -1 : 0);

                    if (s2 != s1 && s2 != 0) {
                        reduceSimplex(b, c, d, direction);
                        supportPoints.remove(a);
                    } else {
                        // The origin is on the inner side of all four faces, or on the last face's
                        // plane without coplanar, so the shapes intersect.
                        if (s2 != 0 || !coplanar) {
                            return true;
                        }
                        supportPoints.remove(a);
                    }
                    break;
                }
            }

            // The origin lies on the lower simplex, so a new direction off that feature is chosen
            // to try to add a vertex.
            if (pointTest) {
                if (supportPoints.size() == 4)
                    return true;
                if (supportPoints.size() == 2) {
                    Vector3 c = supportPoints.get(0).cpy().sub(supportPoints.get(1));
                    // A zero component of the segment vector makes that axis perpendicular to it;
                    // otherwise c with z negated is used.
                    if (c.x == 0f)
                        direction.set(1, 0, 0);
                    else if (c.y == 0f)
                        direction.set(0, 1, 0);
                    else if (c.z == 0f)
                        direction.set(0, 0, 1);
                    else
                        direction.set(c.x, c.y, -c.z);
                } else {
                    Vector3 b = supportPoints.get(1).cpy().sub(supportPoints.get(2));
                    Vector3 a = supportPoints.get(0).cpy().sub(supportPoints.get(2));
                    // The cross of two triangle edges is the triangle's normal.
                    direction.set(a.crs(b));
                }
                originTouched = true;
            }
        }
        return false;
    }

    /**
     * Determinant of the rows (x, y, z, 1) for the four points, which is six times the signed
     * volume; a=(0,0,0), b=(1,0,0), c=(0,1,0), d=(0,0,1) gives -1. intersects uses only its sign.
     */
    public final float tetraVolume(Vector3 a, Vector3 b, Vector3 c, Vector3 d) {
        float a1 = a.x, a2 = b.x, a3 = c.x, a4 = d.x;
        float b1 = a.y, b2 = b.y, b3 = c.y, b4 = d.y;
        float c1 = a.z, c2 = b.z, c3 = c.z, c4 = d.z;
        float d1 = 1, d2 = 1, d3 = 1, d4 = 1;
        Matrix4 m = new Matrix4(new float[]{a1, a2, a3, a4, b1, b2, b3, b4, c1, c2, c3, c4, d1, d2, d3, d4});
        return m.det();
    }

    /**
     * q is the target absolute orientation: only the delta from the stored rotation is applied
     * about center, so going from 30° to 90° about Y turns the hull by 60°. size is not
     * recomputed.
     */
    public void rotate(Quaternion q) {
        float z = q.getAngleAround(Vector3.Y);
        float r = rotation.getAngleAround(Vector3.Y);
        Quaternion rot = q.cpy().mul(rotation.cpy().conjugate());
        float ang = rot.getAngleAround(Vector3.Y);

        centroid.sub(center);
        centroid.mul(rot);
        centroid.add(center);
        for (Vector3 v : vertices) {
            v.sub(center);
            v.mul(rot);
            v.add(center);
        }
        rotation.set(q);
    }

    /**
     * Index triple built by getFaces from the first three half-edge targets of a polygon.
     */
    public static class Face {
        public int first;
        public int second;
        public int third;

        public Face(int first, int second, int third) {
            this.first = first;
            this.second = second;
            this.third = third;
        }

        @Override
        public String toString() {
            String result = "Face : [";
            result += first + "," + second + ",";
            return result + third + "]";
        }
    }
}
