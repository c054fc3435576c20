/*
 * Load parameters for a binary model load. They add an optional open InputStream to the base path,
 * and stream stays null unless the caller sets it.
 */
package engine.loading.params;

import java.io.InputStream;

import scene.MaterialSource;

/**
 * Parameters of a binary (.i3db) load; an open stream, when given, is read instead of the file.
 */
public class StreamParams extends AssetParameters<MaterialSource> {

    public InputStream stream;

    public StreamParams(String basePath) {
        super(basePath);
    }
}
