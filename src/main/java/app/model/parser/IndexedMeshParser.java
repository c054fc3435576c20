/*
 * Builds one mesh for a node whose geometry, vertex buffer and index buffers are referenced by
 * integer position in the top-level JSON arrays. The vertex buffer's format goes to
 * computeUvOffsets, and its map (uv0Index, uv1Index, numComponent) then drives both
 * configureMaterial and readVertices, so the material and the vertex data share one layout. With
 * no index buffer list a single indexed part is added; otherwise each listed index buffer becomes
 * one part. Node ids come from the node's name.
 */
package app.model.parser;

import com.badlogic.gdx.utils.JsonValue;

import app.model.io.material.MaterialLoader;
import d.a.e.a.array.InnerArray;
import engine.loading.params.EmbeddedParseContext;
import scene.model.Mesh2;
import scene.model.Model2;
import scene.model.Node2;

import java.util.HashMap;

public class IndexedMeshParser extends JsonModelParser {

	@SuppressWarnings("unchecked")
	public IndexedMeshParser (
		MaterialLoader loader,
		EmbeddedParseContext p,
		JsonValue dataContent) {
		super(loader, p, dataContent);
	}

	@Override
	public void parseNodeContent (Model2 model, JsonValue nodeContent, Node2 target) {
		int geometryReference = nodeContent.getInt("geometry");
		int mesh_material = nodeContent.getInt("material");
		// Node and mesh share the name "mesh-" plus the geometry index, so geometry 3 gives
		// "mesh-3"; the material id is built the same way, as "material-" plus the material index.
		target.name = "mesh-" + geometryReference;

		// Reference geometry
		JsonValue json = dataContent;
		JsonValue geometry = json.get("geometries")
			                     .get(geometryReference);
		Mesh2 mesh = new Mesh2();
		mesh.name = "mesh-" + geometryReference;
		mesh.vertices = new float[0];
		// Material
		int vertexBuffer = geometry.getInt("vertexBuffer");
		JsonValue vertexData = json.get("vertexBuffers")
			                       .get(vertexBuffer);
		HashMap<String, Integer> result = computeUvOffsets(vertexData.getInt("format"),
			mesh);

		// Configure material
		configureMaterial("material-" + mesh_material, model, result);
		float[] val = readVertices(vertexData, result.get("uv0Index"), result.get("uv1Index"),
			result.get("numComponent"));
		appendVertices(val, mesh);

		// Indices
		JsonValue indexBuffers = geometry.get("indexBuffers");
		JsonValue buffers;
		if (indexBuffers == null) {
			addIndexedMeshPart(mesh, target, "material-" + mesh_material,
				"meshpart-" + mesh_material, model, result.get("numComponent"));
			model.addMesh(mesh);
		} else {
			mesh.parts = new InnerArray<>(indexBuffers.size);
			model.addMesh(mesh);
			for (int i = 0; i < indexBuffers.size; i++) {
				// Each entry is a position in the top-level "indexBuffers" array, not the buffer
				// itself, and every part of this mesh gets the same material and "meshpart-" name.
				int bindex = indexBuffers.getInt(i);
				buffers = dataContent.get("indexBuffers")
					          .get(bindex);
				addMeshPart(mesh, target, buffers, "material-" + mesh_material,
					"meshpart-" + mesh_material, model);
			}
		}
	}

	@Override
	public Node2 parseNode(JsonValue nodeContent, Model2 model) {
		Node2 target =  super.parseNode(nodeContent, model);

		// Node id is taken from its name
		target.id = nodeContent.getString("name", "NoName");

		return target;
	}
}
