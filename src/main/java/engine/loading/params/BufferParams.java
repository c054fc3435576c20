/*
 * Adds an optional buffer read ahead of time.
 */
package engine.loading.params;

/**
 * Parameters of a glTF load whose binary buffer may be handed over already read.
 */
public class BufferParams<T> extends AssetParameters<T> {

    /**
     * Starts null; the only constructor sets just the base path.
     */
    public byte[] buffers;

    public BufferParams(String basePath) {
        super(basePath);
    }
}
