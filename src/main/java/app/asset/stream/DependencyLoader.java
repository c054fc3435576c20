/*
 * Loads a scene whose Model2 is handed over in the parameters rather than read from the file, and
 * lists the textures its materials need. getDependenciesFor walks every texture attribute of every
 * material and turns each into an asset descriptor. Embedded textures carry the texture object
 * itself, and the default reflection image becomes an embedded Texture2 request with a
 * platform-dependent path. Any other path is requested with the given ar flag.
 */
package app.asset.stream;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.BaseJsonReader;

import app.asset.loader.DataLoaderParameters;
import app.asset.loader.AbstractDataLoader;
import app.asset.scene.ModelBuilder2;
import gltf.converter.JsonDependencyConverter;
import scene.model.Model2;
import scene.material2.Material2;
import scene.texture.EmbeddedTexture;
import engine.loading.params.AssetParameters;
import engine.loading.params.EmbeddedParseContext;
import engine.loading.params.ModelLoadConfig;
import scene.texture.Texture2;

import java.util.Iterator;

public class DependencyLoader extends AbstractDataLoader.SceneDataLoader {
    public DependencyLoader(BaseJsonReader reader, FileHandleResolver resolver) {
        super(resolver, new JsonDependencyConverter(reader, new ModelBuilder2()), new EmbeddedParseContext());
    }

    @Override
    public Object readInput(FileHandle fileHandle, AssetParameters parameters) {
        // The file handle is ignored; the parameters must be an EmbeddedParseContext, or this cast
        // fails.
        return ((EmbeddedParseContext) parameters).model;
    }

    @Override
    public Array<AssetDescriptor> getDependenciesFor(Model2 model, boolean ar) {
        Array<AssetDescriptor> dependencies = new Array<>();

        // Nothing is de-duplicated here, so a texture used by two materials yields two
        // descriptors.
        Iterator iterator = model.materials.newIterator();
        while (iterator.hasNext()) {
            Material2 material = (Material2) iterator.next();
            for (Material2.Attribute2 attr : material.attributes.values()) {
                if (attr instanceof Material2.TextureAttribute2) {
                    Material2.TextureAttribute2 texAttr = (Material2.TextureAttribute2) attr;

                    if (texAttr.value instanceof EmbeddedTexture) {
                        EmbeddedTexture texture2 = (EmbeddedTexture) texAttr.value;
                        AssetDescriptor descriptor = AbstractDataLoader.createDescriptor(texture2.path, texture2);
                        dependencies.add(descriptor);
                    } else {
                        // Only an exact match of the whole path takes this branch; a path such as
                        // "textures/defaultReflection.jpg" falls through to the generic
                        // descriptor.
                        String defaultReflectionFileName = "defaultReflection.jpg";
                        if (defaultReflectionFileName.equals(texAttr.value.path)) {
                            ModelLoadConfig config = new ModelLoadConfig();
                            config.embedded = true;
                            // On desktop the bare file name is requested; elsewhere it becomes
                            // "3d/textures/defaultReflection.jpg", the same path string
                            // SceneRenderer.prepare resolves.
                            dependencies.add(new AssetDescriptor(
                                    Gdx.app.getType() == Application.ApplicationType.Desktop ?
                                            defaultReflectionFileName :
                                            "3d/textures/" + defaultReflectionFileName,
                                    Texture2.class,
                                    new DataLoaderParameters(config)));
                        } else {
                            AssetDescriptor descriptor = AbstractDataLoader.createDescriptor(texAttr.value.path, ar);
                            dependencies.add(descriptor);
                        }

                    }
                }
            }
        }

        return dependencies;
    }
}
