/*
 * Converts a "materials" list whose entries are identified by uuid into Phong Material2 objects.
 * Texture maps are referenced by name as keys of the root "textures" object. Texture bytes always
 * come from the context's currently indexed binary. Every material gets an alpha-mask flag from
 * "transparent", which is false when absent. UV operators are turned into transforms by the
 * inherited parseUvTransform.
 */
package app.model.io.material;

import com.badlogic.gdx.utils.JsonValue;

import d.a.e.a.array.InnerArray;
import engine.loading.params.AssetParameters;
import engine.loading.params.EmbeddedParseContext;
import scene.material2.Material2;
import scene.material2.MaterialUsage;
import scene.texture.EmbeddedTexture;
import math.matrix.Matrix32;
import app.math.vector.vec4.Color2;
import app.render.attribute.ShadeTypeAttribute;

public class StandardMaterialLoader extends UvTransformParser {
  /**
   * Returns an empty array when "materials" is missing; otherwise there is one material per child,
   * in document order.
   */
  @Override
  public InnerArray loadMaterials(Object inputSource, AssetParameters parameters, int nbMaterial) {
    JsonValue source = (JsonValue) inputSource;
    EmbeddedParseContext config = (EmbeddedParseContext)parameters;

    InnerArray<Material2> materials = new InnerArray<>(16);
    JsonValue materialsList = source.get("materials");
    if (null != materialsList) {
      for (JsonValue childValue = materialsList.child; childValue != null; childValue = childValue.next) {
        Material2 material = new Material2(ShadeTypeAttribute.ShadeType.PHONG);
        // "uuid" has no default, so an entry without it makes getString throw.
        material.ids.add(childValue.getString("uuid"));
        // Read diffuse
        JsonValue colorValue = childValue.get("diffuseColor");
        if (colorValue != null) material.attributes.put(MaterialUsage.DIFFUSE_USAGE, new Material2.ColorAttribute2(new Color2(colorValue.getFloat(0), colorValue.getFloat(1), colorValue.getFloat(2), 1.0f)));
        // Read opacity
        JsonValue opacityValue = childValue.get("opacity");
        if (opacityValue != null) material.attributes.put(MaterialUsage.OPACITY_USAGE, new Material2.FloatAttribute2(opacityValue.asFloat()));
        // Read Alpha mode
        material.attributes.put(MaterialUsage.ALPHA_MASK_USAGE, new Material2.BooleanAttribute(childValue.getBoolean("transparent",false)));
        //Read specular
        colorValue = childValue.get("specularColor");
        // Each specular channel is halved, so 0.8 becomes 0.4, and alpha is fixed at 1.
        if (colorValue != null) material.attributes.put(MaterialUsage.SPECULAR_USAGE, new Material2.ColorAttribute2(new Color2(colorValue.getFloat(0)/2.0f, colorValue.getFloat(1)/2.0f, colorValue.getFloat(2)/2.0f, 1.0f)));
        // Read shininess
        JsonValue shininessValue = childValue.get("shininess");
        // Scaled by 255 as in the legacy format, so 127.5 becomes 0.5; skipped when
        // "shininessInSpecMap" is true.
        if (shininessValue != null && !childValue.getBoolean("shininessInSpecMap", false)) material.attributes.put(MaterialUsage.SHININESS_USAGE, new Material2.FloatAttribute2(shininessValue.asFloat() / 255f));

        //Texture Map READ
        JsonValue uv0Transform = childValue.get("uv0Operator");
        JsonValue uv1Transform = childValue.get("uv1Operator");
        // uv0 is used for the diffuse, normal and specular maps and uv1 for the light map.
        Matrix32 uv0 = (uv0Transform != null) ? parseUvTransform(uv0Transform) : null;
        Matrix32 uv1 = (uv1Transform != null) ? parseUvTransform(uv1Transform) : null;
        JsonValue textureValue;

        // An empty string stands for "no map", so a key that is absent or empty adds nothing. A
        // non-empty value is looked up as a key in "textures".
        String mapName = childValue.getString("diffuseMap", "");
        if (!mapName.isEmpty()) {
          textureValue = source.get("textures").get(mapName);
          material.attributes.put(MaterialUsage.DIFFUSE_TEXTURE_USAGE, new Material2.TextureAttribute2(parseNode(textureValue, source, uv0, 0, config)));
          // Replaces any diffuseColor with Color2(1.0f) once a diffuse texture is present.
          material.attributes.put(MaterialUsage.DIFFUSE_USAGE, new Material2.ColorAttribute2(new Color2(1.0f)));
        }

        mapName = childValue.getString("lightMap", "");
        if (!mapName.isEmpty()) {
          textureValue = source.get("textures").get(mapName);
          material.attributes.put(MaterialUsage.AMBIENT_TEXTURE_USAGE, new Material2.TextureAttribute2(parseNode(textureValue, source, uv1, 1, config)));
        }

        mapName = childValue.getString("envMap", "");
        if (!mapName.isEmpty()) {
          textureValue = source.get("textures").get(mapName);
          // The environment map is built with a null transform on binding 0.
          material.attributes.put(MaterialUsage.REFLECTION_TEXTURE_USAGE, new Material2.TextureAttribute2(parseNode(textureValue, source, null, 0, config)));
        }

        mapName = childValue.getString("normalMap", "");
        if (!mapName.isEmpty()) {
          textureValue = source.get("textures").get(mapName);
          material.attributes.put(MaterialUsage.NORMAL_TEXTURE_USAGE, new Material2.TextureAttribute2(parseNode(textureValue, source, uv0, 0, config)));
        }

        mapName = childValue.getString("specularMap", "");
        if (!mapName.isEmpty()) {
          textureValue = source.get("textures").get(mapName);
          material.attributes.put(MaterialUsage.SPECULAR_TEXTURE_USAGE, new Material2.TextureAttribute2(parseNode(textureValue, source, uv0, 0, config)));
        }
        // Materials are appended in the order the JSON lists them.
        materials.add(material);
      }
    }
    return materials;
  }

  /**
   * Unlike the legacy loader, this sets no filters or wraps. It points the texture at
   * config.binaries[config.index] and reads "offset" and "size" directly from the texture entry.
   */
  @Override
  public EmbeddedTexture parseNode(JsonValue value, JsonValue source, Matrix32 uvTransform, int binding, EmbeddedParseContext config) {
    EmbeddedTexture node = super.parseNode(value, source,uvTransform,binding, config);
    node.data = config.binaries[config.index];
    node.offset = value.getInt("offset");
    node.length = value.getInt("size");
    // A uuid "abc" with offset 0 and size 512 yields the path "abc__offset:0;length:512".
    node.path = value.getString("uuid", "") + "__offset:" + node.offset + ";length:" + node.length;
    node.name = value.getString("uuid", "");
    node.format = value.getString("format", "jpg");
    return node;
  }
}
