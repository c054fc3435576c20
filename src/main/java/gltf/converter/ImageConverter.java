/*
 * Builds a texture descriptor whose path is the given key. The ModelLoadConfig copies mipmap and
 * internal flags onto it. When the config is marked embedded, the descriptor is an EmbeddedTexture
 * that also carries the config's format, byte offset, length and data.
 */
package gltf.converter;

import engine.loading.params.AssetParameters;
import engine.loading.params.ModelLoadConfig;
import scene.texture.EmbeddedTexture;
import scene.texture.TextureDescriptor2;

public class ImageConverter extends ConverterBase {
  public ImageConverter(ModelLoaderSpec converter) {
    super(converter);
  }

  @Override
  public TextureDescriptor2 parse(String key, Object content, AssetParameters config) {
    ModelLoadConfig parameters = (ModelLoadConfig) config;
    TextureDescriptor2 output =  parameters.embedded ? new EmbeddedTexture() : new TextureDescriptor2();
    output.path = key;
    output.mipmap = parameters.mipmap;
    output.internal = parameters.internal;
    if (output instanceof  EmbeddedTexture) {
      EmbeddedTexture embedded = (EmbeddedTexture) output;
      embedded.format = parameters.format;
      embedded.length = parameters.length;
      embedded.offset = parameters.offset;
      embedded.data = parameters.data;
    }
    return output;
  }
}
