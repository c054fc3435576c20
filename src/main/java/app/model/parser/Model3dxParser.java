/*
 * Parses a 3DX JSON model in two phases that share parser state. parseModel reads the header into
 * unit and orientation and records binary URIs in data.binaryNames ahead of any getBinary call. It
 * then turns each Mesh3D node's geometries into meshes, with vertices read from binary buffers and
 * one part per drawing group, and stores them in meshParts by node position. applyRootRotation
 * later walks the node tree from the root with parseNodeTree, which converts translations to
 * millimetres and attaches the stored meshes, then rotates the root and adds it to the model, so
 * it depends on parseModel having run first.
 */
package app.model.parser;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.JsonValue;

import asset.LabeledException;
import app.math.vector.vec3.Vector32;
import app.math.vector.vec4.Quaternion2;
import app.model.io.material.MaterialLoader;
import d.a.e.a.array.InnerArray;
import engine.loading.params.EmbeddedParseContext;
import render.shader.texture.util.Closeables;
import scene.model.Mesh2;
import scene.model.Mesh2.MeshPart2;
import scene.model.Model2;
import scene.model.Node2;
import scene.model.VertexAttribute2;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class Model3dxParser extends JsonModelParser {

	/** Meshes of each Mesh3D node, keyed by node index */
	public final Map<Integer, InnerArray<Mesh2>> meshParts = new HashMap<>();

	/**
	 * Read from the header, or millimetres when there is no header; parseNodeTree switches on it.
	 */
	public LengthUnit unit;
	/**
	 * Up axis from the header, held as a unit vector. It defaults to Z when there is no header, and
	 * applyRootRotation normalizes it in place.
	 */
	public Vector32 orientation;

	public Model3dxParser (MaterialLoader<EmbeddedParseContext, JsonValue> loader, EmbeddedParseContext p, JsonValue dataContent) {
		super(loader, p, dataContent);
	}


	@Override
	public void parseModel (Model2 target) {

		// Retrieve and apply header
		JsonValue json = dataContent;
		JsonValue header = dataContent.get("header");
		if (header != null) {
			// Only the major version comes from the header; the minor version is always set to 0.
			target.majorVersion = header.getShort("version", (short)0);
			target.minorVersion = 0;

			String unitString = header.getString("unit", "mm");

			// The unit string is matched exactly: "mm", "m" and "inch" are accepted, and anything
			// else, such as "MM", aborts parsing.
			switch (unitString) {
			case "mm":
				unit = LengthUnit.MILIMETER;
				break;
			case "m":
				unit = LengthUnit.METER;
				break;
			case "inch":
				unit = LengthUnit.INCH;
				break;
			default:
				throw new LabeledException("Model Parser 3DX", "Unknown model unit : \""
					                          + header.getString("unit") + "\"");
			}

			Vector32 vec = new Vector32(.0f);
			String up = header.getString("upAxis", "Z");
			switch (up) {
			case "X":
				vec.copyFrom(Vector32.UNIT_X);
				break;
			case "Y":
				vec.copyFrom(Vector32.UNIT_Y);
				break;
			case "Z":
				vec.copyFrom(Vector32.UNIT_Z);
				break;
			default:
				throw new LabeledException("Model Parser 3DX",
					"Unknown Up vector type in header \"" + header.getString("upAxis") + "\"");
			}

			this.orientation = vec;
		} else {
			// Without a header the header defaults apply: millimetres and a Z up axis.
			unit = LengthUnit.MILIMETER;
			orientation = new Vector32(.0f);
			orientation.copyFrom(Vector32.UNIT_Z);
		}

		InnerArray<String> binaries = new InnerArray<>(16);
		JsonValue binariesNode = json.get("binaries");
		if (binariesNode != null) {
			// A binary without "uri" makes getString throw IllegalArgumentException, which is
			// rethrown with that binary's JSON so the bad entry can be found.
			for (JsonValue currentBinary = binariesNode.child; currentBinary != null; currentBinary = currentBinary.next()) {
				try {
					binaries.add(currentBinary.getString("uri"));
				} catch (IllegalArgumentException exception) {
					throw new IllegalArgumentException("Binary " + currentBinary.toString() + " exception with : " +
						                                   exception.getMessage());
				}
			}
		}
		data.binaryNames = binaries;

		// Retrieve mesh data
		int index = 0;
		// index counts every node, skipped ones included, because continue still runs the update
		// clause; the meshParts keys therefore match the node positions that children arrays use
		// in parseNodeTree.
		for (JsonValue current = dataContent.get("nodes").child(); current != null; current = current.next(), index++) {
			if (!current.getString("type").equals("Mesh3D"))
				continue;

			JsonValue geometriesArray = current.get("geometries");
			InnerArray<Integer> geometries = new InnerArray<>(16);
			for (int i = 0; i < geometriesArray.size; ++i) {
				geometries.add(geometriesArray.getInt(i));
			}

			// A node-level material applies to all drawing groups. When it is absent, each group
			// uses its own material, if it has one.
			JsonValue nodeMaterial = current.get("material");
			JsonValue allGeometries = json.get("geometries");
			InnerArray<Mesh2> parts = new InnerArray<>(16);
			for (Integer geometry : geometries) {
				JsonValue currGeometryData = allGeometries.get(geometry);
				Mesh2 mesh = new Mesh2();
				// All geometries of one node share this name, falling back to "mesh" plus the node
				// position, e.g. "mesh4".
				mesh.name = current.getString("name", "mesh" + index);
				mesh.vertices = new float[0];
				InnerArray<VertexAttribute2> vertexAttributes = new InnerArray<>(16);
				int[] indices = null;

				// Retrieve binary indices
				JsonValue indicesNode = currGeometryData.get("indexBuffer");
				if (indicesNode != null) {
					JsonValue buffersData = json.get("buffers");
					JsonValue meshInformation = buffersData.get(currGeometryData.getInt("indexBuffer"));
					int binary = meshInformation.getInt("binary");
					int offset = meshInformation.getInt("byteOffset");
					int length = meshInformation.getInt("byteLength");
					try {
						// If reading throws IOException the trace is printed and indices stays
						// null, so the drawing groups below take the sequential-index path.
						indices = readIndices(new ByteArrayInputStream(data.getBinary(binary)), offset, length, meshInformation);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				// Raw Data from JSON element "drawingGroups"
				JsonValue drawingGroups = currGeometryData.get("drawingGroups");
				mesh.parts = new InnerArray<>(drawingGroups.size);
				int groupIndex = 0;
				for (JsonValue currentGroup = drawingGroups.child(); currentGroup != null; currentGroup = currentGroup.next(), groupIndex++) {
					MeshPart2 part = new MeshPart2();
					String primitiveTypeString = currentGroup.getString("mode", "TRIANGLES");
					switch (primitiveTypeString) {
					case "LINES":
						part.primitiveType = MeshPart2.PrimitiveType.LINE;
						break;
					case "TRIANGLES":
						part.primitiveType = MeshPart2.PrimitiveType.TRIANGLE;
						break;
					case "POINTS":
						part.primitiveType = MeshPart2.PrimitiveType.POINT;
						break;
					default:
						throw new LabeledException("Model Parser 3DX", "Unknow primitive type \"" + primitiveTypeString + "\"");
					}

					int start = currentGroup.getInt("start");
					int count = currentGroup.getInt("count");
					// start is compared with indices.length - count instead of adding start and
					// count, so large values cannot overflow; with 6 indices and count 3, start 0
					// to 3 passes and 4 is rejected. Without an index buffer only a negative count
					// is rejected.
					if (count < 0 || (indices != null && (start < 0 || start > indices.length - count))) {
						throw new LabeledException("Model Parser 3DX", "Invalid drawing group range (start " + start
							+ ", count " + count + ")");
					}
					part.indices = new int[count];
					if (indices != null) {
						System.arraycopy(indices, start, part.indices, 0, count);
					} else {
						// No index buffer: sequential indices
						for (int k = 0; k < count; k++) {
							// Without an index buffer every group counts from its start value.
							part.indices[k] = start + k;
						}
					}

					// With node material 1, every group uses material 1 even when a group names
					// material 2; with no node material, a group without its own material keeps a
					// null material.
					JsonValue material = nodeMaterial;
					if (material == null) {
						material = currentGroup.get("material");
					}

					if (material != null) {
						// Part names later serve as both material and mesh ids in assignMesh:
						// material 2 named "Steel" gives "Steel-2", an unnamed one gives
						// "material-2", and a group with no material gets the mesh name plus a
						// 1-based group number, e.g. "mesh4/part1".
						part.name = json.get("materials").get(material.asInt()).getString("name", null);
						if (part.name != null) {
							part.name = part.name + "-" + material.asInt();
						} else {
							part.name = "material-" + material.asInt();
						}
					} else {
						part.name = mesh.name + "/part" + (groupIndex + 1);
					}
					mesh.parts.add(part);
				}

				// Each child of the layout is an array of attribute objects; empty arrays are
				// skipped, and attributes keep their JSON order, which sets the interleaved layout
				// that the offsets below rely on.
				JsonValue vertexLayoutArray = json.get("vertexLayouts").get(currGeometryData.getInt("vertexLayout"));
				// Loop through array of attributes values
				for (JsonValue currentObject = vertexLayoutArray.child; currentObject != null; currentObject = currentObject.next) {
					if (currentObject.size <= 0) {
						continue;
					}

					for (int i = 0; i < currentObject.size; ++i) {
						String attributeType = currentObject
							                        .get(i)
							                        .getString("attribute");
						VertexAttribute2 va = null;

						// An unknown attribute name aborts the whole parse rather than being
						// skipped, since skipping it would shift every later offset.
						switch (attributeType) {
						case "POSITION":
							va = VertexAttribute2.position();
							break;
						case "NORMAL":
							va = VertexAttribute2.normal();
							break;
						case "COLOR":
							va = VertexAttribute2.colorUnpacked();
							break;
						case "TANGENT":
							va = VertexAttribute2.tangent();
							break;
						case "BINORMAL":
							va = VertexAttribute2.binormal();
							break;
						case "TEX_COORD_0":
							va = VertexAttribute2.texCoord(0);
							break;
						case "TEX_COORD_1":
							va = VertexAttribute2.texCoord(1);
							break;
						default:
							throw new LabeledException("Model Parser 3DX", "Unknow vertex attribute type \"" + attributeType + "\"");
						}
						if (va != null) vertexAttributes.add(va);
					}
				}

				// Retrieve mesh attributes objects
				mesh.attributes = new VertexAttribute2[vertexAttributes.size];
				mesh.attributes = vertexAttributes.toArray(VertexAttribute2.class);

				// The uv offsets are counted separately per texture unit. offsetWithoutUv0 sums all
				// components except unit-0 texcoords, and offsetWithoutUv1 sums all except unit-1
				// ones. Each index records the sum that skips its own unit when its texcoord is met.
				int uv0Index = -1;
				int uv1Index = -1;
				int numComponent = 0;
				int offsetWithoutUv0 = 0;
				int offsetWithoutUv1 = 0;
				// Example with a 3-component position, a 3-component normal, then TEX_COORD_0 and
				// TEX_COORD_1 of 2 components each: after position and normal both sums are 6;
				// unit 0 sets uv0Index to 6 and raises offsetWithoutUv1 to 8; unit 1 then sets
				// uv1Index to 8; numComponent ends at 10. Any unit other than 0 counts as the
				// second set.
				for (int i = 0; i < mesh.attributes.length; ++i) {
					VertexAttribute2 curr = mesh.attributes[i];
					if (curr.usage == VertexAttribute2.TEXTURE_COORDINATE) {
						if (curr.unit == 0) {
							offsetWithoutUv1 += curr.components;
							uv0Index = offsetWithoutUv0;
						} else {
							offsetWithoutUv0 += curr.components;
							uv1Index = offsetWithoutUv1;
						}
					} else {
						offsetWithoutUv0 += curr.components;
						offsetWithoutUv1 += curr.components;
					}
					numComponent += curr.components;
				}

				// Several vertex buffers are read with the same layout and appended to the one
				// mesh in list order.
				JsonValue buffers = currGeometryData.get("vertexBuffers");
				// Retrieve vertices data
				for (int bi = 0; bi < buffers.size; ++bi) {
					int currDataId = buffers.getInt(bi);
					JsonValue currBuffer = json.get("buffers").get(currDataId);
					int binary = currBuffer.getInt("binary");
					int offset = currBuffer.getInt("byteOffset");
					int size = currBuffer.getInt("byteLength");
					float[] dat = null;

					try {
						dat = readVertexFloats(new ByteArrayInputStream(data.getBinary(binary)), offset, size, uv0Index, uv1Index,
							numComponent, this.unit);
					} catch (IOException e) {
						e.printStackTrace();
					}
					appendVertices(dat, mesh);
				}

				// The mesh goes both to the model and to this node's list, which parseNodeTree
				// later attaches to scene nodes by node position.
				target.addMesh(mesh);
				parts.add(mesh);
			}
			meshParts.put(index, parts);
		}

		super.parseModel(target);
	}

	@Override
	public void parseNodeContent (Model2 model, JsonValue nodeContent, Node2 target) {

	}

	@Override
	public void applyRootRotation (Model2 model) {
		JsonValue nodeValues = dataContent.get("nodes");
		// root is a position in the "nodes" array, and getInt throws IllegalArgumentException if
		// the document has no root entry.
		int rootIndex = dataContent.getInt("root");

		if (nodeValues != null) {
			JsonValue root = nodeValues.get(rootIndex);

			if (root.getString("type").equals("Node3D")) {
				Node2 rootNode = parseNodeTree(root, dataContent, unit, meshParts);
				// Apply rotation on root node
				Quaternion2 q = rootNode.rotation;
				Quaternion2 newRot = new Quaternion2();
				Vector32 u = this.orientation;
				Vector32 v = Vector32.UNIT_Y;
				// normalize changes the orientation field itself, so it stays unit length after
				// this call.
				u.normalize();
				// The clamped value is the constant 0, so angle is acos(0), a quarter turn of π/2
				// radians.
				float angle = (float)Math.acos(MathUtils.clamp(0f, -1f, 1f));
				// The axis is the cross product u × Y, which for the default Z up axis is (-1, 0,
				// 0); that quarter turn is combined with the root's existing rotation through
				// multiply.
				q.multiply(newRot.setAxisAngle(u.y * v.z - u.z * v.y, u.z * v.x - v.z * u.x, u.x * v.y - u.y * v.x, angle));
				model.addNode(rootNode);
			}
		}
	}

	public final Node2 parseNodeTree (JsonValue target, JsonValue currNode, LengthUnit contentUnit,
		Map<Integer, InnerArray<Mesh2>> meshParts) {

		Node2 node = new Node2();
		node.id = target.getString("name", "NoName");
		applyNodeTransform(node, target);

		// Convert the node translation to millimetres
		switch (contentUnit) {
		case MILIMETER:
			break;
		case METER:
			node.translation.scaleSelf(1000f);
			break;
		case INCH:
			node.translation.scaleSelf(25.4f);
			break;
		}

		// Retrieve child
		JsonValue refsArray = target.get("children");
		if (refsArray != null) {
			// This is decided once per parent. A lone Mesh3D child's meshes attach straight to
			// this node, while with two or more children each Mesh3D child gets its own
			// "nodeMesh<id>" node so the groups stay apart.
			boolean toWrapMeshes = refsArray.size > 1;
			// Looping through childs
			for (JsonValue child = refsArray.child; child != null; child = child.next) {
				JsonValue childJson = currNode.get("nodes")
					                      .get(child.asInt());
				// Any child that is not Node3D is treated as a mesh reference and looked up in
				// meshParts by its node position.
				if (childJson.getString("type").equals("Node3D")) {
					node.children.add(parseNodeTree(childJson, currNode, contentUnit, meshParts));
				} else {
					// Meshes parsed from the referenced Mesh3D node
					int mshPartsId = child.asInt();
					InnerArray<Mesh2> meshPart = meshParts.get(mshPartsId);

					// With several children, each mesh reference gets its own node
					if (toWrapMeshes) {
						// Named after corresponding nodeMesh
						String partId = "nodeMesh" + mshPartsId;
						Node2 partNode = new Node2();
						partNode.id = partId;
						addNodeMeshes(partNode, meshPart);
						node.children.add(partNode);
					} else {
						addNodeMeshes(node, meshPart);
					}
				}
			}
		}

		return node;
	}

	public final void addNodeMeshes (Node2 node, InnerArray<Mesh2> mesh) {
		// Several geometries each go to a child node. Each child id ends in "/nodeMesh" plus the
		// geometry index.
		if (mesh.size > 1) {
			for (int i = 0; i < mesh.size; i++) {
				Mesh2 mshPart = mesh.get(i);
				// A node "nodeMesh4" holding two geometries gets the children
				// "nodeMesh4/nodeMesh0" and "nodeMesh4/nodeMesh1", while a single geometry is
				// assigned to the node itself.
				String partId = node.id + "/nodeMesh" + i;
				Node2 partNode = new Node2();
				partNode.id = partId;
				assignMesh(partNode, mshPart);
				node.children.add(partNode);
			}
		} else {
			assignMesh(node, mesh.get(0));
		}
	}

	/**
	 * Copies the mesh name to the node and adds one node part per mesh part, using the part name
	 * as both the material id and the mesh id.
	 */
	public final void assignMesh (Node2 node, Mesh2 mesh) {
		// Naming node after the mesh name
		node.name = mesh.name;

		if (!mesh.parts.isEmpty()) {
			// Retrieve mesh parts
			for (MeshPart2 part : mesh.parts) {
				// Node Parts
				Node2.NodePart2 nodePart = new Node2.NodePart2();
				nodePart.materialId = part.name;
				nodePart.meshId = part.name;
				node.parts.add(nodePart);
			}
		}
	}
}
