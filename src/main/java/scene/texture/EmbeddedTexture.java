/*
 * Fields only, each null or 0 until set. The class inherits the path, UV and sampling settings of
 * TextureDescriptor2.
 */
package scene.texture;

import java.io.ByteArrayInputStream;

/**
 * A texture whose image sits inside the model file: a byte range of a binary buffer, or a stream.
 */
public class EmbeddedTexture extends TextureDescriptor2 {

    public byte[] data;
    public int offset;
    public int length;
    public String format;
    public String extension;
    public ByteArrayInputStream stream;
}
