/*
 * Computes and keeps spatial data for one SceneModel: a model-space bounding box built at
 * construction, a world-space box derived on demand, ray distances, and a convex hull of vertex
 * positions built on first request. The constructor and getConvexHull both walk the instance's
 * top-level nodes and recurse into their children. Both skip disabled parts and parts whose
 * material id is "Material__Shadow" in any letter case. Node global transforms are applied during
 * those walks, while the instance transform is applied only by getTransformedBounds, which
 * distanceAlongRay uses for its box test. Hits on the mesh itself are left to RayPicking.
 */
package app.model.loader.scene;

import com.badlogic.gdx.graphics.g3d.model.MeshPart;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.graphics.g3d.model.NodePart;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.utils.Array;

import app.collision.obb.BoundsTracker;
import app.collision.obb.ConvexHull;
import app.geom.bounds.BoundsMarker;
import app.math.vector.vec3.Vector32;
import app.poi.map.PoiHandler;
import app.render.overlay.RayPicking;

public class ModelBounds implements PoiHandler {
    
    // basic data
    public final SceneModel owner;
    /**
     * Holds the model-space box; callers receive copies of it through getBounds and
     * getTransformedBounds.
     */
    public final BoundsTracker boundsBuilder;

    /**
     * Null until the first getConvexHull call fills it; later calls reuse it.
     */
    public ConvexHull vertexCache; // lazy loading

    public ModelBounds(SceneModel model) {
        this.owner = model;
        BoundingBox bounds = new BoundingBox();
        this.boundsBuilder = new BoundsTracker();

        // Every top-level node extends the same box, and extendBounds recurses into children, so
        // the result covers the whole node tree in model space.
        int nb = owner.instance.nodes.size;
        for (int i = 0; i < nb; ++ i) {
            Node node = owner.instance.nodes.get(i);
            extendBounds(node, bounds);
        }
        boundsBuilder.setFrom(bounds);
    }

    /**
     * Adds the vertices of the enabled non-shadow parts of a node and its children to the hull.
     */
    public static ConvexHull collectNodeVertices(Node node, ConvexHull hull) {
        int nb = node.parts.size;
        Array<Vector3> vertices = new Array<Vector3>();

        for (int i = 0; i < nb; ++ i) {
            NodePart part = node.parts.get(i);
            boolean ignore = !part.enabled || part.material.id.equalsIgnoreCase("Material__Shadow");
            if (!ignore) {
                MeshPart meshPart = part.meshPart;
                // getVertexSize is in bytes, so dividing by 4 gives floats per vertex, and the
                // loop below steps by that stride and takes the first three floats of each vertex
                // as its position; for example, a 32-byte vertex gives a stride of 8.
                int size = meshPart.mesh.getVertexSize() / 4;
                float[] indexBuffer = new float[size * meshPart.mesh.getNumVertices()];
                indexBuffer = meshPart.mesh.getVertices(indexBuffer);

                for (int v = 0; v < indexBuffer.length; v += size)
                    vertices.add(new Vector3(indexBuffer[v], indexBuffer[v+1], indexBuffer[v+2]));
            }
        }
        // Positions are moved into model space with the node's global transform before they join
        // the hull.
        for (Vector3 vertex : vertices) vertex.mul(node.globalTransform);
        hull.vertices.addAll(vertices);
        // The hull is rebuilt from every vertex collected so far once it holds at least four, so
        // it stays unbuilt with fewer, and each recursive call may rebuild it again.
        if (hull.vertices.size >= 4)
            hull.build(hull.vertices);

        // Children are visited after this node's vertices are added, so each child call builds on
        // the accumulated list.
        nb = node.getChildCount();
        for (int j = 0; j < nb; ++ j) {
            Node child = node.getChild(j);
            collectNodeVertices(child, hull);
        }
        return hull;
    }

    //region Bounding properties

    public BoundsMarker getBounds() {
        return boundsBuilder.copy();
    }

    /**
     * Builds a world-space box: the copied model-space box is transformed by the instance matrix,
     * then bounds is reset with inf and extended by each vertex of the transformed box.
     */
    public BoundsTracker getTransformedBounds() {
        BoundsTracker result = boundsBuilder.copy();
        Matrix4 model = owner.instance.transform;
        result.box.transform(model);
        result.bounds.inf();
        for (Vector3 vx : result.box.getVertices()) result.bounds.ext(vx);
        return result;
    }

    public static BoundingBox extendBounds (Node node, BoundingBox bounds) {
        int len = node.parts.size;
        for (int i = 0; i < len; ++ i) {
            NodePart p = node.parts.get(i);
            boolean ignore = !p.enabled || p.material.id.equalsIgnoreCase("Material__Shadow");
            if (!ignore) {
                MeshPart part = p.meshPart;
                // Extends the box by this part's vertex range, given by offset and size, after
                // applying the node's global transform.
                part.mesh.extendBoundingBox(bounds, part.offset, part.size, node.globalTransform);
            }
        }
        for (int i = 0, n = node.getChildCount(); i < n; ++ i) {
            Node child = node.getChild(i);
            extendBounds(child, bounds);
        }
        return bounds;
    }

    //endregion

    //region Distances

    public float distanceAlongRay(Vector32 origin, Vector32 direction, boolean usePickPoint) {
        Vector32 result = new Vector32(0f);
        Ray ray = new Ray();
        ray.set(origin.x, origin.y, origin.z, direction.x, direction.y, direction.z);

        // The box test uses the world-space box: a miss returns -1, and a hit returns either the
        // mesh pick distance or the straight distance to the entry point; for example, origin
        // (0,0,0) and entry point (3,4,0) give 5.
        BoundsTracker boundsData = getTransformedBounds();
        boundsData.ray.set(origin.x, origin.y, origin.z, direction.x, direction.y, direction.z);
        boolean hit = boundsData.box.intersectRay(boundsData.ray, boundsData.tempPoint);
        result.setValues(boundsData.tempPoint.x, boundsData.tempPoint.y, boundsData.tempPoint.z);
        if (hit) {
            // With a pick point the distance comes from mesh picking; otherwise it is the distance
            // from the ray origin to the box hit point.
            return usePickPoint ? RayPicking.pickDistance(owner, ray) : ray.origin.dst(result.x, result.y, result.z);
        }
        return -1f;
    }

    public float intersectRay(Vector32 origin, Vector32 direction, Vector32 result) {
        Vector3 collPoint = new Vector3();
        Ray ray = new Ray();
        ray.set(origin.x, origin.y, origin.z, direction.x, direction.y, direction.z);
        // RayPicking fills collPoint and supplies the distance; the point is copied into result
        // whatever distance comes back.
        float distance = RayPicking.pickPoint(owner, ray, collPoint);
        result.setValues(collPoint.x, collPoint.y, collPoint.z);
        return distance;
    }

    public ConvexHull getConvexHull() {
        // Built once from every top-level node; later calls reuse the cached hull and do not walk
        // the nodes again.
        if (vertexCache == null) {
            vertexCache = new ConvexHull();
            int nb = owner.instance.nodes.size;
            for (int i = 0; i < nb; ++ i) {
                Node node = owner.instance.nodes.get(i);
                collectNodeVertices(node, vertexCache);
            }
        }
        // Callers get vertexCache.copy(), not the cached hull itself.
        return vertexCache.copy();
    }
    
    //endregion
}
