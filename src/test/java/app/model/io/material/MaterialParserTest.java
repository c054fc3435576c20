/*
 * Feeds relaxed glTF JSON to MaterialParser.loadMaterials and inspects the Material2 entries it
 * returns; libGDX's JsonReader lets keys and strings go unquoted. The attributes map is keyed by
 * MaterialUsage constants, and each value is cast to the type stored for that usage: a
 * TextureDescriptor2 for an image file, an EmbeddedTexture for an image held in the binary buffer,
 * and a boxed Float or Boolean for factors and flags. The context's basePath is the folder that
 * image file paths are joined to.
 */
package app.model.io.material;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.model.data.DataContent;
import app.render.attribute.ShadeTypeAttribute;
import d.a.e.a.array.InnerArray;
import scene.material2.Material2;
import scene.material2.MaterialUsage;
import scene.texture.EmbeddedTexture;
import scene.texture.Texture2;
import scene.texture.TextureDescriptor2;

@RunWith(RobolectricTestRunner.class)
public class MaterialParserTest {

    /**
     * The cast is unchecked, so it relies on loadMaterials returning an InnerArray of Material2.
     */
    private static InnerArray<Material2> parse(String gltf) {
        DataContent<Object> context = new DataContent<>();
        context.basePath = "models";
        JsonValue root = new JsonReader().parse(gltf);
        return (InnerArray<Material2>) new MaterialParser().loadMaterials(root, context, 2);
    }

    @Test
    public void readsPbrMaterialsWithTheirTextureSamplerAndTransform() {
        // The one material here names two ids, uses a sampler and a texCoord that differ from the
        // defaults, and sets a texture transform. That way each descriptor field can be checked
        // against a value of its own.
        InnerArray<Material2> materials = parse("{"
                + "extensionsUsed: [KHR_texture_transform],"
                + "images: [{uri: Wood.PNG}],"
                + "samplers: [{wrapS: 33071, wrapT: 33648, magFilter: 9728, minFilter: 9987}],"
                + "textures: [{source: 0, sampler: 0}],"
                + "materials: [{name: \"oak, walnut\", alphaMode: MASK, doubleSided: true,"
                + "  pbrMetallicRoughness: {baseColorFactor: [1, 0.5, 0.25, 1], metallicFactor: 0,"
                + "    baseColorTexture: {index: 0, texCoord: 1,"
                + "      extensions: {KHR_texture_transform: {offset: [0.5, 0.25], scale: [2, 4]}}}}}]}");

        assertEquals(1, materials.size);
        Material2 material = materials.get(0);
        assertEquals(ShadeTypeAttribute.ShadeType.PBR, material.type);
        assertEquals(2, material.ids.size);
        // The name is split at the comma and the space after it is dropped, giving oak and walnut.
        assertEquals("oak", material.ids.get(0));
        assertEquals("walnut", material.ids.get(1));

        TextureDescriptor2 texture = (TextureDescriptor2) material.attributes.get(MaterialUsage.DIFFUSE_TEXTURE_USAGE).value;
        // Wood.PNG is joined to basePath and lower-cased, giving models/wood.png.
        assertEquals("models/wood.png", texture.path);
        assertEquals(1, texture.uvIndex);
        // The wrap and filter assertions pair each sampler number in the JSON with the enum value
        // the parser maps it to.
        assertEquals(Texture2.TextureWrap.CLAMP_TO_EDGE, texture.uWrap);
        assertEquals(Texture2.TextureWrap.MIRRORED_REPEAT, texture.vWrap);
        assertEquals(Texture2.TextureFilter.NEAREST, texture.magFilter);
        assertEquals(Texture2.TextureFilter.LINEAR_MIPMAP_LINEAR, texture.minFilter);
        assertEquals(2f, texture.uvScale.x, 0f);
        assertEquals(4f, texture.uvScale.y, 0f);
        assertEquals(0.5f, texture.uvOffset.x, 0f);
        assertEquals(0.25f, texture.uvOffset.y, 0f);

        assertEquals(0f, (Float) material.attributes.get(MaterialUsage.METALLIC_USAGE).value, 0f);
        // No roughnessFactor is given, so roughness takes 1, glTF's default. The alpha mask takes
        // 0.5 with no alphaCutoff in the JSON.
        assertEquals(1f, (Float) material.attributes.get(MaterialUsage.ROUGHNESS_USAGE).value, 0f);
        assertEquals(0.5f, (Float) material.attributes.get(MaterialUsage.ALPHA_MASK_USAGE).value, 0f);
        assertTrue((Boolean) material.attributes.get(MaterialUsage.DOUBLE_SIDED_USAGE).value);
    }

    @Test
    public void readsAnImageStoredInABufferViewWithItsMimeType() {
        DataContent<Object> context = new DataContent<>();
        context.basePath = "models";
        // Eight bytes are enough for a view that starts at byte 2 and is 6 bytes long.
        context.bytes = new byte[8];
        JsonValue root = new JsonReader().parse("{"
                + "bufferViews: [{buffer: 0, byteOffset: 2, byteLength: 6}],"
                + "images: [{bufferView: 0, mimeType: \"image/jpeg\"}],"
                + "samplers: [{}],"
                + "textures: [{source: 0, sampler: 0}],"
                + "materials: [{name: oak, pbrMetallicRoughness: {baseColorTexture: {index: 0}}}]}");

        InnerArray<Material2> materials = (InnerArray<Material2>) new MaterialParser().loadMaterials(root, context, 2);

        EmbeddedTexture texture = (EmbeddedTexture) materials.get(0).attributes.get(MaterialUsage.DIFFUSE_TEXTURE_USAGE).value;
        // The mime type image/jpeg gives the extension jpg, and the length comes from the view's
        // byteLength.
        assertEquals("jpg", texture.extension);
        assertEquals(6, texture.length);
    }

    @Test
    public void aModelWithoutMaterialsGetsOneWhiteDefault() {
        // A document with no materials array still gives a single fallback material, which the
        // assertions identify by its id and by its metallic value of 1.
        InnerArray<Material2> materials = parse("{meshes: []}");

        assertEquals(1, materials.size);
        assertEquals("default_material", materials.get(0).ids.get(0));
        assertEquals(1f, (Float) materials.get(0).attributes.get(MaterialUsage.METALLIC_USAGE).value, 0f);
    }
}
