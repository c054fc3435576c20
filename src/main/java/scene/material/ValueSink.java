/*
 * Generic receiver of values. ValueHolder pairs a texture with a dirty flag, and ValueListener
 * receives such holders.
 */
package scene.material;

import scene.texture.Texture2;

public interface ValueSink<Data>
{
    void setValue(Data data);

    class ValueHolder
    {
        public Texture2 texture;

        public boolean dirty;

        public Texture2 getTexture()
        {
            return texture;
        }
    }

    interface ValueListener extends ValueSink<ValueHolder> {}
}
