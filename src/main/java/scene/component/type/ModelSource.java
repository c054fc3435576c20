/*
 * ORing the values gives one mask, without overlap: position with normal is 0x11, and all three
 * together are 0x111. ANDing a mask with a value tells whether that flag is in it.
 */
package scene.component.type;

/**
 * Holds vertex usage flags as bits in a long.
 */
public interface ModelSource
{
    public enum VertexUsage {

        /**
         * Flags sit four bits apart (bits 0, 4, 8), so they can be ORed without overlap.
         */
        COMPONENT_POSITION  (1 << 0),
        COMPONENT_NORMAL    (1 << 4),
        COMPONENT_TEXTURECOORD (1 << 8);

        public final long value;

        VertexUsage(long value) {
            this.value = value;
        }

    }

}
