package app.svg;

import d.d.a.r.h;
import d.d.a.r.j;
import d.d.a.r.n.w;
import d.e.a.g;
import d.e.a.i;

import java.io.IOException;
import java.io.InputStream;

public class StreamSvgDecoder implements j<InputStream, g> {
    @Override
    public boolean a(InputStream inputStream, h hVar) {
        // Accepts every stream. A stream that is not valid SVG fails later in decode as an
        // IOException.
        return true;
    }

    @Override
    public w<g> a(InputStream inputStream, int i, int i2, h hVar) throws IOException {
        try {
            return new d.d.a.r.p.b<>(g.a(inputStream));
        } catch (i exception) {
            // Wraps the parse exception so the caller only has to handle IOException, and the
            // cause is kept.
            throw new IOException("Cannot load SVG from stream", exception);
        }
    }
}
