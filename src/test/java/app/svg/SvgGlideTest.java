/*
 * Runs StreamSvgDecoder and SvgDrawableTranscoder directly, without a Glide request. A stream of
 * SVG is accepted by handles, parsed by decode, and transcoded to a PictureDrawable whose picture
 * has the document's own 48 by 32 size. A stream that is not SVG must make decode fail with an
 * IOException whose message names SVG.
 */
package app.svg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.PictureDrawable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.caverock.androidsvg.SVG;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An SVG category icon goes through the decoder and transcoder that Glide is given.
 */
@RunWith(RobolectricTestRunner.class)
public class SvgGlideTest {

    @Test
    public void svgStreamBecomesAPictureDrawableOfTheDocumentSize() throws IOException {
        String svg = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"48\" height=\"32\">"
                + "<rect x=\"4\" y=\"4\" width=\"40\" height=\"24\" fill=\"#336699\"/></svg>";
        StreamSvgDecoder decoder = new StreamSvgDecoder();
        Options options = new Options();
        ByteArrayInputStream in = new ByteArrayInputStream(svg.getBytes(StandardCharsets.UTF_8));
        // decode reads the same stream after handles, so the test relies on handles leaving the
        // stream readable.
        assertTrue(decoder.handles(in, options));

        // The requested 48 by 32 equals the document's width and height attributes, which the
        // picture size must match.
        Resource<SVG> document = decoder.decode(in, 48, 32, options);
        Resource<PictureDrawable> drawable = new SvgDrawableTranscoder().transcode(document, options);

        assertEquals(48, drawable.get().getPicture().getWidth());
        assertEquals(32, drawable.get().getPicture().getHeight());
    }

    @Test
    public void streamThatIsNotSvgFailsAsIOException() {
        ByteArrayInputStream in = new ByteArrayInputStream("not an image".getBytes(StandardCharsets.UTF_8));
        try {
            new StreamSvgDecoder().decode(in, 10, 10, new Options());
            // Always fails; it is reached only if decode returned instead of throwing.
            assertFalse("decode should fail", true);
        } catch (IOException expected) {
            assertTrue(expected.getMessage().contains("SVG"));
        }
    }
}
