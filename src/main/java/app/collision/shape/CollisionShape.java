/*
 * Convex hull builder for collision shapes. buildHull derives a tolerance from the points' extent,
 * grows a hull from a starting tetrahedron one point at a time, then records which inputs are hull
 * vertices. It turns each triangular face into a Polygon whose half-edges are linked to their
 * neighbours through opposite. Every buildHull call replaces all the fields. triangulate works on
 * the polygons already held and splits faces of more than three edges into triangles.
 */
package app.collision.shape;

import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Base of the collision shapes: the convex hull of a point set, kept as the input points
 * ({@link #pointRefs}), the hull's vertices among them ({@link #pointIndices}, {@link #pointCount})
 * and its faces as loops of half-edges ({@link #polygons}).
 */
public abstract class CollisionShape {

    /** A point of the input; {@code index} is its place among the hull vertices, or -1. */
    public static class Vertex {
        public final Vector3 position;
        public final int pointIndex;
        /**
         * Stays -1 unless buildHull finds the point on a face; hull vertices get 0, 1, 2… in input
         * order.
         */
        public int index = -1;

        public Vertex(Vector3 position, int pointIndex) {
            this.position = position;
            this.pointIndex = pointIndex;
        }
    }

    public Vertex[] pointRefs = new Vertex[0];
    /**
     * Only the first pointCount entries are set: each holds the input index of a hull vertex, in
     * increasing order.
     */
    public int[] pointIndices = new int[0];
    public int pointCount;
    public final Vector<Polygon> polygons = new Vector<>();

    /**
     * Builds the convex hull of the points (at least four, not all in one plane) by adding the
     * points one at a time to a starting tetrahedron.
     */
    public void buildHull(Vector3[] points) {
        int n = points.length;
        if (n < 4) {
            throw new IllegalArgumentException("Less than four input points specified");
        }
        pointRefs = new Vertex[n];
        float maxX = 0, maxY = 0, maxZ = 0;
        for (int i = 0; i < n; i++) {
            pointRefs[i] = new Vertex(points[i].cpy(), i);
            maxX = Math.max(maxX, Math.abs(points[i].x));
            maxY = Math.max(maxY, Math.abs(points[i].y));
            maxZ = Math.max(maxZ, Math.abs(points[i].z));
        }
        // Scales with the input's extent. Example: with coordinates up to 10 in magnitude on each
        // axis, the tolerance is 3 × 1.1920929E-7 × 30, about 1.07E-5.
        double tolerance = 3 * 1.1920929E-7 * (maxX + maxY + maxZ);

        // starting tetrahedron: extreme point, farthest from it, farthest from that line, farthest from that plane
        int i0 = 0;
        for (int i = 1; i < n; i++) {
            // The comparison is strict, so on equal x the first such point is kept.
            if (points[i].x < points[i0].x) i0 = i;
        }
        int i1 = i0;
        double best = -1;
        for (int i = 0; i < n; i++) {
            double d = points[i].dst2(points[i0]);
            if (d > best) { best = d; i1 = i; }
        }
        Vector3 u = points[i1].cpy().sub(points[i0]);
        int i2 = i0;
        best = -1;
        for (int i = 0; i < n; i++) {
            // The cross product's length is the point's distance from the line through i0 and i1
            // times |u|, hence the check below against tolerance × |u|.
            double d = u.cpy().crs(points[i].cpy().sub(points[i0])).len();
            if (d > best) { best = d; i2 = i; }
        }
        Vector3 planeNormal = u.cpy().crs(points[i2].cpy().sub(points[i0]));
        // Also reached when all points are equal: u is zero, every cross product is zero, and best
        // stays 0.
        if (best <= tolerance * u.len() || planeNormal.isZero()) {
            throw new IllegalArgumentException("Input points appear to be colinear");
        }
        planeNormal.nor();
        int i3 = i0;
        best = -1;
        for (int i = 0; i < n; i++) {
            // The absolute value is used, so the farthest point on either side of the plane is
            // taken.
            double d = Math.abs(planeNormal.dot(points[i].cpy().sub(points[i0])));
            if (d > best) { best = d; i3 = i; }
        }
        if (best <= tolerance) {
            throw new IllegalArgumentException("Input points appear to be coplanar");
        }

        List<int[]> faces = new ArrayList<>();
        int[][] start = {{i0, i1, i2}, {i0, i3, i1}, {i1, i3, i2}, {i2, i3, i0}};
        // The centroid of four non-coplanar points lies strictly inside their tetrahedron, so it
        // can orient the faces.
        Vector3 inside = points[i0].cpy().add(points[i1]).add(points[i2]).add(points[i3]).scl(0.25f);
        for (int[] f : start) {
            // A face with the centroid on its positive side is reversed. After this, every face's
            // (b−a)×(c−a) points outward.
            faces.add(distance(points, f, inside) > 0 ? new int[]{f[0], f[2], f[1]} : f);
        }

        for (int p = 0; p < n; p++) {
            if (p == i0 || p == i1 || p == i2 || p == i3) continue;
            List<int[]> visible = new ArrayList<>();
            for (int[] f : faces) {
                // Faces the point lies more than tolerance above. A point inside the hull, or
                // within tolerance of it, sees none and is skipped for good.
                if (distance(points, f, points[p]) > tolerance) visible.add(f);
            }
            if (visible.isEmpty()) continue;
            HashSet<Long> edges = new HashSet<>();
            for (int[] f : visible) {
                for (int k = 0; k < 3; k++) edges.add(key(f[k], f[(k + 1) % 3]));
            }
            // Arrays compare by identity, so removeAll drops exactly the visible face objects.
            faces.removeAll(visible);
            for (int[] f : visible) {
                for (int k = 0; k < 3; k++) {
                    int a = f[k], b = f[(k + 1) % 3];
                    // An edge whose reverse is absent borders a face that stays, so it lies on the
                    // horizon. The new face keeps the direction a→b, so its winding stays outward.
                    if (!edges.contains(key(b, a))) faces.add(new int[]{a, b, p});
                }
            }
        }

        // hull vertices in input order
        boolean[] used = new boolean[n];
        for (int[] f : faces) {
            for (int v : f) used[v] = true;
        }
        pointCount = 0;
        // Sized n for the worst case; pointCount says how many entries are used.
        pointIndices = new int[n];
        for (int i = 0; i < n; i++) {
            if (used[i]) {
                pointRefs[i].index = pointCount;
                pointIndices[pointCount++] = i;
            }
        }

        polygons.clear();
        HashMap<Long, HalfEdge> byKey = new HashMap<>();
        for (int[] f : faces) {
            Polygon polygon = Polygon.triangle(pointRefs[f[0]], pointRefs[f[1]], pointRefs[f[2]]);
            polygons.add(polygon);
            HalfEdge e = polygon.firstEdge;
            for (int k = 0; k < 3; k++) {
                // the edge pointing at f[k] starts at f[(k + 2) % 3]
                byKey.put(key(f[(k + 2) % 3], f[k]), e);
                e = e.next;
            }
        }
        for (java.util.Map.Entry<Long, HalfEdge> entry : byKey.entrySet()) {
            long k = entry.getKey();
            // The key's low 32 bits are the edge's end and its high bits its start, so this looks
            // up the reverse edge, which belongs to the neighbouring face.
            entry.getValue().opposite = byKey.get(key((int) (k & 0xffffffffL), (int) (k >>> 32)));
        }
    }

    /** Splits every face with more than three edges into a fan of triangles. */
    public void triangulate() {
        // buildHull makes only triangles, so right after it every face is kept as it is.
        Vector<Polygon> result = new Vector<>();
        for (Iterator<Polygon> it = polygons.iterator(); it.hasNext(); ) {
            Polygon polygon = it.next();
            if (polygon.edgeCount <= 3) {
                result.add(polygon);
                continue;
            }
            HalfEdge first = polygon.firstEdge;
            HalfEdge edge = first.next;
            // A face of m edges gives m − 2 triangles; a quad v0 v1 v2 v3 gives (v0, v1, v2) and
            // (v0, v2, v3).
            while (edge.next != first) {
                // The new triangles get normals from their positions, but their half-edges have no
                // opposite set.
                result.add(Polygon.triangle(first.vertex, edge.vertex, edge.next.vertex));
                edge = edge.next;
            }
        }
        polygons.clear();
        polygons.addAll(result);
    }

    private static long key(int from, int to) {
        // The start goes in the high 32 bits and the end in the low bits. For example key(1, 2) is
        // 4294967298 and key(2, 1) differs, so direction counts.
        return ((long) from << 32) | (to & 0xffffffffL);
    }

    private static double distance(Vector3[] points, int[] f, Vector3 p) {
        Vector3 a = points[f[0]], b = points[f[1]], c = points[f[2]];
        double ux = b.x - a.x, uy = b.y - a.y, uz = b.z - a.z;
        double vx = c.x - a.x, vy = c.y - a.y, vz = c.z - a.z;
        double nx = uy * vz - uz * vy, ny = uz * vx - ux * vz, nz = ux * vy - uy * vx;
        double len = Math.sqrt(nx * nx + ny * ny + nz * nz);
        // A face of zero area gives 0, so it never counts as visible.
        if (len == 0) return 0;
        // Signed distance along (b−a)×(c−a). For a (0,0,0), b (1,0,0), c (0,1,0) and p (0,0,2) the
        // result is 2.
        return (nx * (p.x - a.x) + ny * (p.y - a.y) + nz * (p.z - a.z)) / len;
    }
}
