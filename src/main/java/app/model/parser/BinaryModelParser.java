/*
 * Reads a big-endian binary model from a DataInputStream into a Model2 in one fixed order. The
 * order is a string table that is skipped, a version int, materials read by the MaterialLoader
 * from the same stream, meshes with their vertex and index data, mesh parts that refer back to
 * meshes by position, and finally a flag-terminated list of nodes. Every step consumes the bytes
 * the next step expects, so nothing may be skipped or reordered. Index arrays wait in a local list
 * until the part records claim them, and nodes find their parents among earlier nodes through
 * findNodeById.
 */
package app.model.parser;

import d.a.e.a.array.InnerArray;
import app.math.vector.vec2.Vector22;
import engine.loading.params.Hash;
import app.model.io.material.MaterialLoader;
import app.util.random.RandomStrings;
import asset.LabeledException;
import scene.MaterialSource;
import scene.material2.Material2;
import scene.model.Mesh2;
import scene.model.Mesh2.MeshPart2.PrimitiveType;
import scene.model.Model2;
import scene.model.Node2;
import scene.model.VertexAttribute2;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

public class BinaryModelParser extends ParserBase<Hash<MaterialSource>, DataInputStream> {

    public BinaryModelParser(MaterialLoader loader, Hash<MaterialSource> context, DataInputStream source) {
        super(loader, context, source);
    }

    /**
     * Copies exactly length bytes in 8192-byte chunks, so a large declared length grows the buffer
     * only as data actually arrives instead of being allocated up front. Lengths below zero or
     * above Integer.MAX_VALUE are rejected before any read, and a stream that ends early throws
     * EOFException.
     */
    private static byte[] readBytes(DataInputStream in, long length) throws IOException {
        if (length < 0 || length > Integer.MAX_VALUE) {
            throw new IOException("Invalid data length: " + length);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream((int) Math.min(length, 8192));
        byte[] chunk = new byte[8192];
        long remaining = length;
        while (remaining > 0) {
            // read may return fewer bytes than asked, so the loop subtracts the real count n
            // rather than the chunk size.
            int n = in.read(chunk, 0, (int) Math.min(chunk.length, remaining));
            if (n == -1) {
                throw new EOFException("file is too short");
            }
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    /**
     * Depth-first, pre-order search: each node is tested before its children and the first match
     * wins, otherwise null is returned. id must not be null because equals is called on it, while
     * a node with a null id simply never matches.
     */
    public static Node2 findNodeById(Iterable<Node2> nodes, String id) {
        for (Node2 node : nodes) {
            if (id.equals(node.id)) {
                return node;
            }
            if (!node.children.isEmpty()) {
                Node2 found = findNodeById(node.children, id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }



	     /**
	      * Maps the stored codes 0 to 6 onto PrimitiveType in that order, so for example 4 gives
	      * TRIANGLE. Any other code throws IllegalStateException, which is not an IOException, so
	      * in parseModel it escapes the catch blocks without being wrapped.
	      */
	     public final Mesh2.MeshPart2.PrimitiveType toPrimitiveType(int type) {
	         Mesh2.MeshPart2.PrimitiveType pType = null;
	         switch(type)
	         {
	        case 0:
				pType = PrimitiveType.POINT;
				break;
			case 1:
				pType = PrimitiveType.LINE;
				break;
			case 2:
				pType = PrimitiveType.LINE_LOOP;
				break;
			case 3:
				pType = PrimitiveType.LINE_STRIP;
				break;
			case 4:
				pType = PrimitiveType.TRIANGLE;
				break;
			case 5:
				pType = PrimitiveType.TRIANGLE_STRIP;
				break;
			case 6:
				pType = PrimitiveType.TRIANGLE_FAN;
				break;
				default :  
					throw new IllegalStateException("Unknow Primitive Type :" + type);
			
	             
	         }

	         return   pType;
	     }
@Override
	 public void parseModel(Model2 model2) { 
	         try {
	             // The string table must be consumed to reach the version int, even though its
	             // entries are discarded.
	             int stringCount = dataContent.readInt();
	             for (int i = 0; i < stringCount; i++) {
	                 dataContent.readUTF();
	             }
	         } catch (IOException e) {
	             throw new LabeledException("Model Parser I3DB", "Error while reading file." + e.getMessage());
	         }
	         
	         
	         try {
	             int version = dataContent.readInt();
	             // By integer division a stored 203 gives majorVersion 2 and minorVersion 20. If
	             // this read fails, only a stack trace is printed and parsing continues with the
	             // majorVersion the model already had.
	             model2.majorVersion = (version / 100);
	             model2.minorVersion = (version / 10);
	         } catch (IOException e) {
	             e.printStackTrace();
	         }
	         // majorVersion is handed to the loader, so the version must be read before the
	         // materials, and the loader advances the same stream the meshes are read from next.
	         InnerArray<Material2> loadMaterials = loader.loadMaterials(dataContent, data, model2.majorVersion);
	         model2.materials.addAll(loadMaterials);
	         try {
	       int meshCount = dataContent.readInt();
	       if (meshCount < 0) {
	           throw new IOException("Invalid mesh count: " + meshCount);
	       }
	       // The capacity is capped at 16 so that a huge declared count allocates nothing before
	       // any mesh is actually read.
	       InnerArray<int[]> meshIndices = new InnerArray<>(Math.min(meshCount, 16));
	             for (int i = 0; i < meshCount; i++) {
	                 int attributeCount = dataContent.readInt();
	                 VertexAttribute2[] vertexAttributes = new VertexAttribute2[attributeCount];
	                 int texCoordUnit = 0;
	                 int componentCount = 0;
	                 // Attributes are read in stored order, and each adds its components to
	                 // componentCount, which gives the floats per vertex used to choose the index
	                 // width.
	                 for (int j = 0; j < attributeCount; j++) {
	                     int usage = dataContent.readInt();
	                     if (usage != VertexAttribute2.POSITION) {
	                         if (usage != VertexAttribute2.COLOR_UNPACKED) {
	                             if (usage != VertexAttribute2.COLOR_PACKED) {
	                                 if (usage != VertexAttribute2.NORMAL) {
	                                     if (usage != VertexAttribute2.TANGENT) {
	                                         if (usage != VertexAttribute2.BINORMAL) {
	                                             // Codes 16 to 25 all mean texture coordinates, and
	                                             // each takes the next unit, so two such codes in one
	                                             // mesh give units 0 and 1.
	                                             switch (usage) {
	                                                 case 16:
	                                                 case 17:
	                                                 case 18:
	                                                 case 19:
	                                                 case 20:
	                                                 case 21:
	                                                 case 22:
	                                                 case 23:
	                                                 case 24:
	                                                 case 25:
	                                                     int nextUnit = texCoordUnit + 1;
	                                                     vertexAttributes[j] = VertexAttribute2.texCoord(texCoordUnit);
	                                                     texCoordUnit = nextUnit;
	                                                     break;
	                                             }
	                                         } else {
	                                             vertexAttributes[j] = VertexAttribute2.binormal();
	                                         }
	                                     } else {
	                                         vertexAttributes[j] = VertexAttribute2.tangent();
	                                     }
	                                 } else {
	                                     vertexAttributes[j] = VertexAttribute2.normal();
	                                 }
	                             } else {
	                                 vertexAttributes[j] = VertexAttribute2.colorPacked();
	                             }
	                         } else {
	                             vertexAttributes[j] = VertexAttribute2.colorUnpacked();
	                         }
	                     } else {
	                         vertexAttributes[j] = VertexAttribute2.position();
	                     }
	                     componentCount += vertexAttributes[j].components;
	                 }
	                 int vertexCount = dataContent.readInt();
	                 // Multiplying as a long keeps a large count from overflowing, and readBytes
	                 // rejects a negative result before the float array is allocated.
	                 byte[] vertexBytes = readBytes(dataContent, vertexCount * 4L);
	                 float[] vertices = new float[vertexCount];
	                 // ByteBuffer.wrap is big-endian by default, matching the byte order
	                 // DataInputStream uses for the counts.
	                 FloatBuffer asFloatBuffer = ByteBuffer.wrap(vertexBytes).asFloatBuffer();
	                 asFloatBuffer.get(vertices, 0, vertices.length);
	                 Mesh2 mesh2 = new Mesh2();
	                 mesh2.name = RandomStrings.randomString(10).toLowerCase();
	                 mesh2.attributes = vertexAttributes;
	                 mesh2.vertices = vertices;
	                 mesh2.parts = new InnerArray<>(16);
	                 int indexCount = dataContent.readInt();
	                 int[] indices;
	                 // More vertices than a short can address: indices are stored as ints.
	                 if (vertices.length / componentCount > Short.MAX_VALUE) {
	                     // Each int index takes 4 bytes. For example, 300000 floats at 8
	                     // components is 37500 vertices, which is over 32767, so this branch runs.
	                     byte[] intBytes = readBytes(dataContent, indexCount * 4L);
	                     indices = new int[indexCount];
	                     IntBuffer asIntBuffer = ByteBuffer.wrap(intBytes).asIntBuffer();
	                     asIntBuffer.get(indices, 0, indices.length);
	                    
	                 } else {
	                     // Here the vertex count is at most 32767, so every valid index fits a
	                     // signed short and the widening copy below keeps its value.
	                     byte[] shortBytes = readBytes(dataContent, indexCount * 2L);
	                     indices = new int[indexCount];
	                     ShortBuffer asShortBuffer = ByteBuffer.wrap(shortBytes).asShortBuffer();
	                     short[] shortIndices = new short[indices.length];
	                     asShortBuffer.get(shortIndices, 0, shortIndices.length);
	                     for (int j = 0; j < shortIndices.length; j++) {
	                         indices[j] = shortIndices[j];
	                     }
	                 }
	       
	                 // meshIndices stays parallel to model2.meshes, so one mesh index from a part
	                 // record selects both its indices and its mesh.
	                 meshIndices.add(indices);
	                 model2.addMesh(mesh2);
	                 
	                 
	             }
	             // Parts are only read after every mesh exists, and each names its mesh by
	             // position rather than by name.
	             int partCount = dataContent.readInt();
	             for (int i = 0; i < partCount; i++) {
	            	 Mesh2.MeshPart2 meshPart2 = new Mesh2.MeshPart2();
	                 meshPart2.name = dataContent.readUTF();
	                 meshPart2.primitiveType = toPrimitiveType(dataContent.readInt());
	                 // These two ints are read and discarded only to keep the stream aligned.
	                 dataContent.readInt();
	                 dataContent.readInt();
	                 // A flag of 1 means two floats follow. Any other value means none do and
	                 // meshMaterial stays unset.
	                 if (dataContent.readInt() == 1) {
	                     meshPart2.meshMaterial = new Vector22(Float.valueOf(dataContent.readFloat()), Float.valueOf(dataContent.readFloat()));
	                 }
	                 int meshIndex = dataContent.readInt();
	                 // Checking against meshCount turns a bad index into an IOException, reported
	                 // with a label, instead of an out-of-range lookup.
	                 if (meshIndex < 0 || meshIndex >= meshCount) {
	                     throw new IOException("Invalid mesh index: " + meshIndex);
	                 }
	                 // Parts that name the same mesh share the same int array reference.
	                 meshPart2.indices = meshIndices.get(meshIndex);
	                 model2.meshes.get(meshIndex).parts.add(meshPart2);
	             }
	         } catch (IOException e) {
	             throw new LabeledException("Model Parser I3DB", "Error while reading file." + e.getMessage());
	         }
	         try {
	             // Each node record starts with a nonzero byte, and a zero byte ends the list.
	             while (dataContent.readByte() != 0) {
	            	 Node2 node2 = new Node2();
	                 node2.id = dataContent.readUTF();
	                 int nodePartCount = dataContent.readInt();
	                 for (int i = 0; i < nodePartCount; i++) {
	                	 Node2.NodePart2 nodePart = new Node2.NodePart2();
	                     nodePart.materialId = dataContent.readUTF();
	                     nodePart.meshId = dataContent.readUTF();
	                     node2.parts.add(nodePart);
	                 }
	                 // A byte of 1 means a parent id follows. The parent must appear earlier in
	                 // the stream, and if no node with that id has been added yet, this node ends
	                 // up attached nowhere.
	                 if (dataContent.readByte() == 1) {
	                 
	                	 String parentId = dataContent.readUTF();
	                	 Node2 parent = findNodeById(model2.getNodes(), parentId);
	                     if (parent != null) {
	                         parent.children.add(node2);
	                     }
	                 } else {
	                     model2.addNode(node2);
	                 }
	                 // The transform is read after linking even for an unattached node, so the
	                 // next record still starts at the right byte. It is read as four rotation
	                 // floats, then three scale floats, then three translation floats.
	                 node2.rotation.setValues(dataContent.readFloat(), dataContent.readFloat(), dataContent.readFloat(), dataContent.readFloat());
	                 node2.scale.setValues(dataContent.readFloat(), dataContent.readFloat(), dataContent.readFloat());
	                 node2.translation.setValues(dataContent.readFloat(), dataContent.readFloat(), dataContent.readFloat());
	             }
	         } catch (IOException e) {
	             // Any IOException here, including end of stream before the zero terminator, only
	             // prints a stack trace, and the nodes read so far stay in the model.
	             e.printStackTrace();
	         }
	     
	 }
}
