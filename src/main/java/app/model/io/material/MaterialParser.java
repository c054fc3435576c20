/*
 * Turns the textures, images, samplers and materials sections of a glTF-style JSON document into a
 * list of PBR materials. parseMaterials first builds a texture table with one descriptor per
 * texture entry, in source order. Each descriptor either keeps a file URI or wraps embedded bytes
 * taken from the binary buffer or from a base64 data URI, and its sampler values are converted by
 * parseFilter and parseWrapMode. Each material then reads its factors and texture references, and
 * parseTexture copies the referenced table entry into a new descriptor for every reference. The
 * handlers in GltfParser.EXTENSIONS are called for each texture, each reference and each material.
 * When the materials section is absent, a single default material is returned instead.
 */
package app.model.io.material;

import app.ecs.core.EngineRegistry;
import d.a.e.a.array.InnerArray;
import scene.texture.Texture2.TextureFilter;
import scene.texture.Texture2.TextureWrap;
import app.math.vector.vec2.Vector22;
import app.math.vector.vec4.Color2;
import asset.LabeledException;
import scene.material2.Material2;
import scene.material2.Material2.BooleanAttribute;
import scene.material2.Material2.ColorAttribute2;
import scene.material2.Material2.FloatAttribute2;
import scene.material2.Material2.TextureAttribute2;
import scene.material2.MaterialUsage;
import scene.texture.EmbeddedTexture;
import scene.texture.TextureDescriptor2;
import gltf.converter.extension.ExtensionHandler;
import app.model.parser.GltfParser;
import engine.loading.params.AssetParameters;
import app.model.data.DataContent;
import app.render.attribute.ShadeTypeAttribute.ShadeType;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.Base64Coder;
import com.badlogic.gdx.utils.JsonValue;
import common.text.build.concat.Strings2;

import java.io.ByteArrayInputStream;

public class MaterialParser extends MaterialLoader {

    /**
     * Does all parsing synchronously through parseMaterials, whatever value blocking has.
     */
    @Override
    public InnerArray loadMaterials(Object value, AssetParameters options, int blocking) {
        // The options must be a DataContent and the value a JsonValue, otherwise the cast throws
        // ClassCastException.
        DataContent context = (DataContent) options;
        return parseMaterials((JsonValue) value, context);
    }

    /**
     * Maps the GL wrap constants used by samplers to TextureWrap. Any other value, such as 0,
     * throws a LabeledException labelled with this class name.
     */
    public TextureWrap parseWrapMode(int wrap) {
        switch (wrap) {
            case GL20.GL_CLAMP_TO_EDGE /* 33071 */:
                return TextureWrap.CLAMP_TO_EDGE;
            case GL20.GL_MIRRORED_REPEAT /* 33648 */:
                return TextureWrap.MIRRORED_REPEAT;
            case GL20.GL_REPEAT /* 10497 */:
                return TextureWrap.REPEAT;
            default:
                throw new LabeledException(MaterialParser.class.getName(), Strings2.concat("Unknown wrap type :", wrap));
        }
    }

    /**
     * The json argument is a texture reference inside a material. Its "index" must be a valid
     * position in textures, and parseMaterials fills that table in the order the texture entries
     * appear. Every call returns a new descriptor, so a caller may change the result without
     * touching the table entry.
     */
    public static TextureDescriptor2 parseTexture(JsonValue json, InnerArray<TextureDescriptor2> textures, DataContent context) {
        TextureDescriptor2 result;
        TextureDescriptor2 texture = textures.get(json.getInt("index"));
        // For embedded textures the byte source fields are copied field by field, so the new
        // descriptor holds the same stream object as the table entry.
        if (texture instanceof EmbeddedTexture) {
            EmbeddedTexture embedded = new EmbeddedTexture();
            result = embedded;
            EmbeddedTexture et = (EmbeddedTexture) texture;
            embedded.extension = et.extension;
            embedded.length = et.length;
            embedded.offset = et.offset;
            embedded.stream = et.stream;
        } else {
            result = new TextureDescriptor2();
        }
        result.name = texture.name;
        // The sampler's filtering and wrapping belong to the texture, so every reference keeps
        // them.
        result.minFilter = texture.minFilter;
        result.magFilter = texture.magFilter;
        result.uWrap = texture.uWrap;
        result.vWrap = texture.vWrap;
        // Joins basePath and the lowercased texture path with a single slash. For example,
        // "models" and "Tex/A.PNG" give "models/tex/a.png", while a basePath that is empty or
        // already ends in "/" gets no extra separator.
        result.path = new StringBuilder().append(context.basePath).append(context.basePath.isEmpty() || context.basePath.endsWith("/") ? "" : "/").append(texture.path.toLowerCase()).toString();
        // Uses UV set 0 when the reference has no texCoord.
        result.uvIndex = json.getInt("texCoord", 0);
        // Starts from an identity UV transform: offset (0,0) and scale (1,1), with no resolution
        // and a dpi of 0.
        result.uvOffset = new Vector22(Float.valueOf(0.0f));
        result.uvScale = new Vector22(Float.valueOf(1.0f));
        result.resolution = null;
        result.dpi = 0;
        // The scale and strength keys only produce a warning; their values are never applied to
        // the descriptor.
        if (json.get("scale") != null) {
            EngineRegistry.logger.warn("WARNING : Normal texture scale is not yet managed by this parser");
        }
        if (json.get("strength") != null) {
            EngineRegistry.logger.warn("WARNING : Ambient texture strength is not yet managed by this parser");
        }
        // Reads the optional "extra" object. Its dpi defaults to 0, and resolution is read as a
        // two-element array [x, y]; without that array, resolution stays null.
        JsonValue extras = json.get("extra");
        if (extras != null) {
            result.dpi = extras.getInt("dpi", 0);
            JsonValue res = extras.get("resolution");
            if (res != null) {
                result.resolution = new Vector22();
                result.resolution.x = res.getInt(0);
                result.resolution.y = res.getInt(1);
            }
        }
        // The handlers run last, so they receive the fully filled descriptor.
        for (ExtensionHandler handler : GltfParser.EXTENSIONS) {
            handler.readMaterial(json, result);
        }
        return result;
    }

    /**
     * A four-element array is read as RGBA. Any other size uses the first three values as RGB with
     * alpha 1, so [1, 0.5, 0] becomes (1, 0.5, 0, 1).
     */
    public Color2 parseColor(JsonValue json) {
        if (json.size == 4) {
            return new Color2(Float.valueOf(json.getFloat(0)), Float.valueOf(json.getFloat(1)), Float.valueOf(json.getFloat(2)), Float.valueOf(json.getFloat(3)));
        }
        return new Color2(Float.valueOf(json.getFloat(0)), Float.valueOf(json.getFloat(1)), Float.valueOf(json.getFloat(2)), Float.valueOf(1.0f));
    }

    /**
     * Maps the six GL filter constants to TextureFilter. Any other value throws a
     * LabeledException.
     */
    public TextureFilter parseFilter(int filter) {
        switch (filter) {
            case GL20.GL_NEAREST /* 9728 */:
                return TextureFilter.NEAREST;
            case GL20.GL_LINEAR /* 9729 */:
                return TextureFilter.LINEAR;
            case GL20.GL_NEAREST_MIPMAP_NEAREST /* 9984 */:
                return TextureFilter.NEAREST_MIPMAP_NEAREST;
            case GL20.GL_LINEAR_MIPMAP_NEAREST /* 9985 */:
                return TextureFilter.LINEAR_MIPMAP_NEAREST;
            case GL20.GL_NEAREST_MIPMAP_LINEAR /* 9986 */:
                return TextureFilter.NEAREST_MIPMAP_LINEAR;
            case GL20.GL_LINEAR_MIPMAP_LINEAR /* 9987 */:
                return TextureFilter.LINEAR_MIPMAP_LINEAR;
            default:
                throw new LabeledException(MaterialParser.class.getName(), Strings2.concat("Unknown filter type :", filter));
        }
    }

    /**
     * Works in two passes: it first builds the texture table, then builds the materials, whose
     * texture references index into that table.
     */
    public InnerArray parseMaterials(JsonValue root, DataContent context) {
        InnerArray materials = new InnerArray<>(16);
        InnerArray<TextureDescriptor2> textures = new InnerArray<>(16);
        JsonValue texturesValue = root.get("textures");
        JsonValue imagesArray = root.get("images");
        JsonValue samplersArray = root.get("samplers");
        if (texturesValue != null) {
            // Every texture entry looks up both an image and a sampler, so a document with
            // textures but without either section is rejected before any entry is read.
            if (imagesArray == null || samplersArray == null) {
                throw new LabeledException("Material Parser GLTF", "Texture element found, but the samplers and images section are missing");
            }
            // One counter serves both bufferView textures and data-URI textures, so their
            // generated paths stay unique: unnamed_texture_0, unnamed_texture_1, and so on.
            int unnamedTextureCount = 0;
            for (JsonValue tex = texturesValue.child; tex != null; tex = tex.next) {
                TextureDescriptor2 texture2;
                // The texture's "source" selects the image. A "bufferView" key in that image means
                // its bytes lie inside context.bytes.
                JsonValue bufferIndex = imagesArray.get(tex.getInt("source")).get("bufferView");
                if (bufferIndex != null) {
                    EmbeddedTexture embedded = new EmbeddedTexture();
                    texture2 = embedded;
                    JsonValue bufferView = root.get("bufferViews").get(bufferIndex.asInt());
                    int offset = bufferView.getInt("byteOffset", 0);
                    int length = bufferView.getInt("byteLength");
                    // The stream covers only bytes offset to offset+length of context.bytes, which
                    // is why embedded.offset is 0, relative to that stream.
                    embedded.stream = new ByteArrayInputStream(context.bytes, offset, length);
                    embedded.offset = 0;
                    embedded.length = length;
                    // The MIME type is read from the image entry.
                    // "image/jpeg" gives "jpg", and anything else is treated as "png". A missing
                    // mimeType throws.
                    embedded.extension = imagesArray.get(tex.getInt("source")).getString("mimeType").equals("image/jpeg") ? "jpg" : "png";
                    texture2.path = Strings2.newBuilder("unnamed_texture_").append(unnamedTextureCount++).toString();
                } else {
                    String uri = imagesArray.get(tex.getInt("source")).getString("uri");
                    // A plain URI is kept as a relative path; parseTexture later joins it to
                    // basePath.
                    if (!uri.startsWith("data:")) {
                        texture2 = new TextureDescriptor2();
                        texture2.path = uri;
                    } else {
                        EmbeddedTexture embedded = new EmbeddedTexture();
                        texture2 = embedded;
                        // The base64 payload is everything after the last comma, and the MIME type
                        // lies between the first ':' and the first ';'. For example,
                        // "data:image/jpeg;base64,..." gives the extension "jpg".
                        byte[] bytes = Base64Coder.decode(uri.substring(uri.lastIndexOf(",") + 1));
                        embedded.stream = new ByteArrayInputStream(bytes);
                        embedded.offset = 0;
                        embedded.length = bytes.length;
                        embedded.extension = uri.substring(uri.indexOf(":") + 1, uri.indexOf(";")).equals("image/jpeg") ? "jpg" : "png";
                        texture2.path = Strings2.newBuilder("unnamed_texture_").append(unnamedTextureCount++).toString();
                    }
                }
                texture2.name = tex.getString("name", "unnamed_texture");
                // A texture without a "sampler" uses sampler 0. Missing filters default to
                // GL_LINEAR and missing wraps default to GL_REPEAT.
                JsonValue sampler = samplersArray.get(tex.getInt("sampler", 0));
                texture2.magFilter = parseFilter(sampler.getInt("magFilter", GL20.GL_LINEAR));
                texture2.minFilter = parseFilter(sampler.getInt("minFilter", GL20.GL_LINEAR));
                texture2.uWrap = parseWrapMode(sampler.getInt("wrapS", GL20.GL_REPEAT));
                texture2.vWrap = parseWrapMode(sampler.getInt("wrapT", GL20.GL_REPEAT));
                for (ExtensionHandler handle : GltfParser.EXTENSIONS) {
                    handle.applyMaterial(tex, texture2);
                }
                // Entries are appended in document order, so a reference's "index" matches its
                // position in this table.
                textures.add(texture2);
            }
        }
        JsonValue materialsValue = root.get("materials");
        GltfParser.checkExtensions(GltfParser.EXTENSIONS, root);
        if (materialsValue != null) {
            int unnamedMaterialCount = 0;
            for (JsonValue materialList = materialsValue.child; materialList != null; materialList = materialList.next) {
                Material2 material = new Material2(ShadeType.PBR);
                JsonValue materialName = materialList.get("name");
                JsonValue materialextras = materialList.get("extra");
                // Material ids come from exactly one source. An "extra" object wins, and it adds
                // ids only if it holds an "id" array. Otherwise the name is used with all
                // whitespace removed and split on commas, so "Wood, Metal A" gives "Wood" and
                // "MetalA". Failing both, the material gets UnnamedMaterial0, UnnamedMaterial1,
                // and so on.
                if (materialextras != null) {
                    JsonValue nodeIdList = materialextras.get("id");
                    if (nodeIdList != null) {
                        for (JsonValue value = nodeIdList.child; value != null; value = value.next) {
                            material.ids.add(value.asString());
                        }
                    }
                } else if (materialName != null) {
                    material.ids.addAll(materialList.getString("name").replaceAll("\\s+", "").split(","));
                } else {
                    material.ids.add(Strings2.newBuilder("UnnamedMaterial").append(unnamedMaterialCount++).toString());
                }
                JsonValue pbrMat = materialList.get("pbrMetallicRoughness");
                if (pbrMat != null) {
                    JsonValue colorTexture = pbrMat.get("baseColorFactor");
                    if (colorTexture != null) {
                        material.attributes.put(MaterialUsage.DIFFUSE_USAGE, new ColorAttribute2(parseColor(colorTexture)));
                    }
                    JsonValue pbrDiffuseTexture = pbrMat.get("baseColorTexture");
                    if (pbrDiffuseTexture != null) {
                        material.attributes.put(MaterialUsage.DIFFUSE_TEXTURE_USAGE, new TextureAttribute2(parseTexture(pbrDiffuseTexture, textures, context)));
                    }
                    // Whenever pbrMetallicRoughness is present, metallic and roughness are always
                    // set, each defaulting to 1.0 when its key is missing.
                    material.attributes.put(MaterialUsage.METALLIC_USAGE, new FloatAttribute2(Float.valueOf(pbrMat.getFloat("metallicFactor", 1.0f))));
                    material.attributes.put(MaterialUsage.ROUGHNESS_USAGE, new FloatAttribute2(Float.valueOf(pbrMat.getFloat("roughnessFactor", 1.0f))));
                    JsonValue matelicRoughnessTexture = pbrMat.get("metallicRoughnessTexture");
                    if (matelicRoughnessTexture != null) {
                        material.attributes.put(MaterialUsage.METALLIC_ROUGHNESS_TEXTURE_USAGE, new TextureAttribute2(parseTexture(matelicRoughnessTexture, textures, context)));
                    }
                }
                JsonValue normalTexture = materialList.get("normalTexture");
                if (normalTexture != null) {
                    material.attributes.put(MaterialUsage.NORMAL_TEXTURE_USAGE, new TextureAttribute2(parseTexture(normalTexture, textures, context)));
                }
                JsonValue occlusionTexture = materialList.get("occlusionTexture");
                if (occlusionTexture != null) {
                    // The filters of the occlusion texture are forced to LINEAR whatever its
                    // sampler says. This changes only the copy that parseTexture returned, not the
                    // shared table entry.
                    TextureDescriptor2 tx = parseTexture(occlusionTexture, textures, context);
                    tx.minFilter = TextureFilter.LINEAR;
                    tx.magFilter = TextureFilter.LINEAR;
                    material.attributes.put(MaterialUsage.AMBIENT_TEXTURE_USAGE, new TextureAttribute2(tx));
                }
                JsonValue emissiveTexture = materialList.get("emissiveTexture");
                if (emissiveTexture != null) {
                    material.attributes.put(MaterialUsage.EMISSIVE_TEXTURE_USAGE, new TextureAttribute2(parseTexture(emissiveTexture, textures, context)));
                }
                JsonValue emissiveFactor = materialList.get("emissiveFactor");
                if (emissiveFactor != null) {
                    material.attributes.put(MaterialUsage.EMISSIVE_USAGE, new ColorAttribute2(parseColor(emissiveFactor)));
                }
                // BLEND changes only the shading field. MASK adds an alpha mask threshold, which
                // defaults to 0.5 without alphaCutoff. OPAQUE or an absent alphaMode changes
                // neither.
                JsonValue alphaMode = materialList.get("alphaMode");
                if (alphaMode != null && alphaMode.asString().equals("BLEND")) {
                    material.shading = AlphaMode.ALPHA_MODE_DEFAULT;
                }
                JsonValue alphaCuOff = materialList.get("alphaCutoff");
                if (alphaMode != null && alphaMode.asString().equals("MASK")) {
                    if (alphaCuOff != null) {
                        material.attributes.put(MaterialUsage.ALPHA_MASK_USAGE, new FloatAttribute2(Float.valueOf(alphaCuOff.asFloat())));
                    } else {
                        material.attributes.put(MaterialUsage.ALPHA_MASK_USAGE, new FloatAttribute2(Float.valueOf(0.5f)));
                    }
                }
                JsonValue doubleSided = materialList.get("doubleSided");
                if (doubleSided != null) {
                    material.attributes.put(MaterialUsage.DOUBLE_SIDED_USAGE, new BooleanAttribute(Boolean.valueOf(doubleSided.asBoolean())));
                }
                // The handlers receive the raw material entry and the complete texture table after
                // all core attributes are set.
                for (ExtensionHandler handle2 : GltfParser.EXTENSIONS) {
                    handle2.readTextures(materialList, textures, context, material);
                }
                materials.add(material);
            }
        } else {
            // With no materials section, the result is one material with id default_material,
            // whose diffuse colour is built from 1.0 and whose roughness and metallic are both 1.
            Material2 defMaterial = new Material2(ShadeType.PBR);
            defMaterial.ids.add("default_material");
            Float one = Float.valueOf(1.0f);
            defMaterial.attributes.put(MaterialUsage.DIFFUSE_USAGE, new ColorAttribute2(new Color2(one)));
            defMaterial.attributes.put(MaterialUsage.ROUGHNESS_USAGE, new FloatAttribute2(one));
            defMaterial.attributes.put(MaterialUsage.METALLIC_USAGE, new FloatAttribute2(one));
            materials.add(defMaterial);
        }
        return materials;
    }
}
