/*
 * Builds a Model2 from a libGDX JsonValue tree whose vertex and index bytes live in the stream
 * data.buffers[data.bufferIndex]. parseModel loads materials first, then parses the "root" node
 * recursively, turns it by -90 degrees about X, adds it to the model and finally sets majorVersion
 * to 255. Node3D nodes only recurse into their children, while Model3D nodes are handed to the
 * abstract parseNodeContent that subclasses implement. The helpers here read vertices and indices,
 * compute UV offsets, configure materials and add mesh parts, and each read resets the shared
 * buffer stream first, so it starts from its own offset.
 */
package app.model.parser;

import com.badlogic.gdx.utils.JsonValue;

import d.a.e.a.array.InnerArray;
import app.math.vector.vec3.Vector32;
import app.math.vector.vec4.Quaternion2;
import engine.loading.params.EmbeddedParseContext;
import app.model.io.material.MaterialLoader;
import math.matrix.Matrix42;
import scene.material2.Material2;
import scene.material2.MaterialUsage;
import scene.model.Mesh2;
import scene.model.Mesh2.MeshPart2.PrimitiveType;
import scene.model.Model2;
import scene.model.Node2;
import scene.model.VertexAttribute2;
import scene.texture.EmbeddedTexture;
import scene.texture.TextureDescriptor2;
import render.shader.texture.util.Closeables;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

public abstract class JsonModelParser extends ParserBase<EmbeddedParseContext, JsonValue> {
	

	    public JsonModelParser(MaterialLoader<EmbeddedParseContext, JsonValue> loader, EmbeddedParseContext embeddedParseContext, JsonValue source) {
	         super(loader, embeddedParseContext, source);
	     }
	 // Appends "-<count>" when mesh parts already use this name.
	 public final String makeUniqueId(String name, Model2 model2) {
	         // Counts existing parts whose name contains the given name as a substring, not only
	         // equal names. For example, with parts "body" and "body-1" present, "body" gives a
	         // count of 2 and becomes "body-2", and a part named "bodyshell" would also count.
	         Iterator meshIt = model2.meshes.iterator();
	         int count = 0;
	         while (meshIt.hasNext()) {
	             Iterator partIt = ((Mesh2) meshIt.next()).parts.iterator();
	             while (partIt.hasNext()) {
	                 if (((Mesh2.MeshPart2) partIt.next()).name.contains(name)) {
	                     count++;
	                 }
	              }
	         }
	         if (count > 0) {
	             name = name + "-" + count;
	         }
	         return name;
	     }
	 /**
	  * Parses the "root" node, multiplies a -90 degree turn about X onto the rotation taken from
	  * its matrix, and adds the result as a top-level node. Without a "root" key nothing is added.
	  */
	 public void applyRootRotation(Model2 model2) {
	         JsonValue root = dataContent.get("root");
	         if (root != null) {
	             Node2 readNode = parseNode(root, model2);
	             readNode.rotation.multiply(new Quaternion2(Vector32.UNIT_X, Float.valueOf((float) Math.toRadians(-90.0))));
	             model2.addNode(readNode);
	         }
	     }



/**
 * Copies the 16 stored floats into matrix4.values in the order they appear in the JSON array. A
 * null value returns the Matrix42 exactly as constructed.
 */
public static Matrix42 readMatrix(JsonValue value) {
	         Matrix42 matrix4 = new Matrix42();
	         if (value != null) {
	             float[] values = {value.getFloat(0), value.getFloat(1), value.getFloat(2), value.getFloat(3), value.getFloat(4), value.getFloat(5), value.getFloat(6), value.getFloat(7), value.getFloat(8), value.getFloat(9), value.getFloat(10), value.getFloat(11), value.getFloat(12), value.getFloat(13), value.getFloat(14), value.getFloat(15)};
	             float[] target = matrix4.values;
	             System.arraycopy(values, 0, target, 0, target.length);
	         }
	         return matrix4;
	     }
/**
 * Finds the material whose first id equals materialId and marks it single-sided. When uvOffsets
 * (the map from computeUvOffsets) reports no second UV set, meaning "uv1Index" is below zero, it
 * points the ambient texture at UV set 0.
 */
public void configureMaterial(String materialId, Model2 model2, HashMap uvOffsets) {
	         TextureDescriptor2 texture;
	         Material2 material = null;
	         Iterator it = model2.materials.iterator();
	         while (true) {
	             if (!it.hasNext()) {
	                 break;
	             }
	             Material2 candidate = (Material2) it.next();
	             // Only the first id of each material is compared, and the first match stops the
	             // search.
	             if (candidate.ids.get(0).equals(materialId)) {
	                 material = candidate;
	                 break;
	             }
	         }
	         material.attributes.put(MaterialUsage.DOUBLE_SIDED_USAGE, new Material2.BooleanAttribute(Boolean.valueOf(false)));
	         if (((Integer) uvOffsets.get("uv1Index")).intValue() < 0) {
	             Material2.Attribute2 attribute = (Material2.TextureAttribute2) material.attributes.get(MaterialUsage.AMBIENT_TEXTURE_USAGE);
	             if (attribute != null) {
	                 texture = (EmbeddedTexture) attribute.value;
	             } else {
	                 texture = null;
	             }
	             if (texture != null) {
	                 texture.uvIndex = 0;
	             }
	         }
	    
	     }

	 /**
	  * Materials are loaded before the node tree because configureMaterial looks them up in
	  * model2.materials. majorVersion is passed to the loader before it is overwritten with 255.
	  */
	 public void parseModel(Model2 model2) {
		         InnerArray<Material2> loadMaterials = loader.loadMaterials(dataContent, data, model2.majorVersion);
	         model2.materials.addAll(loadMaterials);
	         applyRootRotation(model2);
	        
	         model2.majorVersion=255;
	     }
	 /**
	  * Applies the node's matrix first, then dispatches on "type", where the hash comparison is
	  * only a pre-check and the equals call decides. "Node3D" parses each child in order and adds
	  * it, "Model3D" goes to parseNodeContent, and any other type returns a node carrying only its
	  * transform.
	  */
	 public Node2 parseNode(JsonValue value, Model2 model2) {
	         Node2 node = new Node2();
	         int typeIndex;
	         applyNodeTransform(node, value);
	         String type = value.getString("type");
	         int hashCode = type.hashCode();
	         if (hashCode != -1956304877) {
	             if (hashCode == -1403358406 && type.equals("Model3D")){
	            
	             typeIndex=1;}
	             else{
	             typeIndex=-1;}
	         } else if (type.equals("Node3D")){
	         typeIndex=0;}
	     else{
	    	typeIndex=-1;
	     }
		 if (typeIndex!= 0) {
	             if (typeIndex == 1) {
	                 parseNodeContent(model2, value, node);
	             }
	         } else {
	             JsonValue children = value.get("children");
	             if (children != null) {
	                 
	                 for(int i=0;i<children.size;i++){node.children.add(parseNode(children.get(i), model2));
	                 }
	             }
	         }
	         return node;
	     }
	 // Adds one triangle part that indexes every vertex of the mesh in order.
	 public void addIndexedMeshPart(Mesh2 mesh2, Node2 node2, String materialId, String partName, Model2 model2, int componentCount) {
	         // Replaces any parts the mesh already had. For example, 24 floats at 8 components per
	         // vertex give indices 0, 1 and 2, which is one triangle.
	         mesh2.parts = new InnerArray<>(16);
	         Mesh2.MeshPart2 meshPart = new Mesh2.MeshPart2();
	         meshPart.name = makeUniqueId(partName, model2);
	         meshPart.primitiveType = PrimitiveType.TRIANGLE;
	         meshPart.indices = new int[mesh2.vertices.length / componentCount];
	         for (int i = 0; i < mesh2.vertices.length / componentCount; i++) {
	             meshPart.indices[i] = i;
	         }
	         mesh2.parts.add(meshPart);
	         Node2.NodePart2 nodePart = new Node2.NodePart2();
	         nodePart.materialId = materialId;
	         // The node part refers to the mesh part through its unique name, which ties the
	         // material to these indices.
	         nodePart.meshId = meshPart.name;
	         node2.parts.add(nodePart);
	     }
	 /**
	  * Appends to mesh2.parts, which must already exist. "triangleStrip" and "triangleFan" map to
	  * their own types, and any other type string maps to TRIANGLE.
	  */
	 public void addMeshPart(Mesh2 mesh2, Node2 node2, JsonValue value, String materialId, String partName, Model2 model2) {
	         Mesh2.MeshPart2 meshPart = new Mesh2.MeshPart2();
	         meshPart.name = makeUniqueId(partName, model2);
	         switch (value.getString("type")) {
	             case "triangleStrip":
	                 meshPart.primitiveType = PrimitiveType.TRIANGLE_STRIP;
	                 break;
	             case "triangleFan":
	                 meshPart.primitiveType = PrimitiveType.TRIANGLE_FAN;
	                 break;
	             default:
	                 meshPart.primitiveType = PrimitiveType.TRIANGLE;
	                 break;
	         }
	         int offset = value.getInt("offset");
	         int size = value.getInt("size");
	         // If the read fails, a stack trace is printed and the part is still added, without
	         // indices being set here.
	         try {
	             meshPart.indices = readIndices(data.buffers[data.bufferIndex], offset, size, value);
	         } catch (IOException e) {
	             e.printStackTrace();
	         }
	         mesh2.parts.add(meshPart);
	         Node2.NodePart2 nodePart = new Node2.NodePart2();
	         nodePart.materialId = materialId;
	         nodePart.meshId = meshPart.name;
	         node2.parts.add(nodePart);
	     }


/**
 * Reads size bytes starting at offset in the shared stream, and rejects negative sizes or ones
 * past the end. reset returns to the stream's mark, which is its start unless mark was set
 * elsewhere. Closing a ByteArrayInputStream has no effect, so later resets still work.
 */
public int[] readIndices(ByteArrayInputStream stream, int offset, int size, JsonValue value) throws IOException {
	         stream.reset();
	         stream.skip(offset);
	         if (size < 0 || size > stream.available()) {
	             throw new IOException("file is too short");
	         }
	         byte[] bytes = new byte[size];
	         if (stream.read(bytes, 0, size) == -1) {
	             throw new IOException("file is too short");
	         }
	         stream.close();
	         int i = 0;
	         // Little-endian 16-bit indices, otherwise one byte per index.
	         if ("UNSIGNED_SHORT".equals(value.getString("format")) || value.getInt("format", -1) == 16) {
	             // An odd size drops its last byte. Each index is a low byte plus a high byte, in
	             // the range 0 to 65535; for example, bytes 1 and 2 give 1 | 2 << 8 = 513.
	             int[] shortIndices = new int[(size / 2)];
	             while (i < shortIndices.length) {
	                 int byteIndex = i * 2;
	                 shortIndices[i] = (bytes[byteIndex] & 255) | ((bytes[byteIndex + 1] & 255) << 8);
	                 i++;
	             }
	             return shortIndices;
	         }
	         // Any other format reads one unsigned byte per index, giving values 0 to 255.
	         int[] byteIndices = new int[size];
	         while (i < byteIndices.length) {
	             byteIndices[i] = bytes[i] & 255;
	             i++;
	         }
	         return byteIndices;
	     }
/**
 * Reads from the shared buffer with no unit scaling. The Integer arguments are unboxed, and an
 * IOException prints a stack trace and returns null.
 */
public float[] readVertices(JsonValue value, Integer negateIndex, Integer flipIndex, Integer stride) {
	         int size = value.getInt("size");
	         int offset = value.getInt("offset");
	         try {
	             return readVertexFloats(data.buffers[data.bufferIndex], offset, size, negateIndex.intValue(), flipIndex.intValue(), stride.intValue(), null);
	         } catch (IOException e) {
	             e.printStackTrace();
	             return null;
	         }
	     }

// Reads little-endian floats; per vertex of "stride" floats, the component after negateIndex is negated,
// the one after flipIndex becomes 1 - value, and the unit (if any) scales every value.
public float[] readVertexFloats(ByteArrayInputStream stream, int offset, int size, int negateIndex, int flipIndex, int stride, LengthUnit unit) throws IOException {
	         // Positions the shared stream at offset and checks size against the bytes available
	         // before copying anything.
	         stream.reset();
	         stream.skip(offset);
	         if (size < 0 || size > stream.available()) {
	             throw new IOException("file is too short");
	         }
	         byte[] bytes = new byte[size];
	         int i = 0;
	         if (stream.read(bytes, 0, size) != -1) {
	             stream.close();
	             // Trailing bytes beyond a multiple of four are ignored.
	             int floatCount = size / 4;
	             float[] values = new float[floatCount];
	             int vertexIndex = 0;
	             while (i < floatCount) {
	                 int byteIndex = i * 4;
	                 // Assembles a little-endian int, byte 0 lowest. The top byte needs no mask
	                 // because shifting it by 24 pushes its sign-extended bits out of the int.
	                 values[i] = Float.intBitsToFloat((bytes[byteIndex + 3] << 24) | (bytes[byteIndex] & 255) | ((bytes[byteIndex + 1] & 255) << 8) | ((bytes[byteIndex + 2] & 255) << 16));
	                 // i - stride * vertexIndex is the position within the current vertex, 0 to
	                 // stride - 1, so only an index up to stride - 2 can match, and a negative
	                 // index turns the step off. For example, stride 8 with negateIndex 1 negates
	                 // position 2 of every vertex.
	                 if (negateIndex >= 0 && i - (stride * vertexIndex) == negateIndex + 1) {
	                     values[i] = values[i] * -1.0f;
	                 }
	                 if (flipIndex >= 0 && i - (stride * vertexIndex) == flipIndex + 1) {
	                     values[i] = 1.0f - values[i];
	                 }
	                 // The ordinal order is MILIMETER, METER, INCH: 0 leaves values unchanged, 1
	                 // multiplies them by 1000 and 2 by 25.4, so scaled results are in
	                 // millimeters.
	                 if (unit != null) {
	                     int ordinal = unit.ordinal();
	                     if (ordinal != 0) {
	                         if (ordinal != 1) {
	                             if (ordinal == 2) {
	                                 values[i] = values[i] * 25.4f;
	                             }
	                         } else {
	                             values[i] = values[i] * 1000.0f;
	                         }
	                     }
	                 }
	                 i++;
	                 // stride must be positive, because zero makes this modulo throw
	                 // ArithmeticException.
	                 if (i % stride == 0) {
	                     vertexIndex++;
	                 }
	             }
	             return values;
	         }
	         throw new IOException("file is too short");
	     }
	 /**
	  * Concatenates with the old vertices first. For example, 6 existing and 3 new floats give 9,
	  * with the new ones starting at position 6. mesh2.vertices must not be null.
	  */
	 public void appendVertices(float[] vertices, Mesh2 mesh2) {
	         float[] oldVertices = mesh2.vertices;
	         int length = oldVertices.length;
	         float[] newVertices = new float[(vertices.length + length)];
	         System.arraycopy(oldVertices, 0, newVertices, 0, Math.min(length, newVertices.length));
	         mesh2.vertices = newVertices;
	         System.arraycopy(vertices, 0, mesh2.vertices, length, vertices.length);
	     }
	 /**
	  * Replaces mesh2.attributes with the set built from mask, then locates each UV set. uv0Index
	  * counts the components before UV unit 0, skipping unit-0 entries, and uv1Index counts those
	  * before a nonzero-unit UV, skipping nonzero-unit entries; the last such UV wins and each
	  * stays -1 when absent. Position 3, normal 3, UV0 2 and UV1 2 give uv0Index 6, uv1Index 8 and
	  * numComponent 10.
	  */
	 public HashMap<String, Integer> computeUvOffsets(int mask, Mesh2 mesh2) {
	         mesh2.attributes = Closeables.createAttributes(mask);
	         int uv0Index = -1;
	         int uv1Index = -1;
	         int numComponent = 0;
	         int offsetWithoutUv0 = 0;
	         int offsetWithoutUv1 = 0;
	         for (VertexAttribute2 vertexAttribute : mesh2.attributes) {
	             if (vertexAttribute.usage != VertexAttribute2.TEXTURE_COORDINATE) {
	                 offsetWithoutUv0 += vertexAttribute.components;
	                 offsetWithoutUv1 += vertexAttribute.components;
	             } else if (vertexAttribute.unit == 0) {
	                 offsetWithoutUv1 += vertexAttribute.components;
	                 uv0Index = offsetWithoutUv0;
	             } else {
	                 offsetWithoutUv0 += vertexAttribute.components;
	                 uv1Index = offsetWithoutUv1;
	             }
	             numComponent += vertexAttribute.components;
	         }
	         HashMap<String, Integer> uvOffsets = new HashMap<>();
	         uvOffsets.put("uv0Index", Integer.valueOf(uv0Index));
	         uvOffsets.put("uv1Index", Integer.valueOf(uv1Index));
	         uvOffsets.put("numComponent", Integer.valueOf(numComponent));
	         return uvOffsets;
	     }

	     /**
	      * Scale and translation come from the stored matrix. Rotation is taken last, from the
	      * matrix after any mirrored axis has been moved into the scale.
	      */
	     public void applyNodeTransform(Node2 node, JsonValue value) {
	         Matrix42 readMatrix = readMatrix(value.get("matrix"));
	         node.scale.setValues(readMatrix.getScaleX(), readMatrix.getScaleY(), readMatrix.getScaleZ());
	         readMatrix.fillTranslation(node.translation);
	         // Mirrored matrix: move a negative axis into the scale.
	         if (0.999f >= readMatrix.determinant()) {
	             // Each diagonal entry, read through getRow, is compared with the negated
	             // unit-vector component to within 0.001. A match negates that scale axis and
	             // flips the entry at 0, 5 or 10, so setFromMatrix sees the unmirrored value.
	             Vector32 rowX = new Vector32(0.0f);
	             readMatrix.getRow(0, rowX);
	             float unitX = Vector32.UNIT_X.x;
	             if (rowX.x > (-unitX) - 0.001f && rowX.x < (-unitX) + 0.001f) {
	                 node.scale.x = -node.scale.x;
	                 readMatrix.values[0] = -readMatrix.values[0];
	             }
	             Vector32 rowY = new Vector32(0.0f);
	             readMatrix.getRow(1, rowY);
	             float unitY = Vector32.UNIT_Y.y;
	             if (rowY.y > (-unitY) - 0.001f && rowY.y < (-unitY) + 0.001f) {
	                 node.scale.y = -node.scale.y;
	                 readMatrix.values[5] = -readMatrix.values[5];
	             }
	             Vector32 rowZ = new Vector32(0.0f);
	             readMatrix.getRow(2, rowZ);
	             float unitZ = Vector32.UNIT_Z.z;
	             if (rowZ.z > (-unitZ) - 0.001f && rowZ.z < (-unitZ) + 0.001f) {
	                 node.scale.z = -node.scale.z;
	                 readMatrix.values[10] = -readMatrix.values[10];
	             }
     }
    	 node.rotation.setFromMatrix(true, readMatrix);
     }

	 /**
	  * Called by parseNode only for "Model3D" nodes, after the node's transform is set, and
	  * parseNode does not descend into the children of such nodes.
	  */
	 public abstract void parseNodeContent(Model2 model2, JsonValue value, Node2 node2);

	 /**
	  * readVertexFloats picks its scale factor by ordinal, so reordering these constants changes
	  * the conversion.
	  */
	 public enum LengthUnit {
     MILIMETER,
     METER,
     INCH
 }
}
