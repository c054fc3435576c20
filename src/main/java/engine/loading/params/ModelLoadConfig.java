/*
 * Public fields that a caller fills in before a load. The outer class configures a single texture.
 * The nested Options configures a cube map: ResourceLoader.parse copies its face paths into a
 * ModelDescriptor.
 */
package engine.loading.params;

import com.badlogic.gdx.utils.ObjectMap;

import scene.model.descriptor.ModelDescriptor;
import scene.texture.Texture2;

/**
 * Parameters of a texture load: sampling, and for an embedded image the byte range it is read from.
 */
public class ModelLoadConfig extends AssetParameters<Texture2> {

    public Texture2.TextureFilter minFilter;
    public Texture2.TextureFilter magFilter;
    public Texture2.TextureWrap uWrap;
    public Texture2.TextureWrap vWrap;
    public boolean useSampler;
    public boolean keepNative;
    public boolean embedded;
    public boolean internal;
    public boolean mipmap;
    public String extension;
    public String format;
    /**
     * Together with offset and length, this names the slice of bytes to read when embedded is set.
     */
    public byte[] data;
    public int offset;
    public int length;

    /**
     * Calls the no-argument superclass constructor, so this class sets no base path here.
     */
    public ModelLoadConfig() {
        super();
    }

    /**
     * Parameters of a cube map load: one file per face.
     */
    public static class Options extends AssetParameters<Texture2.MutableTexture> {

        /**
         * The field is final, so the same map is kept for the life of the options. Callers fill it
         * with one path per face key. A face left out is simply absent from the descriptor that
         * ResourceLoader builds.
         */
        public final ObjectMap<ModelDescriptor.SceneItemKey, String> paths = new ObjectMap<>();

        public Options(String basePath) {
            super(basePath);
        }
    }
}
