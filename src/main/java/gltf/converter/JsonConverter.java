/*
 * Parses glTF JSON text with the injected reader. It gives GltfParser a DataContent holding the
 * base path and the caller-supplied buffers, and GltfParser fills a new Model2 named after the
 * key. Unlike GltfSceneConverter, this converter reads no files itself; the buffer bytes must
 * already be in BufferParams.
 */
package gltf.converter;

import com.badlogic.gdx.utils.BaseJsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.io.ByteArrayInputStream;

import app.model.data.DataContent;
import app.model.io.material.MaterialParser;
import app.model.parser.GltfParser;
import engine.loading.params.BufferParams;
import scene.MaterialSource;
import scene.model.Model2;

/**
 * Reads a glTF model written as JSON, with its binary buffer given in the parameters, into the
 * engine's model data; the build step makes the renderable model.
 */
public class JsonConverter extends ConverterBase<String, Model2, MaterialSource, BufferParams<MaterialSource>> {

  public final BaseJsonReader reader;

  public JsonConverter(BaseJsonReader reader, ModelLoaderSpec<Model2, ? extends MaterialSource> converter) {
    super(converter);
    this.reader = reader;
  }

  @Override
  public Model2 parse(String key, String content, BufferParams<MaterialSource> parameters) {
    JsonValue root = reader.parse(new ByteArrayInputStream(content.getBytes()));
    DataContent<MaterialSource> data = new DataContent<>();
    data.basePath = parameters.basePath;
    // Passed through unchanged, so it is null if the caller set no buffers.
    data.bytes = parameters.buffers;
    Model2 model = new Model2(key);
    new GltfParser(new MaterialParser(), data, root).parseModel(model);
    return model;
  }
}
