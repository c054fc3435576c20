/*
 * Parses an MTL text with ObjMaterialParser.loadMaterials and checks that statements indented with
 * spaces still attach to the newmtl above them. The material id gets a Material__ prefix, Kd sets
 * a diffuse colour, and the file name after map_Kd is lower-cased and joined to the config's
 * basePath.
 */
package app.model.io.material;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import d.a.e.a.array.InnerArray;
import engine.loading.params.ObjParserConfig;
import scene.material2.Material2;
import scene.material2.MaterialUsage;
import scene.texture.TextureDescriptor2;

@RunWith(RobolectricTestRunner.class)
public class ObjMaterialParserTest {

    @Test
    public void statementsIndentedWithSpacesBelongToTheirMaterial() {
        ObjParserConfig config = new ObjParserConfig();
        config.basePath = "models";

        InnerArray<Material2> materials = (InnerArray<Material2>) new ObjMaterialParser().loadMaterials(
                "newmtl wood\n    Kd 1 0.5 0.25\n    map_Kd Wood.png\n", config, 0);

        assertEquals(1, materials.size);
        Material2 wood = materials.get(0);
        assertEquals("Material__wood", wood.ids.get(0));
        assertNotNull(wood.attributes.get(MaterialUsage.DIFFUSE_USAGE));
        assertEquals("models/wood.png",
                ((TextureDescriptor2) wood.attributes.get(MaterialUsage.DIFFUSE_TEXTURE_USAGE).value).path);
    }
}
