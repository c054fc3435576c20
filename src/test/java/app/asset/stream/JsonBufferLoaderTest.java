/*
 * Checks that JsonBufferLoader, reading two glTF models one after the other with its shared
 * default parameters, leaves in those parameters the binary of the model read last, {3, 4, 5}, and
 * not the sofa's {1, 2}. Each model is written to its own temporary folder by model(). Gdx.files
 * is swapped for a headless implementation only while the loader reads.
 */
package app.asset.stream;

import static org.junit.Assert.assertArrayEquals;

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

import java.io.File;

import engine.loading.params.BufferParams;

@RunWith(RobolectricTestRunner.class)
public class JsonBufferLoaderTest {

    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes mesh.bin with the given bytes and a .gltf whose single buffer names mesh.bin by
     * relative uri, with byteLength taken from the binary (3 for the table). Each model gets its
     * own folder, so both can use the same file name mesh.bin.
     */
    private FileHandle model(String name, byte[] binary) throws Exception {
        File dir = folder.newFolder(name);
        new FileHandle(new File(dir, "mesh.bin")).writeBytes(binary, false);
        FileHandle gltf = new FileHandle(new File(dir, name + ".gltf"));
        gltf.writeString("{buffers: [{uri: mesh.bin, byteLength: " + binary.length + "}]}", false);
        return gltf;
    }

    @Test
    public void aModelLoadedWithTheDefaultParametersGetsItsOwnBinary() throws Exception {
        JsonBufferLoader loader = new JsonBufferLoader(new JsonReader(), null);
        FileHandle sofa = model("sofa", new byte[] {1, 2});
        FileHandle table = model("table", new byte[] {3, 4, 5});
        Files files = Gdx.files;
        // Gdx.files is a static shared by every test, so the previous value is kept and put back
        // in finally even when a read throws.
        Gdx.files = new HeadlessFiles();
        try {
            loader.readInput(sofa, loader.defaultParams);
            loader.readInput(table, loader.defaultParams);
        } finally {
            Gdx.files = files;
        }

        // The table's three bytes are expected, so the second read has replaced the sofa's data in
        // the shared params rather than keeping it.
        assertArrayEquals(new byte[] {3, 4, 5}, ((BufferParams<?>) loader.defaultParams).buffers);
    }
}
