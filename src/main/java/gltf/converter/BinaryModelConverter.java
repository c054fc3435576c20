/*
 * Parses a .glb buffer through BinaryGltf.parse, using the parameters' base path. It produces
 * Model2 data for a builder whose output is a MaterialSource.
 */
package gltf.converter;

import java.nio.ByteBuffer;

import engine.loading.params.AssetParameters;
import scene.MaterialSource;
import scene.model.Model2;

/**
 * Converts a binary glTF file (.glb) into a model, built by the model builder.
 */
public class BinaryModelConverter extends ConverterBase<ByteBuffer, Model2, MaterialSource, AssetParameters<MaterialSource>> {

  public BinaryModelConverter(ModelLoaderSpec<Model2, ? extends MaterialSource> converter) {
    super(converter);
  }

  @Override
  public Model2 parse(String key, ByteBuffer content, AssetParameters<MaterialSource> parameters) {
    return BinaryGltf.parse(key, content, parameters.basePath);
  }
}
