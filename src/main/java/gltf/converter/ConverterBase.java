/*
 * Two-stage conversion: a subclass's parse turns raw input into an intermediate form, and the
 * shared ModelLoaderSpec builds the final output from it using a texture provider.
 */
package gltf.converter;

import scene.texture.TextureLoader;
import engine.loading.params.AssetParameters;

public abstract class ConverterBase<DataInput, DataCommon, DataOutput, P extends AssetParameters<DataOutput>> {
  public final ModelLoaderSpec<DataCommon, ? extends DataOutput> converter;

  public ConverterBase(ModelLoaderSpec<DataCommon, ? extends DataOutput> converter) {
    this.converter = converter;
  }

  /**
   * When parse returns null, build is never called and null is returned.
   */
  public DataOutput convert(String key,DataInput content,TextureLoader textureProvider, P parameters) {
    DataCommon commonData = parse(key,content,parameters);
    /** Build the output object, if possible */
    return commonData == null ? null : converter.build(commonData,textureProvider);
  }

  public abstract DataCommon parse(String key,DataInput content, P parameters);
}
