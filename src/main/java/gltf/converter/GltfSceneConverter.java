/*
 * Parses glTF JSON text with the injected reader. When a base path is set, it also loads the first
 * external buffer file, so that GltfParser can fill a Model2 named after the key. The builder
 * given at construction then turns that Model2 into a RenderResource.
 */
package gltf.converter;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.BaseJsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.io.ByteArrayInputStream;

import app.model.data.DataContent;
import app.model.io.material.MaterialParser;
import app.model.parser.GltfParser;
import engine.loading.params.AssetParameters;
import scene.model.Model2;
import scene.shader.RenderResource;

/**
 * Converts a glTF (JSON) file into a scene resource: parsed by {@link GltfParser}, then built by
 * the scene loader. The binary buffer is the file next to the model that the first non-inline
 * buffer names, read from the parameters' base path when one is given.
 */
public class GltfSceneConverter extends ConverterBase<String, Model2, RenderResource, AssetParameters<RenderResource>> {
  public final BaseJsonReader reader;

  public GltfSceneConverter(BaseJsonReader reader, ModelLoaderSpec<Model2, ? extends RenderResource> converter) {
    super(converter);
    this.reader = reader;
  }

  @Override
  public Model2 parse(String key, String content, AssetParameters<RenderResource> parameters) {
    JsonValue root = reader.parse(new ByteArrayInputStream(content.getBytes()));
    DataContent<scene.MaterialSource> data = new DataContent<>();
    data.basePath = parameters.basePath;
    JsonValue buffers = root.get("buffers");
    // Without a non-empty base path, no buffer file is read and data.bytes stays null.
    if (buffers != null && parameters.basePath != null && !parameters.basePath.isEmpty()) {
      for (JsonValue buffer = buffers.child; buffer != null; buffer = buffer.next) {
        String uri = buffer.getString("uri", "");
        // Buffers with no uri, or with an inline data: uri, are skipped, and only the first
        // external one is loaded. For example, uri scene.bin with base /models reads
        // /models/scene.bin.
        if (!uri.isEmpty() && !uri.startsWith("data:")) {
          // The file is read through an absolute file handle, so the base path is taken as an
          // absolute filesystem path.
          data.bytes = Gdx.files.absolute(parameters.basePath + "/" + uri).readBytes();
          break;
        }
      }
    }
    Model2 model = new Model2(key);
    new GltfParser(new MaterialParser(), data, root).parseModel(model);
    return model;
  }
}
