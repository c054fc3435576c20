package app.tracking.config;

import java.nio.ByteBuffer;

/**
 Structure that represents a pure image buffer to be processed
 */
public
class ImageBuffer
{
    /**
     * Public, unvalidated fields; callers keep the buffer consistent with width and height.
     */
    public ByteBuffer buffer;
    public int width;
    public int height;
}
