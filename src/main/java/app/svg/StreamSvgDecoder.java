/*
 * Glide decoder that parses a whole input stream as an SVG document, with no check of the data
 * beforehand.
 */
package app.svg;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.IOException;
import java.io.InputStream;

public class StreamSvgDecoder implements ResourceDecoder<InputStream, SVG> {
    @Override
    public boolean handles(InputStream inputStream, Options options) {
        // Claims every stream, so a non-SVG stream fails later in decode.
        return true;
    }

    @Override
    public Resource<SVG> decode(InputStream inputStream, int width, int height, Options options) throws IOException {
        try {
            // The requested width and height are not used; a parse failure becomes an IOException
            // so Glide treats it as a failed load.
            return new com.bumptech.glide.load.resource.SimpleResource<>(SVG.getFromInputStream(inputStream));
        } catch (SVGParseException exception) {
            throw new IOException("Cannot load SVG from stream", exception);
        }
    }
}
