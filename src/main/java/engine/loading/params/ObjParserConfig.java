/*
 * Parameters for ObjModelConverter. It reads basePath from them to find MTL files and passes them
 * on to ObjMaterialParser.
 */
package engine.loading.params;

import scene.MaterialSource;

/**
 * Parameters of an OBJ / MTL load.
 */
public class ObjParserConfig extends AssetParameters<MaterialSource> {

    public ObjParserConfig() {
        super();
    }
}
