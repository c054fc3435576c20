/*
 * parse chooses by the runtime type of the content. Text is read into a Model2 through the reader
 * and JsonModelConverter.parseModel, while a JsonValue becomes a Scene of cube map descriptors
 * with an optional splat map. Raw types let this one converter return either kind of object. Every
 * path found in the tree passes through resolve.
 */
package gltf.converter;

import com.badlogic.gdx.utils.BaseJsonReader;
import com.badlogic.gdx.utils.JsonValue;

import engine.loading.params.AssetParameters;
import scene.model.Scene;
import scene.model.descriptor.ModelDescriptor;
import scene.texture.TextureDescriptor2;

import java.io.ByteArrayInputStream;

/**
 * Converts a JSON file into data for its build step. Given as text (a .g3dj model) it is read as
 * {@link JsonModelConverter} reads it, for the scene loader; given as an already parsed tree (an
 * environment, .env) it is read into a {@link Scene}: under "nodes" one entry per cube map, with
 * a path per face (keyed by the face names of {@link ModelDescriptor.SceneItemKey}), "scale" and
 * "intensity", and under "root" the path of the splat map. Paths are taken from the parameters'
 * base path.
 */
public class JsonSceneConverter extends ConverterBase<Object, Object, Object, AssetParameters<Object>> {

  public final BaseJsonReader reader;

  public JsonSceneConverter(BaseJsonReader reader, ModelLoaderSpec converter) {
    super(converter);
    this.reader = reader;
  }

  /**
   * Leaves reader null. Only parsed-tree content avoids the reader; text content calls it.
   */
  public JsonSceneConverter(ModelLoaderSpec converter) {
    this(null, converter);
  }

  @Override
  public Object parse(String key, Object content, AssetParameters<Object> parameters) {
    if (content instanceof String) {
      return JsonModelConverter.parseModel(key, reader.parse(new ByteArrayInputStream(((String) content).getBytes())), parameters.basePath);
    }
    // Any content that is not a String must be a JsonValue, or the cast throws ClassCastException.
    JsonValue root = (JsonValue) content;
    Scene scene = new Scene();
    JsonValue nodes = root.get("nodes");
    if (nodes != null) {
      for (JsonValue json = nodes.child; json != null; json = json.next) {
        ModelDescriptor node = new ModelDescriptor();
        // Each face key is looked up by its enum name. Faces missing from the entry are left unset
        // on the descriptor.
        for (ModelDescriptor.SceneItemKey face : ModelDescriptor.SceneItemKey.values()) {
          String path = json.getString(face.name(), null);
          if (path != null) node.put(face, resolve(parameters.basePath, path));
        }
        // scale and intensity keep the descriptor's own defaults when the entry omits them.
        node.scale = json.getFloat("scale", node.scale);
        node.intensity = json.getFloat("intensity", node.intensity);
        scene.addNode(node);
      }
    }
    String rootPath = root.getString("root", null);
    if (rootPath != null) {
      scene.root = new TextureDescriptor2();
      // rawPath keeps the root path as written, and path holds the resolved one.
      scene.root.rawPath = rootPath;
      scene.root.path = resolve(parameters.basePath, rootPath);
    }
    return scene;
  }

  /**
   * Joins with a single slash unless the base already ends in one, so env and sky.png give
   * env/sky.png. A null or empty base returns the path unchanged.
   */
  private static String resolve(String basePath, String path) {
    return basePath == null || basePath.isEmpty() ? path : basePath + (basePath.endsWith("/") ? "" : "/") + path;
  }
}
