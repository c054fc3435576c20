/*
 * Ignores the file content and builds a ModelDescriptor from the face paths that callers put in
 * ModelLoadConfig.Options.
 */
package gltf.converter;

import com.badlogic.gdx.utils.ObjectMap;

import engine.loading.params.ModelLoadConfig;
import scene.model.descriptor.ModelDescriptor;
import scene.texture.Texture2;

/**
 * Describes a cube map by the paths of its six faces, taken from the loading options; the build
 * step (the cube map loader) makes the texture.
 */
public class ResourceLoader extends ConverterBase<String, ModelDescriptor, Texture2.MutableTexture, ModelLoadConfig.Options> {

  public ResourceLoader(ModelLoaderSpec<ModelDescriptor, ? extends Texture2.MutableTexture> converter) {
    super(converter);
  }

  @Override
  public ModelDescriptor parse(String key, String content, ModelLoadConfig.Options parameters) {
    ModelDescriptor descriptor = new ModelDescriptor();
    // Faces absent from the map stay unset in the descriptor. Paths are copied as given, with no
    // base path applied.
    for (ObjectMap.Entry<ModelDescriptor.SceneItemKey, String> face : parameters.paths) {
      descriptor.put(face.key, face.value);
    }
    return descriptor;
  }
}
