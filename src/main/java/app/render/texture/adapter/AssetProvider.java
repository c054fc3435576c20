/*
 * Resolves texture names through an Assets store by name and requested type; loadAs casts the
 * returned value to the requested texture class.
 */
package app.render.texture.adapter;

import d.a.e.a.asset.Assets;
import scene.texture.Texture2;
import scene.texture.TextureLoader;

public class AssetProvider implements TextureLoader {
    public final Assets assets;

    public AssetProvider(Assets assets) {
        this.assets = assets;
    }

    @Override
    public <T extends Texture2> T loadAs(String fileName, Class<T> type) {
        return (T) assets.getTyped(fileName, type);
    }

    @Override
    public Texture2 load(String fileName) {
        return assets.getTyped(fileName, Texture2.class);
    }
}
