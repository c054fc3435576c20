/*
 * Ray picking against libGDX model meshes. pickDistance and pickPoint move a world ray into the
 * model instance's space and walk its top-level nodes through pickNodeDistance or pickNodePoint.
 * Those carry the ray into each node's space, skip parts with material id Material__Shadow, cull
 * with an axis-aligned box through rayIntersectsBounds and test each indexed triangle with
 * triangleHitDistance. A box computed on the spot is stored in the static boundsCache.
 * pickDistance stops at the first hit, while pickPoint keeps the nearest one and returns its point
 * in the ray's space.
 */
package app.render.overlay;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g3d.model.MeshPart;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.graphics.g3d.model.NodePart;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.utils.GdxRuntimeException;

import app.geom.bounds.BoundingBox2;
import app.math.vector.vec3.Vector32;
import app.model.loader.scene.ModelResource;
import app.model.loader.scene.SceneModel;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.HashMap;

public final class RayPicking {

    /**
     * Intersects the segment that starts at the camera position and runs along its direction,
     * scaled by the position's squared length, with the plane, writing the hit into point. A
     * camera at (0,0,10) looking along (0,0,-1) gives a segment ending at (0,0,-90), which meets
     * the plane z = 0 at the origin; a camera at the origin gives a zero-length segment.
     */
    public static boolean intersectCameraPlane(final PerspectiveCamera camera, Plane dontModifyIt, Vector3 point) {
        Vector3 start = camera.position.cpy();
        Vector3 end = start.cpy().add(camera.direction.cpy().scl(start.len2()));

        return Intersector.intersectSegmentPlane(start, end, dontModifyIt, point);
    }

    /**
     * Mesh boxes keyed by Mesh.hashCode() and shared by all callers; the shown code only adds
     * entries, when a mesh's box had to be computed on the spot.
     */
    public static final HashMap<Integer, BoundingBox2> boundsCache = new HashMap<>();

    /**
     * Slab test for a box given by its center and full extents, which are halved here. Example:
     * origin (0,0,-5), direction (0,0,1), center 0, extents 2. The z slab gives 4 and 6, while x
     * and y divide by zero into -Infinity and +Infinity, so the ray is inside from 4 to 6 and
     * counts as a hit.
     */
    public static boolean rayIntersectsBounds(Ray r, Vector32 center, Vector32 extents) {
        Vector3 dirfrac = new Vector3();
        dirfrac.x = 1 / r.direction.x;
        dirfrac.y = 1 / r.direction.y;
        dirfrac.z = 1 / r.direction.z;

        float t1 = (center.x - extents.x * 0.5f - r.origin.x) * dirfrac.x;
        float t2 = (center.x + extents.x * 0.5f - r.origin.x) * dirfrac.x;
        float t3 = (center.y - extents.y * 0.5f - r.origin.y) * dirfrac.y;
        float t4 = (center.y + extents.y * 0.5f - r.origin.y) * dirfrac.y;
        float t5 = (center.z - extents.z * 0.5f - r.origin.z) * dirfrac.z;
        float t6 = (center.z + extents.z * 0.5f - r.origin.z) * dirfrac.z;

        if (t1 > t2) {
            float tt = t1;
            t1 = t2;
            t2 = tt;
        }
        if (t3 > t4) {
            float tt = t3;
            t3 = t4;
            t4 = tt;
        }
        if (t5 > t6) {
            float tt = t5;
            t5 = t6;
            t6 = tt;
        }

        // tmax is where the ray has entered all three slabs and tmin where it first leaves one; an
        // origin inside the box gives tmax < 0 <= tmin and still counts.
        float tmax = Math.max(Math.max(t1, t3), t5);
        float tmin = Math.min(Math.min(t2, t4), t6);

        return tmin >= 0 && tmin >= tmax; // Intersection exists in front of the ray origin
    }

    /**
     * Barycentric ray-triangle test returning 0 for any miss, so callers take only positive values
     * as hits; distances are in multiples of rayDir's length. For v0 (0,0,0), v1 (1,0,0), v2
     * (0,1,0), origin (0.25,0.25,1) and direction (0,0,-1): det = 1, u = 0.25, v = 0.25, distance
     * 1 and point (0.25,0.25,0).
     */
    public static float triangleHitDistance(Vector3 rayOrigin, Vector3 rayDir,
                                            Vector3 v0, Vector3 v1, Vector3 v2,
                                            Vector3 intersection) {
        Vector3 e1 = new Vector3(v1);
        e1.sub(v0);
        Vector3 e2 = new Vector3(v2);
        e2.sub(v0);
        // e1 is copied for this cross product so it stays the edge used for det below; triangles
        // whose normal (v1-v0)x(v2-v0) points along the ray are dropped.
        if (e1.cpy().crs(e2).dot(rayDir) > 0.0f) return 0.0f; // Back facing triangles excluded
        Vector3 p = new Vector3(rayDir);
        p.crs(e2);
        float det = e1.dot(p);
        if (det == 0.0f) return 0.0f; // Parallel plane ray
        float invDet = 1.0f / det;
        Vector3 t = new Vector3(rayOrigin);
        t.sub(v0);
        float u = t.dot(p) * invDet;
        if (u < 0 || u > 1) return 0.0f;
        Vector3 q = new Vector3(t);
        q.crs(e1);
        float v = rayDir.dot(q) * invDet;
        if (!(v >= 0 && u + v <= 1)) return 0.0f;
        // pickNodeDistance passes null and needs only the distance; on the point path, q is reused
        // as scratch for the offset.
        if (intersection == null) return e2.dot(q) * invDet; // Only get distance
        float dist = e2.dot(q) * invDet;
        intersection.set(rayOrigin).add(q.set(rayDir).setLength(dist));
        return dist;
    }


    /**
     * Returns the first positive hit found, not the nearest one. The search goes in part order,
     * then depth-first through the children, and gives -1 when nothing is hit. The ray is moved
     * into node-local space, and children receive the ray as given to this node.
     */
    public static float pickNodeDistance(ModelResource model, Node node, Vector3 rayOrigin, Vector3 rayDir) {
        Matrix4 global = new Matrix4(node.globalTransform);

        global.inv();

        Vector3 newOrigin = new Vector3(rayOrigin);
        Vector3 newDir = new Vector3(rayDir);

        // The origin goes through the inverse global transform and the direction through unrotate,
        // then the direction is normalised, so distances come out in node-local units.
        newOrigin.mul(global);

        newDir.unrotate(node.globalTransform);
        newDir.nor();

        Ray newRay = new Ray(newOrigin, newDir);

        for (int pi = 0; pi < node.parts.size; pi++) {
            NodePart p = node.parts.get(pi);
            MeshPart mp = p.meshPart;

            FloatBuffer verts = mp.mesh.getVerticesBuffer();
            ShortBuffer indices = mp.mesh.getIndicesBuffer();

            VertexAttribute posAttr = mp.mesh.getVertexAttribute(Usage.Position);
            // Byte sizes become float counts: a 32-byte vertex with position at byte 0 gives
            // vertexSize 8 and offset 0, so index 5 reads floats 40 to 42.
            int offset = posAttr.offset / 4;
            int vertexSize = mp.mesh.getVertexSize() / 4;

            // mp.offset and mp.size count indices, and the loop below reads them as a triangle
            // list, three per triangle.
            int mstart = mp.offset;
            int mend = mstart + mp.size;

            // Shadow parts are skipped before the position check, so they cannot throw there.
            if (p.material.id.equals("Material__Shadow")) {
                continue;
            }

            if (posAttr.numComponents != 3)
                throw new GdxRuntimeException("Need regular triangles");

            // The key covers the whole mesh, so parts sharing a mesh share one box spanning all
            // its vertices; with a model, only its meshBounds is consulted here.
            int cacheKey = mp.mesh.hashCode();
            BoundingBox2 b = (model != null) ? model.meshBounds.get(cacheKey) : boundsCache.get(cacheKey);

            if (b == null) {
                // This is bad, cache the calculation
                BoundingBox box = mp.mesh.calculateBoundingBox();
                b = new BoundingBox2();
                b.extendTo(box.min.x, box.min.y, box.min.z);
                b.extendTo(box.max.x, box.max.y, box.max.z);

                boundsCache.put(cacheKey, b);
                Gdx.app.log("Ray Test performance warning", "No pre-calculated bbox for mesh " + mp.mesh.hashCode());
            }

            if (!rayIntersectsBounds(newRay, b.center, b.size)) continue;

            Vector3 v0 = new Vector3();
            Vector3 v1 = new Vector3();
            Vector3 v2 = new Vector3();

            for (int i = 0; i < mend - mstart; i += 3) {
                int i0 = indices.get(mstart + i) * vertexSize + offset;
                int i1 = indices.get(mstart + i + 1) * vertexSize + offset;
                int i2 = indices.get(mstart + i + 2) * vertexSize + offset;

                v0.set(verts.get(i0), verts.get(i0 + 1), verts.get(i0 + 2));
                v1.set(verts.get(i1), verts.get(i1 + 1), verts.get(i1 + 2));
                v2.set(verts.get(i2), verts.get(i2 + 1), verts.get(i2 + 2));


                float tempPointDistance = triangleHitDistance(newOrigin, newDir, v0, v1, v2, null);

                if (tempPointDistance > 0f) return tempPointDistance;
            }
        }

        for (Node child : node.getChildren()) {
            // Children get this node's input ray, not newOrigin and newDir, because each
            // globalTransform already includes the parent transforms.
            float res = pickNodeDistance(model, child, rayOrigin, rayDir);
            if (res > 0) return res;
        }
        return -1f;
    }

    /**
     * Returns the first positive distance over the top-level nodes in list order, in the hit
     * node's local units, or -1 when none hits.
     */
    public static float pickDistance(SceneModel model, Ray ray) {
        Vector3 worldRayOrigin = ray.origin.cpy();
        Vector3 worldRayDir = ray.direction.cpy();

        Matrix4 globalTransform = new Matrix4(model.instance.transform);
        globalTransform.inv();

        worldRayOrigin.mul(globalTransform);
        // The direction is not normalised here; each node call normalises its own copy.
        worldRayDir.unrotate(model.instance.transform);

        for (Node n : model.instance.nodes) {
            float res = pickNodeDistance((ModelResource) model.delegate, n, worldRayOrigin, worldRayDir);
            if (res > 0) return res;
        }
        return -1f;
    }

    // Work in same space as ray
    public static float pickPoint(SceneModel model, Ray ray, Vector3 intersection) {
        Vector3 worldRayOrigin = ray.origin.cpy();
        Vector3 worldRayDir = ray.direction.cpy();

        Matrix4 globalTransform = new Matrix4(model.instance.transform);
        globalTransform.inv();

        worldRayOrigin.mul(globalTransform);
        worldRayDir.unrotate(model.instance.transform);

        Vector3 inter = new Vector3();
        // nearest stays infinite when no node hits, which becomes -1 below and leaves intersection
        // unchanged.
        float nearest = Float.POSITIVE_INFINITY;

        for (Node n : model.instance.nodes) {
            float res = pickNodePoint((ModelResource) model.delegate, n, worldRayOrigin, worldRayDir, inter);
            if (res > 0 && res < nearest) {
                intersection.set(inter);
                nearest = res;
            }
        }

        if (Float.isInfinite(nearest)) return -1f;

        // Node results are in model space, so the instance transform takes the point back into the
        // ray's space.
        intersection.mul(model.instance.transform);

        return nearest;
    }


    /**
     * Like pickNodeDistance, but checks every triangle and child and keeps the smallest positive
     * distance. The point is written to intersection in model space; a miss returns -1 and leaves
     * intersection untouched.
     */
    public static float pickNodePoint(ModelResource model, Node node, Vector3 rayOrigin, Vector3 rayDir, Vector3 intersection) {
        Matrix4 global = new Matrix4(node.globalTransform);
        global.inv();

        Vector3 newOrigin = new Vector3(rayOrigin);
        Vector3 newDir = new Vector3(rayDir);

        newOrigin.mul(global);

        newDir.unrotate(node.globalTransform);
        newDir.nor();

        Ray newRay = new Ray(newOrigin, newDir);

        // Scratch for triangle points and then for child results, copied into intersection only on
        // a nearer hit.
        Vector3 inter = new Vector3();
        float nearest = Float.POSITIVE_INFINITY;

        for (int pi = 0; pi < node.parts.size; pi++) {
            NodePart p = node.parts.get(pi);
            MeshPart mp = p.meshPart;

            FloatBuffer verts = mp.mesh.getVerticesBuffer();
            ShortBuffer indices = mp.mesh.getIndicesBuffer();

            VertexAttribute posAttr = mp.mesh.getVertexAttribute(Usage.Position);
            int offset = posAttr.offset / 4;
            int vertexSize = mp.mesh.getVertexSize() / 4;

            int mstart = mp.offset;
            int mend = mstart + mp.size;

            if (p.material.id.equals("Material__Shadow")) {
                continue;
            }

            if (posAttr.numComponents != 3)
                throw new GdxRuntimeException("Need regular triangles");

            int cacheKey = mp.mesh.hashCode();
            BoundingBox2 b = (model != null) ? model.meshBounds.get(cacheKey) : boundsCache.get(cacheKey);

            if (b == null) {
                // This is bad, cache the calculation
                BoundingBox box = mp.mesh.calculateBoundingBox();
                b = new BoundingBox2();
                b.extendTo(box.min.x, box.min.y, box.min.z);
                b.extendTo(box.max.x, box.max.y, box.max.z);

                boundsCache.put(cacheKey, b);
                Gdx.app.log("Ray Test performance warning", "No pre-calculated bbox for mesh " + mp.mesh.hashCode());
            }

            if (!rayIntersectsBounds(newRay, b.center, b.size)) continue;

            Vector3 v0 = new Vector3();
            Vector3 v1 = new Vector3();
            Vector3 v2 = new Vector3();

            for (int i = 0; i < mend - mstart; i += 3) {
                int i0 = indices.get(mstart + i) * vertexSize + offset;
                int i1 = indices.get(mstart + i + 1) * vertexSize + offset;
                int i2 = indices.get(mstart + i + 2) * vertexSize + offset;

                v0.set(verts.get(i0), verts.get(i0 + 1), verts.get(i0 + 2));
                v1.set(verts.get(i1), verts.get(i1 + 1), verts.get(i1 + 2));
                v2.set(verts.get(i2), verts.get(i2 + 1), verts.get(i2 + 2));


                float tempPointDistance = triangleHitDistance(newOrigin, newDir, v0, v1, v2, inter);

                if (tempPointDistance > 0f && tempPointDistance < nearest) {
                    intersection.set(inter);
                    nearest = tempPointDistance;
                }
            }
        }

        for (Node child : node.getChildren()) {
            // The child writes its point in model space, so it is carried into this node's space
            // to match the multiply below.
            float res = pickNodePoint(model, child, rayOrigin, rayDir, inter);
            if ((res > 0) && (res < nearest)) {
                intersection.set(inter).mul(global);
                nearest = res;
            }
        }

        if (Float.isInfinite(nearest)) return -1f;

        // inv() works in place, turning global back into the node's globalTransform so the
        // node-local point ends in model space; global is no longer the inverse after this.
        intersection.mul(global.inv());

        return nearest;
    }
}
