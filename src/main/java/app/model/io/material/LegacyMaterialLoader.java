/*
 * Converts the JSON "materials" list of an older model format into Material2 objects; the
 * counter-based ids keep every entry distinct. Each entry gets a Phong material, and only entries
 * of type "Phong" receive colour, opacity, specular, shininess and texture attributes. Texture
 * maps are integer indices into the root "textures" array, and the overridden parseNode resolves
 * them through the root "images" array into byte ranges of binaries held by the
 * EmbeddedParseContext. parseFilter and parseWrap turn the texture's sampling strings into enums,
 * and parseUvTransform turns nine-number arrays into Matrix32 transforms.
 */
package app.model.io.material;

import com.badlogic.gdx.utils.JsonValue;

import d.a.e.a.array.InnerArray;
import scene.texture.Texture2.TextureFilter;
import scene.texture.Texture2.TextureWrap;
import engine.loading.params.AssetParameters;
import engine.loading.params.EmbeddedParseContext;
import scene.material2.Material2;
import scene.material2.MaterialUsage;
import scene.texture.EmbeddedTexture;
import math.matrix.Matrix32;
import app.math.vector.vec4.Color2;
import app.render.attribute.ShadeTypeAttribute;

public class LegacyMaterialLoader extends UvTransformParser {
  /**
   * Walks the children of "materials" in document order and returns one material per child. If the
   * key is absent, the array comes back empty; nbMaterial plays no part in the count.
   */
  @Override
  public InnerArray loadMaterials(Object input, AssetParameters parameters, int nbMaterial) {
    JsonValue source =  (JsonValue)input;
    EmbeddedParseContext config = (EmbeddedParseContext) parameters;
    JsonValue materialsValue = source.get("materials");
    InnerArray<Material2> materials = new InnerArray<>(16);
    if (materialsValue != null) {
      int counter = 0;
      for (JsonValue materialValue = materialsValue.child(); materialValue != null; materialValue = materialValue.next()) {
        Material2 material = new Material2(ShadeTypeAttribute.ShadeType.PHONG);
        String name = materialValue.getString("name", null);
        // Ids pair the name with the entry's position, so the third entry named "wood" becomes
        // "wood-2" and an unnamed one becomes "material-2".
        if (null != name) material.ids.add(name + "-" + counter);
        else material.ids.add("material-" + counter);
        // "type" has no default, so libGDX's getString throws when it is missing. Basic and
        // Physical entries keep only their id.
        switch (materialValue.getString("type")) {
          case "LineBasic":
          case "PointBasic":
          case "MeshBasic":
            break;
          case "Physical":
            break;
          case "Phong":
            JsonValue colorValue = materialValue.get("color");
            // Only the first three numbers are read as RGB; alpha is always forced to 1.
            if (colorValue != null) material.attributes.put(MaterialUsage.DIFFUSE_USAGE, new Material2.ColorAttribute2(new Color2(colorValue.getFloat(0), colorValue.getFloat(1), colorValue.getFloat(2), 1.0f)));
            JsonValue opacityValue = materialValue.get("opacity");
            if (opacityValue != null) material.attributes.put(MaterialUsage.OPACITY_USAGE, new Material2.FloatAttribute2(opacityValue.asFloat()));
            JsonValue specularValue = materialValue.get("specular");
            if (specularValue != null) material.attributes.put(MaterialUsage.SPECULAR_USAGE, new Material2.ColorAttribute2(new Color2(specularValue.getFloat(0), specularValue.getFloat(1), specularValue.getFloat(2), 1.0f)));
            JsonValue shininessValue = materialValue.get("shininess");
            // Shininess is scaled down by 255, so 51 becomes 0.2; the attribute is skipped when
            // "shininessInSpecMap" is true.
            if (shininessValue != null && !materialValue.getBoolean("shininessInSpecMap", false)) material.attributes.put(MaterialUsage.SHININESS_USAGE, new Material2.FloatAttribute2(shininessValue.asFloat() / 255f));

            //Texture Map READ
            JsonValue uv0Transform = materialValue.get("uv0Transform");
            JsonValue uv1Transform = materialValue.get("uv1Transform");
            // uv0 feeds the diffuse, normal and specular maps, uv1 feeds only the light map, and
            // the environment map gets no transform.
            Matrix32 uv0 = (uv0Transform != null) ? parseUvTransform(uv0Transform) : null;;
            Matrix32 uv1 = (uv1Transform != null) ? parseUvTransform(uv1Transform) : null;;
            JsonValue mapValue = materialValue.get("diffuseMap");
            if (mapValue != null) {
              // The map value is a position in the root "textures" array, not a name.
              JsonValue textureValue = source.get("textures").get(mapValue.asInt());
              material.attributes.put(MaterialUsage.DIFFUSE_TEXTURE_USAGE, new Material2.TextureAttribute2(parseNode(textureValue, source, uv0, 0, config)));
              // Overwrites any colour read from "color" with Color2(1.0f), so a textured material
              // no longer keeps the JSON colour.
              material.attributes.put(MaterialUsage.DIFFUSE_USAGE, new Material2.ColorAttribute2(new Color2(1.0f)));
            }

            mapValue = materialValue.get("lightMap");
            if (mapValue != null) {
              JsonValue textureValue = source.get("textures").get(mapValue.asInt());
              // The light map is bound to texture coordinate set 1 with the uv1 transform.
              material.attributes.put(MaterialUsage.AMBIENT_TEXTURE_USAGE, new Material2.TextureAttribute2(parseNode(textureValue, source, uv1, 1, config)));
            }

            mapValue = materialValue.get("envMap");
            if (mapValue != null) {
              JsonValue textureValue = source.get("textures").get(mapValue.asInt());
              material.attributes.put(MaterialUsage.REFLECTION_TEXTURE_USAGE, new Material2.TextureAttribute2(parseNode(textureValue, source, null, 0, config)));
            }

            mapValue = materialValue.get("normalMap");
            if (mapValue != null) {
              JsonValue textureValue = source.get("textures").get(mapValue.asInt());
              material.attributes.put(MaterialUsage.NORMAL_TEXTURE_USAGE, new Material2.TextureAttribute2(parseNode(textureValue, source, uv0, 0, config)));
            }

            mapValue = materialValue.get("specularMap");
            if (mapValue != null) {
              JsonValue textureValue = source.get("textures").get(mapValue.asInt());
              material.attributes.put(MaterialUsage.SPECULAR_TEXTURE_USAGE, new Material2.TextureAttribute2(parseNode(textureValue, source, uv0, 0, config)));
            }

        }

        // The counter advances for every entry, whatever its type, so ids follow array positions.
        counter++;
        materials.add(material);
      }
    }
    return materials;
  }

  /**
   * Matches exact upper-case names only; any other string, including lower-case spellings, yields
   * null.
   */
  public final TextureFilter parseFilter(String filter) {
    switch (filter) {
      case "NEAREST": return TextureFilter.NEAREST;
      case "NEAREST_MIPMAP_NEAREST": return TextureFilter.NEAREST_MIPMAP_NEAREST;
      case "NEAREST_MIPMAP_LINEAR": return TextureFilter.NEAREST_MIPMAP_LINEAR;
      case "LINEAR": return TextureFilter.LINEAR;
      case "LINEAR_MIPMAP_NEAREST": return TextureFilter.LINEAR_MIPMAP_NEAREST;
      case "LINEAR_MIPMAP_LINEAR": return TextureFilter.LINEAR_MIPMAP_LINEAR;
      default: return null;
    }
  }

  public final TextureWrap parseWrap(String wrap) {
    switch (wrap) {
      case "CLAMP_TO_EDGE": return TextureWrap.CLAMP_TO_EDGE;
      case "MIRRORED_REPEAT": return TextureWrap.MIRRORED_REPEAT;
      case "REPEAT": return TextureWrap.REPEAT;
      default: return  null;
    }
  }

  /**
   * Starts from the base descriptor and adds filters and wraps, using LINEAR and REPEAT when the
   * keys are absent. It then follows the texture's "image" index into "images" to find which
   * binary holds the bytes and where.
   */
  @Override
  public EmbeddedTexture parseNode(JsonValue value, JsonValue source, Matrix32 uvTransform, int binding, EmbeddedParseContext config) {
    EmbeddedTexture node = super.parseNode(value, source,uvTransform,binding, config);
    node.minFilter = parseFilter(value.getString("minFilter", "LINEAR"));
    node.magFilter = parseFilter(value.getString("magFilter", "LINEAR"));
    node.uWrap = parseWrap(value.getString("uWrap", "REPEAT"));
    node.vWrap = parseWrap(value.getString("vWrap", "REPEAT"));
    // "image", "binary", "byteOffset" and "byteLength" have no defaults, so a missing key makes
    // the libGDX getters throw.
    JsonValue image = source.get("images").get(value.getInt("image"));
    node.data = config.getBinary(image.getInt("binary"));
    node.offset = image.getInt("byteOffset");
    node.length = image.getInt("byteLength");
    // A binary named "scene.bin" with offset 1024 and length 2048 gives the path
    // "scene.bin__offset:1024;length:2048".
    node.path = config.binaryNames.get(image.getInt("binary")) + "__offset:" + node.offset + ";length:" + node.length;
    node.name = image.getString("name", "");
    node.format = image.getString("format", "jpg");
    return node;
  }

  /**
   * Reads nine numbers into a float array in the order they appear in the JSON.
   */
  @Override
  public Matrix32 parseUvTransform(JsonValue uvTransformValue) {
    return new Matrix32(new float[] {
      uvTransformValue.getFloat(0),
      uvTransformValue.getFloat(1),
      uvTransformValue.getFloat(2),
      uvTransformValue.getFloat(3),
      uvTransformValue.getFloat(4),
      uvTransformValue.getFloat(5),
      uvTransformValue.getFloat(6),
      uvTransformValue.getFloat(7),
      uvTransformValue.getFloat(8),
    });
  }
}
