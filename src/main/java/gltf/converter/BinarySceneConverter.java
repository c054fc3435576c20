/*
 * Uses the same parse as BinaryModelConverter, delegating to BinaryGltf.parse with the parameters'
 * base path. Only the build output, a RenderResource, and the parameter type differ.
 */
package gltf.converter;

import java.nio.ByteBuffer;

import engine.loading.params.AssetParameters;
import scene.model.Model2;
import scene.shader.RenderResource;

/**
 * Converts a binary glTF file (.glb) into a scene resource, built by the scene loader.
 */
public class BinarySceneConverter extends ConverterBase<ByteBuffer, Model2, RenderResource, AssetParameters<RenderResource>> {

  public BinarySceneConverter(ModelLoaderSpec<Model2, ? extends RenderResource> converter) {
    super(converter);
  }

  @Override
  public Model2 parse(String key, ByteBuffer content, AssetParameters<RenderResource> parameters) {
    return BinaryGltf.parse(key, content, parameters.basePath);
  }
}
