/*
 * Mutable state shared while one embedded model is parsed; every field is public and set by the
 * reader.
 */
package engine.loading.params;

import java.io.ByteArrayInputStream;

import d.a.e.a.array.InnerArray;
import scene.MaterialSource;
import scene.model.Model2;

/**
 * Parameters of a model whose binaries are embedded: the binaries by index and by name, and the
 * one being read.
 */
public class EmbeddedParseContext extends AssetParameters<MaterialSource> {

    public Model2 model;
    public ByteArrayInputStream[] buffers;
    public int bufferIndex;
    public byte[][] binaries;
    /**
     * Starts with room for sixteen names and grows past that.
     */
    public InnerArray<String> binaryNames = new InnerArray<>(16);
    public int index;

    public EmbeddedParseContext() {
        super();
    }

    /**
     * No range check: the index must lie within binaries, which must be set first.
     */
    public byte[] getBinary(int index) {
        return binaries[index];
    }
}
