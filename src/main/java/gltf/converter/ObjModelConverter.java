/*
 * Parses OBJ text line by line, gathering positions, normals and uvs and grouping face corners by
 * the active material. It then flattens them into one interleaved vertex array, with one mesh part
 * and one node part per material. The MTL libraries are read last, so their materials join the
 * model after the mesh and node. Node parts carry the ids from materialId, so they match the
 * materials only while both sides name them alike.
 */
package gltf.converter;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.IntArray;

import app.model.io.material.ObjMaterialParser;
import d.a.e.a.array.InnerArray;
import engine.loading.params.ObjParserConfig;
import scene.MaterialSource;
import scene.material2.Material2;
import scene.model.Mesh2;
import scene.model.Model2;
import scene.model.Node2;
import scene.model.VertexAttribute2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Converts a Wavefront OBJ file into a model, built by the model builder: one mesh whose parts
 * are the faces of each material in use (polygons split into triangle fans), one node holding
 * them, and the materials of the MTL files it names, read by {@link ObjMaterialParser} from the
 * parameters' base path.
 */
public class ObjModelConverter extends ConverterBase<String, Model2, MaterialSource, ObjParserConfig> {

  public ObjModelConverter(ModelLoaderSpec<Model2, ? extends MaterialSource> converter) {
    super(converter);
  }

  @Override
  public Model2 parse(String key, String content, ObjParserConfig parameters) {
    FloatArray positions = new FloatArray();
    FloatArray normals = new FloatArray();
    FloatArray uvs = new FloatArray();
    // Faces as triples of (position, uv, normal) indices, 0-based, -1 where missing, per material
    Map<String, IntArray> facesByMaterial = new LinkedHashMap<>();
    List<String> libraries = new ArrayList<>();
    // Faces that come before any usemtl go under default.
    String material = "default";

    for (String line : content.split("\n")) {
      // A blank line splits into a single empty token, which the next check skips along with
      // comment lines.
      String[] tokens = line.trim().split("\\s+");
      if (tokens.length == 0 || tokens[0].isEmpty() || tokens[0].startsWith("#")) continue;
      switch (tokens[0]) {
        case "v":
          positions.add(Float.parseFloat(tokens[1]), Float.parseFloat(tokens[2]), Float.parseFloat(tokens[3]));
          break;
        case "vn":
          normals.add(Float.parseFloat(tokens[1]), Float.parseFloat(tokens[2]), Float.parseFloat(tokens[3]));
          break;
        // A vt line with only u gets v 0, which is stored flipped as 1.
        case "vt":
          // OBJ's v runs upwards, the textures' downwards
          uvs.add(Float.parseFloat(tokens[1]), 1f - (tokens.length > 2 ? Float.parseFloat(tokens[2]) : 0f));
          break;
        case "usemtl":
          material = materialId(tokens);
          break;
        case "mtllib":
          // Each name after mtllib is a separate library; libraries are read only after all lines
          // are parsed.
          for (int i = 1; i < tokens.length; i++) libraries.add(tokens[i]);
          break;
        case "f": {
          IntArray faces = facesByMaterial.get(material);
          if (faces == null) facesByMaterial.put(material, faces = new IntArray());
          // Corner indices are resolved against the counts read so far, so a negative reference
          // counts back from the current end.
          int[][] corners = new int[tokens.length - 1][];
          for (int i = 1; i < tokens.length; i++) {
            corners[i - 1] = corner(tokens[i], positions.size / 3, uvs.size / 2, normals.size / 3);
          }
          // Polygons become fans around the first corner, so corners a b c d give triangles a b c
          // and a c d. A face with fewer than three corners adds nothing.
          for (int i = 1; i + 1 < corners.length; i++) {
            faces.addAll(corners[0]);
            faces.addAll(corners[i]);
            faces.addAll(corners[i + 1]);
          }
          break;
        }
        default:
          break;
      }
    }

    // Normals and uvs enter the layout only when the file has any. Each vertex then has 3, 5, 6 or
    // 8 floats, in position, normal, uv order.
    boolean hasNormals = normals.size > 0;
    boolean hasUvs = uvs.size > 0;
    Mesh2 mesh = new Mesh2();
    mesh.name = key;
    List<VertexAttribute2> attributes = new ArrayList<>();
    attributes.add(VertexAttribute2.position());
    if (hasNormals) attributes.add(VertexAttribute2.normal());
    if (hasUvs) attributes.add(VertexAttribute2.texCoord(0));
    mesh.attributes = attributes.toArray(new VertexAttribute2[0]);
    mesh.parts = new InnerArray<>(16);

    FloatArray vertices = new FloatArray();
    // The map is shared across materials, so a corner used by two parts is stored once. Its key is
    // the p/t/n index triple, with -1 for a missing index, for example 4/-1/2.
    HashMap<String, Integer> vertexIndex = new HashMap<>();
    Node2 node = new Node2();
    node.id = key;
    node.name = key;
    int partCount = 0;
    for (Map.Entry<String, IntArray> entry : facesByMaterial.entrySet()) {
      IntArray faces = entry.getValue();
      int[] indices = new int[faces.size / 3];
      for (int i = 0; i < indices.length; i++) {
        int p = faces.get(i * 3), t = faces.get(i * 3 + 1), n = faces.get(i * 3 + 2);
        String vertexKey = p + "/" + t + "/" + n;
        Integer index = vertexIndex.get(vertexKey);
        if (index == null) {
          // New vertices are numbered in order of first use, so the current map size is the next
          // index.
          index = vertexIndex.size();
          vertexIndex.put(vertexKey, index);
          vertices.add(positions.get(p * 3), positions.get(p * 3 + 1), positions.get(p * 3 + 2));
          // A corner without a normal gets zeros so that every vertex keeps the same stride, and a
          // missing uv is padded the same way below.
          if (hasNormals) {
            if (n >= 0) vertices.add(normals.get(n * 3), normals.get(n * 3 + 1), normals.get(n * 3 + 2));
            else vertices.add(0f, 0f, 0f);
          }
          if (hasUvs) {
            if (t >= 0) vertices.add(uvs.get(t * 2), uvs.get(t * 2 + 1));
            else vertices.add(0f, 0f);
          }
        }
        indices[i] = index;
      }
      Mesh2.MeshPart2 part = new Mesh2.MeshPart2();
      // Parts are named key_part0, key_part1 and so on, in order of each material's first use. The
      // node part binds each part by that name to its material id.
      part.name = key + "_part" + partCount++;
      part.primitiveType = Mesh2.MeshPart2.PrimitiveType.TRIANGLE;
      part.indices = indices;
      mesh.parts.add(part);

      Node2.NodePart2 nodePart = new Node2.NodePart2();
      nodePart.meshId = part.name;
      nodePart.materialId = entry.getKey();
      node.parts.add(nodePart);
    }
    mesh.vertices = vertices.toArray();

    Model2 model = new Model2(key);
    model.addMesh(mesh);
    model.addNode(node);

    ObjMaterialParser materialParser = new ObjMaterialParser();
    for (String library : libraries) {
      // Each MTL path is joined to the base path with one slash, unless the base path already ends
      // in one.
      FileHandle file = Gdx.files.absolute(parameters.basePath + (parameters.basePath.endsWith("/") ? "" : "/") + library);
      // The loaded materials come back untyped and are cast to Material2 one by one.
      InnerArray found = materialParser.loadMaterials(file.readString(), parameters, model.getVersion());
      for (Object loaded : found) model.materials.add((Material2) loaded);
    }
    return model;
  }

  /** The id ObjMaterialParser gives the material of that name. */
  private static String materialId(String[] tokens) {
    if (tokens.length < 2) return "default";
    String name = tokens[1].replace('.', '_');
    // For example, wood.01 gives Material__wood_01. Any name that contains shadow, in any case,
    // collapses to Material__Shadow, and a bare usemtl gives default.
    if (!name.contains("Material__")) name = "Material__".concat(name);
    if (name.toLowerCase().contains("shadow")) name = "Material__Shadow";
    return name;
  }

  /** Reads "p", "p/t", "p//n" or "p/t/n" into 0-based indices; negative ones count from the end. */
  private static int[] corner(String token, int positionCount, int uvCount, int normalCount) {
    String[] parts = token.split("/");
    int[] result = {-1, -1, -1};
    int[] counts = {positionCount, uvCount, normalCount};
    for (int i = 0; i < parts.length && i < 3; i++) {
      if (parts[i].isEmpty()) continue;
      int value = Integer.parseInt(parts[i]);
      // For example, with 10 positions, 3 gives 2 and -1 gives 9. The token 5//2 gives position 4,
      // uv -1 and normal 1, and anything past the third slash-separated field is ignored.
      result[i] = value < 0 ? counts[i] + value : value - 1;
    }
    return result;
  }
}
