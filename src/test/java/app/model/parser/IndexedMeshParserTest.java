/*
 * Loads models from a JSON scene description plus a raw byte stream through IndexedMeshParser and
 * checks the resulting Model2. The JSON gives a root node tree, geometries that point at vertex
 * and index buffers by position, and buffer entries with byte offsets and sizes into the stream.
 * The EmbeddedParseContext supplies the streams and says which one to read. Materials come from
 * LegacyMaterialLoader and are named by their index.
 */
package app.model.parser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import app.model.io.material.LegacyMaterialLoader;
import engine.loading.params.EmbeddedParseContext;
import scene.model.Mesh2;
import scene.model.Model2;
import scene.model.Node2;

@RunWith(RobolectricTestRunner.class)
public class IndexedMeshParserTest {

    /**
     * An identity matrix, so node matrices add no transform and any rotation found on the root
     * comes from the parser itself.
     */
    private static final String IDENTITY = "[1,0,0,0, 0,1,0,0, 0,0,1,0, 0,0,0,1]";

    @Test
    public void loadsAModelWithItsMeshNodesAndMaterials() {
        // Three vertices of x, y, z floats take 36 bytes, which vertexBuffers describes with
        // offset 0 and size 36.
        float[] triangle = {0f, 0f, 0f, 1f, 0f, 0f, 0f, 1f, 0f};
        ByteBuffer bytes = ByteBuffer.allocate(triangle.length * 4).order(ByteOrder.LITTLE_ENDIAN);
        for (float f : triangle) bytes.putFloat(f);
        JsonValue json = new JsonReader().parse("{"
                + "materials: [{type: LineBasic}],"
                + "root: {type: Node3D, matrix: " + IDENTITY + ", children: ["
                + "  {type: Model3D, name: chair, matrix: " + IDENTITY + ", geometry: 0, material: 0}]},"
                + "geometries: [{vertexBuffer: 0}],"
                + "vertexBuffers: [{format: 1, offset: 0, size: 36}]}");
        EmbeddedParseContext context = new EmbeddedParseContext();
        // bufferIndex picks which stream in buffers the parser reads, here the only one.
        context.buffers = new ByteArrayInputStream[] {new ByteArrayInputStream(bytes.array())};
        context.bufferIndex = 0;
        Model2 model = new Model2("chair");

        new IndexedMeshParser(new LegacyMaterialLoader(), context, json).parseModel(model);

        assertEquals(1, model.materials.size);
        assertEquals("material-0", model.materials.get(0).ids.get(0));
        assertEquals(1, model.nodes.size);
        Node2 root = model.nodes.get(0);
        // The root is turned -90 degrees about X (Z up to Y up): x * w = sin(-45deg) cos(-45deg)
        // whichever sign the quaternion takes.
        assertEquals(-0.5f, root.rotation.x * root.rotation.w, 1e-4f);
        assertEquals(0f, root.rotation.y, 1e-6f);
        assertEquals(0f, root.rotation.z, 1e-6f);
        Node2 chair = root.children.get(0);
        assertEquals("chair", chair.id);
        // The node keeps its JSON name as its id, while its name is built from the geometry index.
        assertEquals("mesh-0", chair.name);
        assertEquals("material-0", chair.parts.get(0).materialId);

        assertEquals(1, model.meshes.size);
        Mesh2 mesh = model.meshes.get(0);
        // Only positions are stored, so there is one attribute and vertices equals the input
        // floats exactly.
        assertEquals(1, mesh.attributes.length);
        assertArrayEquals(triangle, mesh.vertices, 0f);
        // The geometry has no indexBuffers, so the parser numbers the vertices in order.
        assertArrayEquals(new int[] {0, 1, 2}, mesh.parts.get(0).indices);
        assertEquals(chair.parts.get(0).meshId, mesh.parts.get(0).name);
    }

    @Test
    public void loadsEachIndexBufferOfAGeometryAsAPartOfItsOwn() {
        float[] triangle = {0f, 0f, 0f, 1f, 0f, 0f, 0f, 1f, 0f};
        // The buffer is 45 bytes: 36 for the vertices, 6 from offset 36, and 3 from offset 42. The
        // sizes in indexBuffers are byte counts, three indices each.
        ByteBuffer bytes = ByteBuffer.allocate(triangle.length * 4 + 6 + 3).order(ByteOrder.LITTLE_ENDIAN);
        for (float f : triangle) bytes.putFloat(f);
        // 16-bit indices 0, 1, 40000, then 8-bit indices 200, 1, 0
        bytes.putShort((short) 0).putShort((short) 1).putShort((short) 40000);
        // 200 is likewise stored as a negative byte and must be read unsigned.
        bytes.put((byte) 200).put((byte) 1).put((byte) 0);
        // The first index buffer names its format and the second gives a number; each one becomes
        // a mesh part of its own.
        JsonValue json = new JsonReader().parse("{"
                + "materials: [{type: LineBasic}],"
                + "root: {type: Node3D, matrix: " + IDENTITY + ", children: ["
                + "  {type: Model3D, name: chair, matrix: " + IDENTITY + ", geometry: 0, material: 0}]},"
                + "geometries: [{vertexBuffer: 0, indexBuffers: [0, 1]}],"
                + "vertexBuffers: [{format: 1, offset: 0, size: 36}],"
                + "indexBuffers: [{type: triangles, format: UNSIGNED_SHORT, offset: 36, size: 6},"
                + "  {type: triangles, format: 8, offset: 42, size: 3}]}");
        EmbeddedParseContext context = new EmbeddedParseContext();
        context.buffers = new ByteArrayInputStream[] {new ByteArrayInputStream(bytes.array())};
        context.bufferIndex = 0;
        Model2 model = new Model2("chair");

        new IndexedMeshParser(new LegacyMaterialLoader(), context, json).parseModel(model);

        Mesh2 mesh = model.meshes.get(0);
        assertEquals(2, mesh.parts.size);
        assertArrayEquals(new int[] {0, 1, 40000}, mesh.parts.get(0).indices);
        assertArrayEquals(new int[] {200, 1, 0}, mesh.parts.get(1).indices);
        // The two parts need distinct names because the node refers to them by name, with one node
        // part per index buffer in the same order.
        assertNotEquals(mesh.parts.get(0).name, mesh.parts.get(1).name);
        Node2 chair = model.nodes.get(0).children.get(0);
        assertEquals(mesh.parts.get(0).name, chair.parts.get(0).meshId);
        assertEquals(mesh.parts.get(1).name, chair.parts.get(1).meshId);
    }
}
