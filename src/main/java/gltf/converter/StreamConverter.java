/*
 * Reads a binary model from a byte stream into a Model2 named by the load key. parse wraps the
 * stream in a DataInputStream and has BinaryModelParser fill a new model. I3dbMaterialParser reads
 * the materials, with a Hash built from the parameters' basePath as their context.
 */
package gltf.converter;

import java.io.DataInputStream;
import java.io.InputStream;

import app.model.io.material.I3dbMaterialParser;
import app.model.parser.BinaryModelParser;
import engine.loading.params.Hash;
import engine.loading.params.StreamParams;
import scene.MaterialSource;
import scene.model.Model2;

/**
 * Reads a binary model (with its materials) from a stream into the engine's model data; the build
 * step makes the renderable model.
 */
public class StreamConverter extends ConverterBase<InputStream, Model2, MaterialSource, StreamParams> {

  public StreamConverter(ModelLoaderSpec<Model2, ? extends MaterialSource> converter) {
    super(converter);
  }

  @Override
  public Model2 parse(String key, InputStream content, StreamParams parameters) {
    Hash<MaterialSource> context = new Hash<>(parameters.basePath);
    Model2 model = new Model2(key);
    // The parser writes into the model passed to it, so the instance made just above is the one
    // parse returns.
    new BinaryModelParser(new I3dbMaterialParser(), context, new DataInputStream(content)).parseModel(model);
    return model;
  }
}
