package app.tracking.config;

import java.nio.ByteBuffer;

/**
 Holds the image planes to be processed
 */
public
class YuvPlanes
{
    /**
     * Nothing initializes these, so planes a caller leaves unset stay null.
     */
    public ByteBuffer plane0;
    public ByteBuffer plane1;
    public ByteBuffer plane2;
    public ByteBuffer plane3;
}
