package app.model.io.material;

import d.a.e.a.array.InnerArray;
import engine.loading.params.AssetParameters;
import scene.material2.Material2;

/**
 * The parser abstraction can load a material array into a list of material by parsing
 * @param <P> Extra configuration for the parsing
 */
public abstract class MaterialLoader<P extends AssetParameters, DataContent> {

  /**
   * ALPHA_NONE is never returned by parseAlphaMode.
   */
  public enum AlphaMode {
    ALPHA_NONE,
    ALPHA_MODE_DEFAULT,
    ALPHA_MODE_ADD,
    ALPHA_MODE_MULT
  }

  /**
   *
   * @param source Material representation to parse
   * @param config extra configuration for the parsing
   * @param nbMaterial the number of material to load
   */
  abstract public InnerArray<Material2> loadMaterials(DataContent source,P config,int nbMaterial);

  /**
   * The match ignores case, and any other string gives DEFAULT. A null value throws.
   */
  public static AlphaMode parseAlphaMode(String value) {
    if (value.equalsIgnoreCase("ADD")) return AlphaMode.ALPHA_MODE_ADD;
    if (value.equalsIgnoreCase("MULT")) return AlphaMode.ALPHA_MODE_MULT;
    return AlphaMode.ALPHA_MODE_DEFAULT;
  }
}
