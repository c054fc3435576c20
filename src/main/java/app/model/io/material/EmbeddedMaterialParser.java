/*
 * Builds Phong materials from a JSON document whose "materials" array holds one entry per
 * material, in array order, with ids "material-0", "material-1" and so on. Colors, opacity, the
 * alpha-mask flag and shininess are read straight from each entry. Each texture map is an integer
 * index into the document's shared "textures" array, and that node goes to parseNode. parseNode
 * builds on the inherited UV-transform parsing, then points the texture at a byte slice of the
 * embedded buffer picked by context.index.
 */
package app.model.io.material;

import static scene.material2.MaterialUsage.*;

import com.badlogic.gdx.utils.JsonValue;
import d.a.e.a.array.InnerArray;
import math.matrix.Matrix32;
import app.math.vector.vec4.Color2;
import engine.loading.params.AssetParameters;
import engine.loading.params.EmbeddedParseContext;
import scene.material2.Material2;
import scene.material2.Material2.BooleanAttribute;
import scene.material2.Material2.ColorAttribute2;
import scene.material2.Material2.FloatAttribute2;
import scene.material2.Material2.TextureAttribute2;
import scene.texture.EmbeddedTexture;
import app.render.attribute.ShadeTypeAttribute;
import common.text.build.concat.Strings2;

public class EmbeddedMaterialParser extends UvTransformParser {
	
	
	@Override
	public InnerArray loadMaterials(Object dataO, AssetParameters parameters, int priority) {
		JsonValue data = (JsonValue) dataO;
		// The parameters must be an EmbeddedParseContext or this cast fails; the same context
		// reaches every parseNode call.
		EmbeddedParseContext context = (EmbeddedParseContext) parameters;
		InnerArray ret = new InnerArray(16);
		JsonValue materialSet = data.get("materials");
		if (materialSet != null) {

			for (int i = 0; i < materialSet.size; i++) {
				JsonValue materialN = materialSet.get(i);
				Material2 material = new Material2(ShadeTypeAttribute.ShadeType.PHONG);
				material.ids.add("material-" + i);
				JsonValue arrayN = materialN.get("diffuseColor");
				// Only the first three components are read and alpha is fixed at 1.0.
				if (arrayN != null)
					material.attributes.put(DIFFUSE_USAGE,
							new ColorAttribute2(new Color2(Float.valueOf(arrayN.getFloat(0)), Float.valueOf(arrayN.getFloat(1)),
									Float.valueOf(arrayN.getFloat(2)), Float.valueOf(1.0f))));
				arrayN = materialN.get("opacity");
				if (arrayN != null)
					material.attributes.put(OPACITY_USAGE, new FloatAttribute2(Float.valueOf(arrayN.asFloat())));
				// Unlike the optional fields around it, the alpha-mask attribute is always set,
				// false when "transparent" is absent.
				material.attributes.put(ALPHA_MASK_USAGE, new BooleanAttribute(Boolean.valueOf(materialN.getBoolean("transparent", false))));
				arrayN = materialN.get("specularColor");
				if (arrayN != null)
					material.attributes.put(SPECULAR_USAGE,
							new ColorAttribute2(new Color2(Float.valueOf(arrayN.getFloat(0)), Float.valueOf(arrayN.getFloat(1)),
									Float.valueOf(arrayN.getFloat(2)), Float.valueOf(1.0f))));
				arrayN = materialN.get("shininess");
				// Shininess is stored divided by 255 (for example 51 becomes 0.2) and is skipped
				// entirely when shininessInSpecMap is true.
				if (arrayN != null
						&& (!materialN.getBoolean("shininessInSpecMap", false)))
					material.attributes.put(SHININESS_USAGE, new FloatAttribute2(Float.valueOf(arrayN.asFloat() / 255.0F)));

				// The uv0 transform (un) serves the diffuse, normal and specular maps and the uv1
				// transform (vn) serves the light map; null means no transform is passed.
				Matrix32 un = null;
				Matrix32 vn = null;
				arrayN = materialN.get("uv0Operator");
				if (arrayN != null) {
					un = parseUvTransform(arrayN);
				}
				arrayN = materialN.get("uv1Operator");
				if (arrayN != null) {
					vn = parseUvTransform(arrayN);
				}
				arrayN = materialN.get("diffuseMap");
				if (arrayN != null) {
					// A map index requires a top-level "textures" array; the index selects the
					// texture node to parse.
					JsonValue dataArrayN = data.get("textures").get(arrayN.asInt());
					material.attributes.put(DIFFUSE_TEXTURE_USAGE,
							new TextureAttribute2(parseNode(dataArrayN, data, un, 0, context)));
					// Replaces any diffuseColor stored above, so with a diffuse map the color
					// becomes Color2(1.0f) regardless of the entry's own diffuseColor.
					material.attributes.put(DIFFUSE_USAGE, new ColorAttribute2(new Color2(Float.valueOf(1.0f))));
				}
				arrayN = materialN.get("lightMap");
				if (arrayN != null) {
					JsonValue dataArrayN = data.get("textures").get(arrayN.asInt());
					material.attributes.put(AMBIENT_TEXTURE_USAGE,
							new TextureAttribute2(parseNode(dataArrayN, data, vn, 1, context)));
				}
				arrayN = materialN.get("refractionRatioMap");
				if (arrayN != null) {
					JsonValue dataArrayN = data.get("textures").get(arrayN.asInt());
					// The refraction-ratio map is stored as the reflection texture, with no UV
					// transform.
					material.attributes.put(REFLECTION_TEXTURE_USAGE, new TextureAttribute2(parseNode(dataArrayN, data, null, 0, context)));
				}
				arrayN = materialN.get("normalMap");
				if (arrayN != null) {
					JsonValue dataArrayN = data.get("textures").get(arrayN.asInt());
					material.attributes.put(NORMAL_TEXTURE_USAGE,
							new TextureAttribute2(parseNode(dataArrayN, data, un, 0, context)));
				}
				arrayN = materialN.get("specularMap");
				if (arrayN != null) {
					JsonValue dataArrayN = data.get("textures").get(arrayN.asInt());
					material.attributes.put(SPECULAR_TEXTURE_USAGE,
							new TextureAttribute2(parseNode(dataArrayN, data, un, 0, context)));
				}

				ret.add(material);
			}
		}
		return ret;
	}

	@Override
	public EmbeddedTexture parseNode(final JsonValue dataN, final JsonValue data, Matrix32 transform, int hint, EmbeddedParseContext context) {
		EmbeddedTexture desc = super.parseNode(dataN, data, transform, hint, context);

		// the texture is a slice (offset, size) of the current embedded buffer
		desc.data = context.binaries[context.index];
		// offset and size are required integers; a missing one makes getInt throw.
		desc.offset = dataN.getInt("offset");
		desc.length = dataN.getInt("size");
		// For offset 1024 and size 2048 the path is "texture__offset:1024;length:2048", and name
		// gets the same string, so slices over the same range end up with identical path and name.
		desc.path = Strings2.builder("texture__offset:").append(desc.offset).append(";length:").append(desc.length).toString();
		desc.name = desc.path;
		// The format falls back to "jpg" when absent.
		desc.format = dataN.getString("format", "jpg");

		return desc;
	}
}
