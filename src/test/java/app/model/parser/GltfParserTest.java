/*
 * Checks how GltfParser turns glTF JSON plus binary buffers into a Model2's meshes and nodes. The
 * cases cover a primitive without indices, child nodes that must not become roots, a second buffer
 * read from the file its uri names, and vertex colours. Most tests go through parse, which places
 * one triangle's positions and indices in a single little-endian buffer. That buffer is handed in
 * as the context's bytes. The test with a file swaps Gdx.files for a headless one and restores it
 * in finally.
 */
package app.model.parser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonReader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import app.model.data.DataContent;
import app.model.io.material.MaterialParser;
import scene.MaterialSource;
import scene.model.Model2;
import scene.model.Node2;

@RunWith(RobolectricTestRunner.class)
public class GltfParserTest {

    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /** One triangle's positions, then the 16-bit indices 0, 1, 2. */
    private static Model2 parse(String nodes, String primitive) {
        // 36 bytes hold 3 vertices of 3 floats at 4 bytes each, and 6 bytes hold 3 shorts; they
        // match the buffer views 0 to 36 and 36 to 42. glTF binary data is little-endian.
        ByteBuffer bytes = ByteBuffer.allocate(36 + 6).order(ByteOrder.LITTLE_ENDIAN);
        for (float f : new float[] {0f, 0f, 0f, 1f, 0f, 0f, 0f, 1f, 0f}) bytes.putFloat(f);
        bytes.putShort((short) 0).putShort((short) 1).putShort((short) 2);
        DataContent<MaterialSource> context = new DataContent<>();
        context.basePath = "models";
        context.bytes = bytes.array();
        Model2 model = new Model2("sofa");
        // In glTF, componentType 5126 is FLOAT and 5123 is UNSIGNED_SHORT, so accessor 0 is the
        // positions and accessor 1 the 16-bit indices.
        new GltfParser(new MaterialParser(), context, new JsonReader().parse("{"
                + "buffers: [{byteLength: 42}],"
                + "bufferViews: [{buffer: 0, byteLength: 36}, {buffer: 0, byteOffset: 36, byteLength: 6}],"
                + "accessors: [{bufferView: 0, componentType: 5126, count: 3, type: VEC3},"
                + "  {bufferView: 1, componentType: 5123, count: 3, type: SCALAR}],"
                + "meshes: [{primitives: [" + primitive + "]}],"
                + "nodes: " + nodes + "}")).parseModel(model);
        return model;
    }

    @Test
    public void aPrimitiveWithoutIndicesDrawsItsVerticesInOrder() {
        // With no indices in the primitive, the expected indices 0, 1, 2 are made from the 3
        // vertices in order.
        Model2 model = parse("[{name: sofa, mesh: 0}]", "{attributes: {POSITION: 0}}");

        assertEquals(1, model.meshes.size);
        assertArrayEquals(new int[] {0, 1, 2}, model.meshes.get(0).parts.get(0).indices);
        // The node's part names the mesh part through meshId, which is how a node is tied to the
        // geometry it draws.
        assertEquals(model.meshes.get(0).parts.get(0).name, model.nodes.get(0).parts.get(0).meshId);
    }

    @Test
    public void onlyNodesThatAreNoChildBecomeRoots() {
        // Node 1 is listed as a child of node 0, so only node 0 is expected as a root, with the
        // seat under it.
        Model2 model = parse("[{name: sofa, children: [1]}, {name: seat, mesh: 0}]",
                "{attributes: {POSITION: 0}, indices: 1}");

        assertEquals(1, model.nodes.size);
        Node2 sofa = model.nodes.get(0);
        assertEquals("sofa", sofa.id);
        assertEquals(1, sofa.children.size);
        assertEquals("seat", sofa.children.get(0).id);
        assertEquals(model.meshes.get(0).parts.get(0).name, sofa.children.get(0).parts.get(0).meshId);
    }

    @Test
    public void aSecondBufferIsReadFromTheFileItsUriNames() throws Exception {
        ByteBuffer positions = ByteBuffer.allocate(36).order(ByteOrder.LITTLE_ENDIAN);
        for (float f : new float[] {0f, 0f, 0f, 1f, 0f, 0f, 0f, 1f, 0f}) positions.putFloat(f);
        // These bytes are the little-endian shorts 0, 1 and 2.
        new FileHandle(folder.newFile("indices.bin")).writeBytes(new byte[] {0, 0, 1, 0, 2, 0}, false);
        DataContent<MaterialSource> context = new DataContent<>();
        // The base path is the temporary folder, so the second buffer's uri indices.bin is found
        // there. The first buffer still comes from context.bytes; the test never writes
        // positions.bin.
        context.basePath = folder.getRoot().getPath();
        context.bytes = positions.array();
        Model2 model = new Model2("sofa");
        Files files = Gdx.files;
        Gdx.files = new HeadlessFiles();
        try {
            new GltfParser(new MaterialParser(), context, new JsonReader().parse("{"
                    + "buffers: [{uri: positions.bin, byteLength: 36}, {uri: indices.bin, byteLength: 6}],"
                    + "bufferViews: [{buffer: 0, byteLength: 36}, {buffer: 1, byteLength: 6}],"
                    + "accessors: [{bufferView: 0, componentType: 5126, count: 3, type: VEC3},"
                    + "  {bufferView: 1, componentType: 5123, count: 3, type: SCALAR}],"
                    + "meshes: [{primitives: [{attributes: {POSITION: 0}, indices: 1}]}],"
                    + "nodes: [{name: sofa, mesh: 0}]}")).parseModel(model);
        } finally {
            Gdx.files = files;
        }

        assertArrayEquals(new int[] {0, 1, 2}, model.meshes.get(0).parts.get(0).indices);
    }

    @Test
    public void vertexColoursAreWrittenIntoTheVertices() {
        // 48 bytes hold 3 vertices of VEC4 colour floats at 4 bytes each.
        ByteBuffer bytes = ByteBuffer.allocate(36 + 48).order(ByteOrder.LITTLE_ENDIAN);
        for (float f : new float[] {0f, 0f, 0f, 1f, 0f, 0f, 0f, 1f, 0f}) bytes.putFloat(f);
        // Every vertex gets the colour 0.25, 0.5, 0.75, 1.
        for (int k = 0; k < 3; k++) bytes.putFloat(0.25f).putFloat(0.5f).putFloat(0.75f).putFloat(1f);
        DataContent<MaterialSource> context = new DataContent<>();
        context.bytes = bytes.array();
        Model2 model = new Model2("sofa");
        new GltfParser(new MaterialParser(), context, new JsonReader().parse("{"
                + "buffers: [{byteLength: 84}],"
                + "bufferViews: [{buffer: 0, byteLength: 36}, {buffer: 0, byteOffset: 36, byteLength: 48}],"
                + "accessors: [{bufferView: 0, componentType: 5126, count: 3, type: VEC3},"
                + "  {bufferView: 1, componentType: 5126, count: 3, type: VEC4}],"
                + "meshes: [{primitives: [{attributes: {POSITION: 0, COLOR_0: 1}}]}],"
                + "nodes: [{name: sofa, mesh: 0}]}")).parseModel(model);

        // No position holds 0.75, so counting 0.75 in the vertex data finds one blue component per
        // vertex; 3 means all three vertices carry their colour.
        int blues = 0;
        for (float f : model.meshes.get(0).vertices) if (f == 0.75f) blues++;
        assertEquals(3, blues);
    }
}
