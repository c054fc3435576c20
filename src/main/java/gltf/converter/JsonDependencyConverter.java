/*
 * Returns model data that was already parsed elsewhere instead of reading anything. The builder
 * then works on that Model2 directly.
 */
package gltf.converter;

import com.badlogic.gdx.utils.BaseJsonReader;

import engine.loading.params.EmbeddedParseContext;
import scene.MaterialSource;
import scene.model.Model2;

/**
 * Converter of a model whose JSON was already read into the parse context (its model, binaries and
 * buffers): the model data is taken as it is, once its dependencies are listed and loaded, and the
 * build step makes the renderable model.
 */
public class JsonDependencyConverter extends ConverterBase<Model2, Model2, MaterialSource, EmbeddedParseContext> {

  public final BaseJsonReader reader;

  public JsonDependencyConverter(BaseJsonReader reader, ModelLoaderSpec<Model2, ? extends MaterialSource> converter) {
    super(converter);
    this.reader = reader;
  }

  @Override
  public Model2 parse(String key, Model2 content, EmbeddedParseContext parameters) {
    // The content given to parse wins. Only when it is null is the model held in the parse context
    // used, and that may itself be null.
    return content != null ? content : parameters.model;
  }
}
