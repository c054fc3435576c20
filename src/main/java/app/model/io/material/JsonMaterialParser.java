/*
 * Parses materials from JSON where each entry under "materials" carries its ids, shading type,
 * colors, scalar properties and a list of texture references by file name. Each entry becomes a
 * Material2, added in document order. Textures become TextureDescriptor2 objects whose path is
 * built from the Hash parameters' base path; nothing is loaded here. The static helpers
 * parseVector2 and parseColor check element counts. Bad sizes, malformed ids and a texture lacking
 * an id, filename or type all raise a LabeledException.
 */
package app.model.io.material;

import static scene.material2.MaterialUsage.*;

import com.badlogic.gdx.utils.JsonValue;
import d.a.e.a.array.InnerArray;
import scene.texture.Texture2.TextureFilter;
import app.math.vector.vec2.Vector22;
import app.math.vector.vec4.Color2;
import asset.LabeledException;
import engine.loading.params.AssetParameters;
import engine.loading.params.Hash;
import scene.material2.Material2;
import scene.material2.Material2.BooleanAttribute;
import scene.material2.Material2.ColorAttribute2;
import scene.material2.Material2.FloatAttribute2;
import scene.material2.Material2.TextureAttribute2;
import scene.material2.MaterialUsage;
import scene.texture.TextureDescriptor2;
import app.render.attribute.ShadeTypeAttribute;
import common.text.build.concat.Strings2;

public class JsonMaterialParser extends MaterialLoader {
	
	

	@Override
	public InnerArray loadMaterials(Object dataO, AssetParameters parameters, int priority) {
		// The parameters must be a Hash, which supplies the base path and the readImageInfo flag.
		return parseMaterials((JsonValue) dataO, (Hash) parameters);
	}

	/**
	 * A null node yields the defaults. Exactly two elements are required otherwise, so [1, 2, 3]
	 * throws.
	 */
	public static Vector22 parseVector2(JsonValue data, float defaultX, float defaultY) {
		if (data == null) {
			return new Vector22(Float.valueOf(defaultX), Float.valueOf(defaultY));
		} else if (data.size == 2) {
			return new Vector22(Float.valueOf(data.getFloat(0)), Float.valueOf(data.getFloat(1)));
		} else {
			throw new LabeledException("Material Parser", Strings2.append(new StringBuilder(), data.name, " Vector size is different of 2"));
		}
	}

	/**
	 * Needs at least three components. A fourth becomes alpha, defaulting to 1.0 when absent, and
	 * further elements are ignored.
	 */
	public static Color2 parseColor(JsonValue data) {
		if (data.size >= 3)
			return new Color2(Float.valueOf(data.getFloat(0)), Float.valueOf(data.getFloat(1)),
					Float.valueOf(data.getFloat(2)), Float.valueOf(data.get(3) != null ? data.getFloat(3) : 1.0F));
		else {
			throw new LabeledException("MaterialParserG3DJ", Strings2.append(new StringBuilder(), data.name, " color size is different of three."));
		}
	}

	public InnerArray parseMaterials(JsonValue data, Hash par) {
		InnerArray materials = new InnerArray(16);
		JsonValue materialSet = data.get("materials");
		if (materialSet != null) {
			JsonValue materialN = materialSet.child;
			// The outer loop body runs once: after the inner walk over the linked children (child,
			// then next) it returns.
			while (true) {
				while (materialN != null) {
					String type = materialN.getString("type", "default");
					// A missing "type" becomes "default" before ShadeTypeAttribute.fromName maps
					// it to a shade type.
					Material2 e = new Material2(ShadeTypeAttribute.fromName(type));
					// The id may be an array of strings or a single string; any other JSON kind
					// raises a LabeledException.
					JsonValue arrayN = materialN.get("id");
					if (arrayN.isArray()) {
						try {
							// The constructor's id list is replaced; a failure converting the
							// elements with asStringArray is rethrown labelled with the document
							// name.
							e.ids = new InnerArray(arrayN.size);
							e.ids.addAll(arrayN.asStringArray());
						}catch(RuntimeException er) {
							throw new LabeledException(JsonMaterialParser.class.getName(), data.name + " Material need a valid id array :" + er.getMessage());
						}
					} else{
						if (arrayN.isString()) {
							String id = arrayN.asString();
							e.ids = new InnerArray(16);
							e.ids.add(id);
						} else {
							throw new LabeledException(JsonMaterialParser.class.getName(), Strings2.append(new StringBuilder(), data.name, " Material need an id as an Array or a String"));
						}
					}

					arrayN = materialN.get("diffuse");
					if (arrayN != null) {
						e.attributes.put(DIFFUSE_USAGE, new ColorAttribute2(parseColor(arrayN)));
					}
					arrayN = materialN.get("ambient");
					if (arrayN != null) {
						e.attributes.put(AMBIENT_USAGE, new ColorAttribute2(parseColor(arrayN)));
					}
					arrayN = materialN.get("emissive");
					if (arrayN != null) {
						e.attributes.put(EMISSIVE_USAGE, new ColorAttribute2(parseColor(arrayN)));
					}
					arrayN = materialN.get("specular");
					if (arrayN != null) {
						e.attributes.put(SPECULAR_USAGE, new ColorAttribute2(parseColor(arrayN)));
					}
					arrayN = materialN.get("reflection");
					if (arrayN != null) {
						e.attributes.put(REFLECTION_USAGE, new ColorAttribute2(parseColor(arrayN)));
					}
					// Shininess is always set, 0 when absent, whereas the colors above are only
					// set when present.
					e.attributes.put(SHININESS_USAGE,
							new FloatAttribute2(Float.valueOf(materialN.getFloat("shininess", 0.0F))));

					arrayN = materialN.get("diffuseCoeff");
					if (arrayN != null) {
						e.attributes.put(DIFFUSE_COEF_USAGE, new FloatAttribute2(Float.valueOf(arrayN.asFloat())));
					}

					arrayN = materialN.get("specularCoeff");
					if (arrayN != null) {
						e.attributes.put(SPECULAR_COEF_USAGE, new FloatAttribute2(Float.valueOf(arrayN.asFloat())));
					}

					arrayN = materialN.get("opacity");
					if (arrayN != null) {
						e.attributes.put(OPACITY_USAGE, new FloatAttribute2(Float.valueOf(arrayN.asFloat())));
					}

					// alpha_mode, when present, replaces the material's shading through
					// MaterialLoader.parseAlphaMode.
					String alphaMode = materialN.getString("alpha_mode", null);
					if (alphaMode != null) {
						e.shading = MaterialLoader.parseAlphaMode(alphaMode);
					}

					arrayN = materialN.get("alpha_mask");
					if (arrayN != null) {
						e.attributes.put(ALPHA_MASK_USAGE, new BooleanAttribute(Boolean.valueOf(arrayN.asBoolean())));
					}
					arrayN = materialN.get("double_sided");
					if(arrayN != null) {
						e.attributes.put(MaterialUsage.DOUBLE_SIDED_USAGE, new BooleanAttribute(Boolean.valueOf(arrayN.asBoolean())));
					}

					arrayN = materialN.get("textures");
					if (arrayN != null) {
						JsonValue textureN = arrayN.child;
						while (textureN != null) {
							TextureDescriptor2 descN = new TextureDescriptor2();
							// Each texture must have, checked in this order, an id, a filename and
							// a type; the first one missing aborts the whole parse.
							String id = textureN.getString("id", null);
							if (id == null)
								throw new LabeledException(JsonMaterialParser.class.getName(), "Material's texture has no id.");
							else {
								descN.name = id;
								String filename = textureN.getString("filename", null);
								if (filename == null)
									throw new LabeledException(JsonMaterialParser.class.getName(), Strings2.concat("Material's Texture ", id, " needs a filename."));
								else {
									// Only the filename is lowercased. Base "models" with
									// "Wood.PNG" gives "models/wood.png", base "models/" adds no
									// extra slash, and an empty base gives "wood.png".
									descN.path = par.basePath + (par.basePath.isEmpty() || par.basePath.endsWith("/") ? "" : "/") + filename.toLowerCase();
									// Translation defaults to (0, 0) and scale to (1, 1); note the
									// JSON key is "uvScaling".
									descN.uvTranslation = parseVector2(textureN.get("uvTranslation"), 0.0F, 0.0F);
									descN.uvScale = parseVector2(textureN.get("uvScaling"), 1.0F, 1.0F);
									descN.uvIndex = textureN.getInt("uvMap", 0);
									// Reassigning arrayN here does not disturb the texture walk,
									// which follows textureN alone.
									if (par.readImageInfo) {
										arrayN = textureN.get("image_resolution");
										if (arrayN != null) {
											descN.resolution = parseVector2(arrayN, 0.0F, 0.0F);
										}
										arrayN = textureN.get("dpi");
										if (arrayN != null) {
											descN.dpi = arrayN.asInt();
										}
									}

									// type is reused for the texture type; the material's shade
									// type was already consumed when the material was constructed.
									type = textureN.getString("type", null);
									if (type == null)
										throw new LabeledException(JsonMaterialParser.class.getName(), Strings2.append(Strings2.builder("Material's texture "), descN.name, " needs a type."));
									else {
										MaterialUsage u;
										// TRANSPARENCY maps to the opacity texture, and
										// unrecognised types map to UNKNOWN_USAGE rather than
										// failing.
										switch(type) {
										case "AMBIENT":
											u = AMBIENT_TEXTURE_USAGE;
											break;
										case "BUMP":
											u = BUMP_TEXTURE_USAGE;
											break;
										case "DIFFUSE":
											u = DIFFUSE_TEXTURE_USAGE;
											break;
										case "EMISSIVE":
											u = EMISSIVE_TEXTURE_USAGE;
											break;
										case "NORMAL":
											u = NORMAL_TEXTURE_USAGE;
											break;
										case "REFLECTION":
											u = REFLECTION_TEXTURE_USAGE;
											break;
										case "SHININESS":
											u = SHININESS_TEXTURE_USAGE;
											break;
										case "SPECULAR":
											u = SPECULAR_TEXTURE_USAGE;
											break;
										case "TRANSPARENCY":
											u = OPACITY_TEXTURE_USAGE;
											break;
										default:
											u = UNKNOWN_USAGE;
										}

										// Ambient textures get linear filtering for both
										// magnification and minification; other usages keep the
										// descriptor's defaults.
										if (u == AMBIENT_TEXTURE_USAGE) {
											descN.magFilter = descN.minFilter = TextureFilter.LINEAR;
										}

										e.attributes.put(u, new TextureAttribute2(descN));
										// The walk only advances after a successful put, so any
										// exception above ends parsing for all materials.
										textureN = textureN.next;
									}
								}
							}
						}
					}

					materials.add(e);
					materialN = materialN.next;
				}

				// Materials come back in document order.
				return materials;
			}
		} else {
			// Without a "materials" key the result is an empty array.
			return materials;
		}
	}

}
