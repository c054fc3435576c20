/*
 * Resolves texture names against an AssetManager, so each texture must already be loaded there,
 * for example as a dependency of the asset being built.
 */
package app.render.texture.adapter;

import com.badlogic.gdx.assets.AssetManager;

import scene.texture.Texture2;
import scene.texture.TextureLoader;

public class AssetManagerProvider implements TextureLoader {
    public final AssetManager manager;

    public AssetManagerProvider(AssetManager manager) {
        this.manager = manager;
    }

    @Override
    public <T extends Texture2> T loadAs(String fileName, Class<T> type) {
        return manager.get(fileName, type);
    }

    @Override
    public Texture2 load(String fileName) {
        return manager.get(fileName, Texture2.class);
    }
}
