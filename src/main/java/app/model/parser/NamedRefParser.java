/*
 * Builds one mesh per node, but every reference is a string key, so "geometries", "vertexBuffers"
 * and "indexBuffers" are looked up as named children of JSON objects. The vertex format is
 * remapped before use, and the node's material string serves as both the material id and the mesh
 * part name. With no index buffer list a single indexed part is added; otherwise each named index
 * buffer becomes one part. Node ids come from the required "uuid" field.
 */
package app.model.parser;

import com.badlogic.gdx.utils.JsonValue;

import app.model.io.material.MaterialLoader;
import d.a.e.a.array.InnerArray;
import engine.loading.params.EmbeddedParseContext;
import render.shader.texture.util.Closeables;
import scene.model.Mesh2;
import scene.model.Model2;
import scene.model.Node2;

import java.util.HashMap;

public class NamedRefParser extends JsonModelParser {

	@SuppressWarnings("unchecked")
	public NamedRefParser (
		MaterialLoader loader,
		EmbeddedParseContext p,
		JsonValue dataContent) {
		super(loader, p, dataContent);
	}

	@Override
	public void parseNodeContent (Model2 model, JsonValue nodeContent, Node2 target) {
		String geometryReference = nodeContent.getString("geometry");
		target.name = geometryReference;

		// Reference geometry
		JsonValue json = dataContent;
		JsonValue geometry = json.get("geometries")
			                     .get(geometryReference);
		Mesh2 mesh = new Mesh2();
		mesh.name = geometryReference;
		mesh.vertices = new float[0];

		// Material
		String mat = nodeContent.getString("material");
		String vertexBuffer = geometry.getString("vertexBuffer");
		JsonValue vertexData = json.get("vertexBuffers")
			                       .get(vertexBuffer);
		int fmt = vertexData.getInt("format");

		int actualFormat = 0;
		// Filter format
		if ((fmt & 0x10) == 0x10) actualFormat |= 0x001;
		if ((fmt & 0x4) == 0x4) actualFormat |= 0x002;
		if ((fmt & 0x2) == 0x2) actualFormat |= 0x004;
		if ((fmt & 0x1) == 0x1) actualFormat |= 0x008;


		// The remapped format, not the raw one, feeds both the uv offsets and the attribute list,
		// so both describe one layout.
		HashMap<String, Integer> result = computeUvOffsets(actualFormat, mesh);
		mesh.attributes = Closeables.createAttributes(actualFormat);
		// Configure material
		configureMaterial(mat, model, result);
		float[] val = readVertices(vertexData, result.get("uv0Index"), result.get("uv1Index"),
			result.get("numComponent"));
		appendVertices(val, mesh);

		// Indices
		JsonValue indexBuffers = geometry.get("indexBuffers");
		if (indexBuffers == null) {
			addIndexedMeshPart(mesh, target, mat, mat, model, result.get("numComponent"));
			model.addMesh(mesh);
		} else {
			mesh.parts = new InnerArray<>(indexBuffers.size);
			model.addMesh(mesh);
			for (int i = 0; i < indexBuffers.size; i++) {
				String bindex = indexBuffers.getString(i);
				JsonValue buffers = dataContent.get("indexBuffers")
					                    .get(bindex);
				addMeshPart(mesh, target, buffers, mat, mat, model);
			}
		}
	}

	@Override
	public Node2 parseNode(JsonValue nodeContent, Model2 model) {
		Node2 target =  super.parseNode(nodeContent, model);
		// Node id is taken from its uuid
		target.id = nodeContent.getString("uuid");

		return target;
	}

}
