/*
 * Turns a parsed g3dj JSON tree into a Model2 by walking its top-level sections in turn. Meshes
 * bring their vertex layout and index parts, materials bring colors, scalars and texture
 * descriptors, and the node tree brings transforms and part bindings. parseModel is public and
 * static so that JsonSceneConverter can reuse it for text content. Absent sections are skipped,
 * while a required key missing inside an entry fails the whole parse through require.
 */
package gltf.converter;

import com.badlogic.gdx.utils.BaseJsonReader;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.JsonValue;

import app.math.vector.vec2.Vector22;
import app.model.io.material.JsonMaterialParser;
import app.render.attribute.ShadeTypeAttribute;
import d.a.e.a.array.InnerArray;
import engine.loading.params.AssetParameters;
import scene.MaterialSource;
import scene.material2.Material2;
import scene.material2.MaterialUsage;
import scene.model.Mesh2;
import scene.model.Model2;
import scene.model.Node2;
import scene.model.VertexAttribute2;
import scene.texture.TextureDescriptor2;

import java.io.ByteArrayInputStream;

/**
 * Converts a libGDX JSON model (.g3dj: version, meshes with their parts, materials and the node
 * tree) into a model, built by the model builder. Texture files are taken from the parameters'
 * base path.
 */
public class JsonModelConverter extends ConverterBase<String, Model2, MaterialSource, AssetParameters<MaterialSource>> {

  public final BaseJsonReader reader;

  public JsonModelConverter(BaseJsonReader reader, ModelLoaderSpec<Model2, ? extends MaterialSource> converter) {
    super(converter);
    this.reader = reader;
  }

  @Override
  public Model2 parse(String key, String content, AssetParameters<MaterialSource> parameters) {
    // The text is turned into bytes and parsed by the injected reader. The base path affects only
    // the texture paths.
    return parseModel(key, reader.parse(new ByteArrayInputStream(content.getBytes())), parameters.basePath);
  }

  /** Reads the g3dj tree into a model named after the key. */
  public static Model2 parseModel(String key, JsonValue root, String basePath) {
    Model2 model = new Model2(key);
    JsonValue version = root.get("version");
    // The version is read only when it has at least two entries, so [0, 1] gives major 0 and minor
    // 1. Otherwise the Model2 defaults stay.
    if (version != null && version.size >= 2) {
      model.majorVersion = version.getInt(0);
      model.minorVersion = version.getInt(1);
    }

    JsonValue meshes = root.get("meshes");
    if (meshes != null) {
      int index = 0;
      // The running index is used only to name meshes that have no id.
      for (JsonValue mesh = meshes.child; mesh != null; mesh = mesh.next, index++) {
        model.addMesh(parseMesh(key, index, mesh));
      }
    }

    JsonValue materials = root.get("materials");
    if (materials != null) {
      for (JsonValue material = materials.child; material != null; material = material.next) {
        // Materials are kept in file order. Node parts refer to them by id string, not by
        // position.
        model.materials.add(parseMaterial(material, basePath));
      }
    }

    JsonValue nodes = root.get("nodes");
    if (nodes != null) {
      for (JsonValue node = nodes.child; node != null; node = node.next) {
        // Only top-level nodes are added here; parseNode's recursion attaches their children.
        model.addNode(parseNode(node));
      }
    }
    return model;
  }

  private static Mesh2 parseMesh(String key, int index, JsonValue json) {
    Mesh2 mesh = new Mesh2();
    // The fallback name combines the key and the position. For example, key tree and the second
    // mesh give tree_mesh1.
    mesh.name = json.getString("id", key + "_mesh" + index);

    // The attribute order sets the vertex layout, so the flat vertices array is read as
    // consecutive vertices in this order.
    String[] names = json.require("attributes").asStringArray();
    mesh.attributes = new VertexAttribute2[names.length];
    for (int i = 0; i < names.length; i++) {
      mesh.attributes[i] = parseAttribute(names[i]);
    }
    mesh.vertices = json.require("vertices").asFloatArray();

    mesh.parts = new InnerArray<>(16);
    JsonValue parts = json.get("parts");
    if (parts != null) {
      // A mesh without parts keeps an empty part list. Each part needs an id and indices, and a
      // missing type means triangles.
      for (JsonValue json2 = parts.child; json2 != null; json2 = json2.next) {
        Mesh2.MeshPart2 part = new Mesh2.MeshPart2();
        part.name = json2.require("id").asString();
        part.primitiveType = parsePrimitive(json2.getString("type", "TRIANGLES"));
        part.indices = json2.require("indices").asIntArray();
        mesh.parts.add(part);
      }
    }
    return mesh;
  }

  /**
   * Maps a g3dj attribute name to a vertex attribute. Names are matched exactly, except for the
   * numbered prefixes.
   */
  private static VertexAttribute2 parseAttribute(String name) {
    if (name.equals("POSITION")) return VertexAttribute2.position();
    if (name.equals("NORMAL")) return VertexAttribute2.normal();
    if (name.equals("COLOR")) return new VertexAttribute2(VertexAttribute2.COLOR_UNPACKED, 4);
    if (name.equals("TANGENT")) return VertexAttribute2.tangent();
    if (name.equals("BINORMAL")) return VertexAttribute2.binormal();
    // The digits after TEXCOORD give the unit, so TEXCOORD1 gives unit 1. A bare TEXCOORD has no
    // digits, and parseInt then throws NumberFormatException.
    if (name.startsWith("TEXCOORD")) return VertexAttribute2.texCoord(Integer.parseInt(name.substring(8)));
    // BLENDWEIGHT is 11 characters long, so BLENDWEIGHT0 yields index 0, with two components per
    // weight.
    if (name.startsWith("BLENDWEIGHT")) return new VertexAttribute2(VertexAttribute2.BONE_WEIGHT, 2, Integer.parseInt(name.substring(11)));
    // Any other name fails the whole load rather than producing a layout that would not match the
    // vertex data.
    throw new GdxRuntimeException("Unknown vertex attribute '" + name + "'");
  }

  /**
   * Only these five upper-case strings are accepted; any other string throws.
   */
  private static Mesh2.MeshPart2.PrimitiveType parsePrimitive(String type) {
    switch (type) {
      case "POINTS": return Mesh2.MeshPart2.PrimitiveType.POINT;
      case "LINES": return Mesh2.MeshPart2.PrimitiveType.LINE;
      case "LINE_STRIP": return Mesh2.MeshPart2.PrimitiveType.LINE_STRIP;
      case "TRIANGLE_STRIP": return Mesh2.MeshPart2.PrimitiveType.TRIANGLE_STRIP;
      case "TRIANGLES": return Mesh2.MeshPart2.PrimitiveType.TRIANGLE;
      default: throw new GdxRuntimeException("Unknown primitive type '" + type + "'");
    }
  }

  private static Material2 parseMaterial(JsonValue json, String basePath) {
    // Each material starts with the default shade type, and its id is required.
    Material2 material = new Material2(ShadeTypeAttribute.ShadeType.DEFAULT);
    material.ids.add(json.require("id").asString());

    // A color is set only for a key that is present, so an absent key leaves no attribute.
    putColor(material, MaterialUsage.DIFFUSE_USAGE, json.get("diffuse"));
    putColor(material, MaterialUsage.AMBIENT_USAGE, json.get("ambient"));
    putColor(material, MaterialUsage.EMISSIVE_USAGE, json.get("emissive"));
    putColor(material, MaterialUsage.SPECULAR_USAGE, json.get("specular"));
    putColor(material, MaterialUsage.REFLECTION_USAGE, json.get("reflection"));
    if (json.has("shininess")) {
      material.attributes.put(MaterialUsage.SHININESS_USAGE, new Material2.FloatAttribute2(json.getFloat("shininess")));
    }
    if (json.has("opacity")) {
      float opacity = json.getFloat("opacity");
      material.attributes.put(MaterialUsage.OPACITY_USAGE, new Material2.FloatAttribute2(opacity));
      // As libGDX's own loader does, a material below full opacity is blended.
      if (opacity < 1f) material.attributes.put(MaterialUsage.BLENDING_USAGE, new Material2.BooleanAttribute(true));
    }

    JsonValue textures = json.get("textures");
    if (textures != null) {
      // Each texture needs a filename, and its name falls back to that filename.
      for (JsonValue texture = textures.child; texture != null; texture = texture.next) {
        TextureDescriptor2 descriptor = new TextureDescriptor2();
        String fileName = texture.require("filename").asString();
        descriptor.name = texture.getString("id", fileName);
        // rawPath keeps the file name as written, while path joins it to the base path with one
        // slash. For example, base models or models/ with wood.png both give models/wood.png, and
        // no base gives wood.png.
        descriptor.rawPath = fileName;
        descriptor.path = basePath == null || basePath.isEmpty() ? fileName
            : basePath + (basePath.endsWith("/") ? "" : "/") + fileName;
        JsonValue translation = texture.get("uvTranslation");
        // UV translation and scale are set only when present, each read as two floats.
        if (translation != null) descriptor.uvTranslation = new Vector22(translation.getFloat(0), translation.getFloat(1));
        JsonValue scaling = texture.get("uvScaling");
        if (scaling != null) descriptor.uvScale = new Vector22(scaling.getFloat(0), scaling.getFloat(1));
        // A missing or unrecognised type maps to UNKNOWN_USAGE.
        material.attributes.put(textureUsage(texture.getString("type", "")), new Material2.TextureAttribute2(descriptor));
      }
    }
    return material;
  }

  /**
   * TRANSPARENCY is the one g3dj name that maps to a usage of a different name, the opacity
   * texture.
   */
  private static MaterialUsage textureUsage(String type) {
    switch (type) {
      case "DIFFUSE": return MaterialUsage.DIFFUSE_TEXTURE_USAGE;
      case "SPECULAR": return MaterialUsage.SPECULAR_TEXTURE_USAGE;
      case "NORMAL": return MaterialUsage.NORMAL_TEXTURE_USAGE;
      case "BUMP": return MaterialUsage.BUMP_TEXTURE_USAGE;
      case "EMISSIVE": return MaterialUsage.EMISSIVE_TEXTURE_USAGE;
      case "AMBIENT": return MaterialUsage.AMBIENT_TEXTURE_USAGE;
      case "SHININESS": return MaterialUsage.SHININESS_TEXTURE_USAGE;
      case "REFLECTION": return MaterialUsage.REFLECTION_TEXTURE_USAGE;
      case "TRANSPARENCY": return MaterialUsage.OPACITY_TEXTURE_USAGE;
      default: return MaterialUsage.UNKNOWN_USAGE;
    }
  }

  /**
   * An absent key adds nothing; JsonMaterialParser.parseColor turns the JSON value into the color.
   */
  private static void putColor(Material2 material, MaterialUsage usage, JsonValue rgb) {
    if (rgb == null) return;
    material.attributes.put(usage, new Material2.ColorAttribute2(JsonMaterialParser.parseColor(rgb)));
  }

  /**
   * Builds one node and, by recursion, its whole subtree, so the nesting depth equals the
   * recursion depth.
   */
  private static Node2 parseNode(JsonValue json) {
    Node2 node = new Node2();
    // The id is required and also serves as the name.
    node.id = json.require("id").asString();
    node.name = node.id;
    JsonValue translation = json.get("translation");
    if (translation != null) node.translation.setValues(translation.getFloat(0), translation.getFloat(1), translation.getFloat(2));
    JsonValue rotation = json.get("rotation");
    // The four rotation values are read in x, y, z, w order.
    if (rotation != null) {
      node.rotation.x = rotation.getFloat(0);
      node.rotation.y = rotation.getFloat(1);
      node.rotation.z = rotation.getFloat(2);
      node.rotation.w = rotation.getFloat(3);
    }
    JsonValue scale = json.get("scale");
    // A missing translation, rotation or scale leaves the Node2 default in place.
    if (scale != null) node.scale.setValues(scale.getFloat(0), scale.getFloat(1), scale.getFloat(2));

    JsonValue parts = json.get("parts");
    if (parts != null) {
      for (JsonValue json2 = parts.child; json2 != null; json2 = json2.next) {
        Node2.NodePart2 part = new Node2.NodePart2();
        // Either binding is null when the JSON leaves it out.
        part.meshId = json2.getString("meshpartid", null);
        part.materialId = json2.getString("materialid", null);
        node.parts.add(part);
      }
    }
    JsonValue children = json.get("children");
    if (children != null) {
      for (JsonValue child = children.child; child != null; child = child.next) {
        node.children.add(parseNode(child));
      }
    }
    return node;
  }
}
