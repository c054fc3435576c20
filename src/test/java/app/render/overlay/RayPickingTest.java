/*
 * Checks that picking by ray finds a triangle held in a child node under a moved parent, and gives
 * both the distance along the ray and the hit point in model space. The test builds a one-triangle
 * mesh and seeds RayPicking.boundsCache with the triangle's box. It then builds the node tree,
 * computes its global transforms and casts one ray down the z axis. The cache entry and the mesh
 * are removed and disposed in finally, so no later test sees an entry for a disposed mesh.
 */
package app.render.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.model.MeshPart;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.graphics.g3d.model.NodePart;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.GdxNativesLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.geom.bounds.BoundingBox2;

/**
 * Picking a model's mesh by a ray, as a tap on the 3D view does through ModelBounds.
 */
@RunWith(RobolectricTestRunner.class)
public class RayPickingTest {

    /** A triangle in a child node, under a parent moved along x, is hit where it lies in the model. */
    @Test
    public void pickHitsATriangleInAChildOfAMovedNode() {
        // The mesh's buffers are allocated through libGDX native code, so the natives must be
        // loaded before the Mesh is made.
        GdxNativesLoader.load();
        // VertexArray keeps the data in client memory, so no GL context is needed; the mesh is
        // static, with room for 3 vertices and 3 indices, and holds positions only, 3 floats each.
        Mesh mesh = new Mesh(Mesh.VertexDataType.VertexArray, true, 3, 3,
                new VertexAttribute(Usage.Position, 3, ShaderProgram.POSITION_ATTRIBUTE));
        // The triangle spans x -1..1 and y -1..1 in the z 0 plane; at y 0 it covers x -0.5..0.5,
        // so the local origin lies inside it.
        mesh.setVertices(new float[] {-1, -1, 0, 1, -1, 0, 0, 1, 0});
        mesh.setIndices(new short[] {0, 1, 2});
        // The cache is keyed by the mesh's hash code, and the entry is the triangle's own extent.
        RayPicking.boundsCache.put(mesh.hashCode(), new BoundingBox2().extendTo(-1, -1, 0).extendTo(1, 1, 0));
        try {
            Node parent = new Node();
            parent.translation.set(10, 0, 0);
            Node child = new Node();
            // Together with the parent this puts the child's origin at (10, 5, 0), the triangle's
            // centre-line point.
            child.translation.set(0, 5, 0);
            child.parts.add(new NodePart(new MeshPart("triangle", mesh, 0, 3, GL20.GL_TRIANGLES), new Material("wood")));
            parent.addChild(child);
            // With true the call recurses into the children; without it the child's global
            // transform would stay the identity and the triangle would sit at the origin.
            parent.calculateTransforms(true);

            // The triangle lies around (10, 5, 0) in the model; the ray looks at it from 10 in front.
            Vector3 origin = new Vector3(10, 5, 10);
            Vector3 direction = new Vector3(0, 0, -1);
            // From z 10 straight down -z to the plane z 0 the distance is 10.
            assertEquals(10f, RayPicking.pickNodeDistance(null, parent, origin, direction), 1e-4f);
            Vector3 point = new Vector3();
            // pickNodePoint writes the hit into point and returns the same distance.
            assertEquals(10f, RayPicking.pickNodePoint(null, parent, origin, direction, point), 1e-4f);
            assertTrue(point.toString(), point.epsilonEquals(10, 5, 0, 1e-4f));
        } finally {
            // Removal must use the same key as the put, so it happens before the mesh is disposed.
            RayPicking.boundsCache.remove(mesh.hashCode());
            mesh.dispose();
        }
    }
}
