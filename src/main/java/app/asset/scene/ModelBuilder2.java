/*
 * Turns a Model2 description into a libGDX Model wrapped in a ModelResource. load works in phases.
 * First, each source mesh is split, uploaded to GL meshes and cut into OffsetMeshParts, which are
 * indexed in partsByNode. Next, materials are built and indexed in materialsById. Then buildNode
 * walks the node tree, linking node parts to those mesh parts and materials and filling
 * materialIdByNode. Finally bone inverse binds, transforms, the material map and bounds are
 * computed. The three maps are instance state shared by load and buildNode, and they are cleared
 * at the end of load. So buildNode only works inside a load, and one builder must not run two
 * loads at once.
 */
package app.asset.scene;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.model.MeshPart;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.graphics.g3d.model.NodePart;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectMap;

import app.command.MaterialUtils;
import app.math.vector.vec3.Vector32;
import app.math.vector.vec4.Vector4;
import app.model.loader.scene.ModelResource;
import app.render.attribute.ShadeTypeAttribute;
import app.render.material.MappedMaterial;
import app.render.scene.model.attribute.BlendingAttr;
import app.render.scene2.SceneSettings;
import d.a.e.a.array.InnerArray;
import d.a.e.a.asset.Disposable2;
import gltf.converter.ModelLoaderSpec;
import math.matrix.Matrix42;
import render.shader.texture.util.Closeables;
import scene.material2.Material2;
import scene.model.Mesh2;
import scene.model.Model2;
import scene.model.Node2;
import scene.model.VertexAttribute2;
import scene.texture.TextureLoader;

import java.nio.Buffer;
import java.util.HashMap;

public class ModelBuilder2 implements ModelLoaderSpec.ModelBuilderSpec {

    /**
     * Each key is the name of a source mesh's first part. Its list holds every built part from
     * that mesh, including split pieces.
     */
    public final HashMap<String, InnerArray<PartReference>> partsByNode = new HashMap<>();
    public final HashMap<String, Material> materialsById = new HashMap<>();
    /**
     * Maps a node part's meshId to the id of the material that buildNode assigned to it.
     */
    public final HashMap<String, String> materialIdByNode = new HashMap<>();


    /**
     * Pairs a built GL mesh part with the source part it came from, so meshMaterial can be read
     * after nodes are built.
     */
    public static class PartReference {

        public PartReference(MeshPart meshPart, Mesh2.MeshPart2 partData) {
            this.meshPart = meshPart;
            this.partData = partData;
        }

        public MeshPart meshPart;
        public Mesh2.MeshPart2 partData;
    }


    @Override
    public Disposable2 load(Object node, TextureLoader textureCache) {
        Model2 data = (Model2) node;
        ModelResource model = new ModelResource(new Model(), data.name2, data.majorVersion == 255);
        for (Mesh2 meshData : data.getMeshes()) {
            for (Mesh2.MeshPart2 part : meshData.parts) {
                // Each part name starts with an empty list, replacing any list left under the same
                // name.
                partsByNode.put(part.name, new InnerArray<>(16));
            }
            InnerArray<Mesh2> meshes = new InnerArray<>(16);
            // Sums components over all attributes. For example, position 3 + normal 3 + uv 2 gives
            // 8. This total is passed to splitMeshIfLarge, which fills meshes with the pieces
            // uploaded below.
            int usage = 0;
            for (VertexAttribute2 v : meshData.attributes) {
                usage += v.components;
            }
            for (Mesh2.MeshPart2 meshPart2 : meshData.parts) {
                MaterialUtils.splitMeshIfLarge(meshData, meshPart2, usage, meshes);
            }
            for (Mesh2 data2 : meshes) {
                Mesh mesh;
                // In MESH_MODE each vertex gets an extra 3-float a_alignedNormal attribute. It
                // holds the averaged normal of all vertices sharing its position.
                if (SceneSettings.renderMode == SceneSettings.RenderMode.MESH_MODE) {
                    VertexAttribute[] attributes = toVertexAttributes(data2.attributes);
                    VertexAttribute[] finalAttributes = new VertexAttribute[data2.attributes.length + 1];
                    System.arraycopy(attributes, 0, finalAttributes, 0, attributes.length);
                    finalAttributes[attributes.length] = new VertexAttribute(Usage.Generic, 3, "a_alignedNormal");

                    VertexAttributes simpAttr = new VertexAttributes(attributes);
                    VertexAttributes finAttr = new VertexAttributes(finalAttributes);

                    // VertexAttributes reports sizes in bytes, so dividing by 4 gives floats. For
                    // example, 32 bytes gives 8 floats, and the wider layout gives 44 / 4 = 11.
                    int vertexSize = simpAttr.vertexSize / 4;
                    int finSize = finAttr.vertexSize / 4;
                    // For example, 800 floats at 8 per vertex gives 100 vertices.
                    int nVert = data2.vertices.length / vertexSize;

                    int indices = 0;
                    for (Mesh2.MeshPart2 dataX : data2.parts) {
                        indices += dataX.indices.length;
                    }

                    float[] vert = new float[nVert * finSize];
                    // Copies each vertex into the wider stride. The trailing 3 floats of each slot
                    // stay zero until the clustering loop fills them.
                    for (int v = 0; v < nVert; v++) {
                        int k = v * vertexSize;
                        int l = v * finSize;
                        System.arraycopy(data2.vertices, k, vert, l, vertexSize);
                    }
                    mesh = new Mesh(true, nVert, indices, finAttr);

                    // Holds vertex numbers to be sorted, so vertex data never moves.
                    short[] sorted = new short[nVert];
                    for (int i = 0; i < nVert; i++) {
                        sorted[i] = (short) i;
                    }
                    // Order vertices by position so that coincident ones become neighbours
                    Closeables.sort(sorted, sorted.length, (indexA, indexB) -> {
                        // getOffset returns a float offset, so these index straight into vert. The
                        // comparator overwrites the shared static tempA and tempB.
                        int vAOffset = (indexA * finSize) + finAttr.getOffset(Usage.Position);
                        int vBOffset = (indexB * finSize) + finAttr.getOffset(Usage.Position);

                        tempA.setValues(vert[vAOffset], vert[vAOffset + 1], vert[vAOffset + 2]);
                        tempB.setValues(vert[vBOffset], vert[vBOffset + 1], vert[vBOffset + 2]);

                        // The sort key is one scalar per vertex. Vertices at the same position get
                        // equal keys and so end up next to each other.
                        float lenA = ((Vector32) tempA.subtractScalar(-100f)).lengthSquared();
                        float lenB = ((Vector32) tempB.subtractScalar(-100f)).lengthSquared();
                        return Float.compare(lenA, lenB);
                    });

                    int normalOffset = finAttr.getOffset(Usage.Normal);
                    int posOffset = finAttr.getOffset(Usage.Position);
                    // The only Generic attribute here is a_alignedNormal, so this points at the
                    // slot being filled.
                    int alignedOffset = finAttr.getOffset(Usage.Generic);

                    // Give each group of coincident vertices the normalized sum of their normals
                    for (int i = 0; i < sorted.length; ) {
                        int cluster = 0;
                        int ik = (sorted[i] * finSize) + posOffset;
                        int jk;
                        tempA.setValues(vert[ik], vert[ik + 1], vert[ik + 2]);
                        float dist;
                        // Grows cluster while the next sorted vertex is still close. The loop
                        // stops at a far vertex or upon reaching the last index, and Math.min
                        // keeps the lookup in range.
                        do {
                            cluster++;
                            jk = (sorted[Math.min(i + cluster, sorted.length - 1)] * finSize) + posOffset;
                            tempB.setValues(vert[jk], vert[jk + 1], vert[jk + 2]);
                            dist = Math.abs(tempA.distanceSquaredTo(tempB));
                        } while (((i + cluster) < sorted.length - 1) && dist < 0.001f);

                        // Takes in the last compared vertex when the loop stopped only because it
                        // hit the end. For example, with 4 coincident vertices the loop leaves
                        // cluster at 3, and this step makes it 4. With positions A, A, B, the loop
                        // exits on B as far, so cluster stays 2.
                        if (i + cluster <= (sorted.length - 1) && (Math.abs(dist) < 0.001f))
                            cluster++;

                        // Sums the run's normals, normalizes the sum, and then writes the result
                        // into every member's aligned-normal slot.
                        tempA.setAll(0);
                        for (int j = 0; j < cluster; j++) {
                            ik = (sorted[i + j] * finSize) + normalOffset;
                            tempA.add(vert[ik], vert[ik + 1], vert[ik + 2]);
                        }
                        tempA.normalize();
                        for (int j = 0; j < cluster; j++) {
                            ik = (sorted[i + j] * finSize) + alignedOffset;
                            vert[ik] = tempA.x;
                            vert[ik + 1] = tempA.y;
                            vert[ik + 2] = tempA.z;
                        }
                        i += cluster;
                    }
                    BufferUtils.copy(vert, mesh.getVerticesBuffer(), vert.length, 0);
                } else {
                    VertexAttribute[] attributes = toVertexAttributes(data2.attributes);
                    VertexAttributes simpAttr = new VertexAttributes(attributes);

                    int vertexSize = simpAttr.vertexSize / 4;
                    int nVert = data2.vertices.length / vertexSize;
                    int indices = 0;
                    for (Mesh2.MeshPart2 dataX : data2.parts) {
                        indices += dataX.indices.length;
                    }

                    mesh = new Mesh(true, nVert, indices, simpAttr);
                    BufferUtils.copy(data2.vertices, mesh.getVerticesBuffer(), data2.vertices.length, 0);
                }

                ((Buffer) mesh.getIndicesBuffer()).clear();
                // Tracks where each part starts in the shared index buffer. For example, parts of
                // 30 and 12 indices get offsets 0 and 30.
                int indexOffset = 0;
                for (Mesh2.MeshPart2 part : data2.parts) {
                    OffsetMeshPart p = new OffsetMeshPart();
                    p.id = part.name;
                    int glPrimitiveType;
                    // Map the part's primitive kind to its GL primitive type
                    switch (part.primitiveType) {
                        // POINT and unknown kinds map to GL_POINTS.
                        case LINE -> glPrimitiveType = GL20.GL_LINES;
                        case LINE_STRIP -> glPrimitiveType = GL20.GL_LINE_STRIP;
                        case LINE_LOOP -> glPrimitiveType = GL20.GL_LINE_LOOP;
                        case TRIANGLE -> glPrimitiveType = GL20.GL_TRIANGLES;
                        case TRIANGLE_STRIP -> glPrimitiveType = GL20.GL_TRIANGLE_STRIP;
                        case TRIANGLE_FAN -> glPrimitiveType = GL20.GL_TRIANGLE_FAN;
                        default -> glPrimitiveType = GL20.GL_POINTS;
                    }
                    p.primitiveType = glPrimitiveType;
                    p.offset = indexOffset;
                    p.size = part.indices.length;
                    p.mesh = mesh;
                    // Without a meshMaterial the offsets keep their default of 0.
                    if (part.meshMaterial != null) {
                        p.offsetX = part.meshMaterial.x;
                        p.offsetY = part.meshMaterial.y;
                    }
                    for (int index : part.indices) {
                        // Indices are narrowed to short, which matches the 16-bit index buffer.
                        mesh.getIndicesBuffer().put((short) index);
                    }
                    indexOffset += p.size;
                    model.model.meshParts.add(p);
                    // Every part is filed under the first part name of the source mesh, so a node
                    // referring to that name gets all pieces of a split mesh.
                    String s = meshData.parts.get(0).name;
                    partsByNode.get(s).add(new PartReference(p, part));
                }

                ((Buffer) mesh.getIndicesBuffer()).position(0);
                // Recomputes bounds for every part in the model so far, including parts of earlier
                // meshes.
                for (MeshPart part : model.model.meshParts)
                    part.update();

                model.model.meshes.add(mesh);
                // The mesh is then disposed along with the model.
                model.model.manageDisposable(mesh);
            }
        }
        // Each material is named by its first id and tagged with the model id. PBR materials
        // receive the model's major version, and all others use the Phong path with 1.
        for (Material2 mat : data.materials) {
            String str = model.modelId;
            Model resource = model.model;
            MappedMaterial material = new MappedMaterial(mat.ids.get(0));
            material.source = str;
            if (mat.type == ShadeTypeAttribute.ShadeType.PBR) {
                MaterialUtils.applyPbrMaterial(mat, textureCache, material, data.majorVersion);
            } else {
                MaterialUtils.applyPhongMaterial(mat, textureCache, material, 1);
            }
            // The material with this exact id is given a BlendingAttr built from null.
            if (material.id.equals("Material__Shadow"))
                material.set(new BlendingAttr(null));
            resource.materials.add(material);
            // buildNode finds materials here by id.
            materialsById.put(material.id, material);
        }

        Iterable<Node2> nodes = data.getNodes();
        // buildNode fills this with each skinned NodePart and its bone name-to-matrix map.
        // Inverses are taken only after all nodes exist, so that every bone name can be found as a
        // node.
        ObjectMap<NodePart, HashMap<String, Matrix42>> boneNodes = new ObjectMap<>();
        boneNodes.clear();
        for (Node2 nodeData : nodes) {
            Node baseNode = buildNode(nodeData, boneNodes);
            model.model.nodes.add(baseNode);
        }
        for (var b : boneNodes) {
            if (b.key.invBoneBindTransforms == null)
                b.key.invBoneBindTransforms = new ArrayMap<>(Node.class, Matrix4.class);
            b.key.invBoneBindTransforms.clear();
            for (var entry : b.value.entrySet()) {
                // Each bone's node is found by id in the finished model, and its matrix is
                // inverted to give the inverse bind transform.
                b.key.invBoneBindTransforms.put(model.model.getNode(entry.getKey()), new Matrix4(entry.getValue().values).inv());
            }
        }
        // Global transforms are computed for the whole tree first, because bone transforms are
        // derived from them.
        for (Node n : model.getNodes())
            n.calculateTransforms(true);
        for (Node n : model.getNodes())
            n.calculateBoneTransforms(true);
        // For each mesh with an assigned material, the first part's meshMaterial is stored under
        // that material id. A material id shared by several meshes keeps the entry written last.
        for (var entry : materialIdByNode.entrySet()) {
            String mat = entry.getValue();
            String nodeId = entry.getKey();
            InnerArray<PartReference> meshRef = partsByNode.get(nodeId);
            Mesh2.MeshPart2 partData = meshRef.get(0).partData;
            if (partData != null && partData.meshMaterial != null) {
                model.materialMap.put(mat, partData.meshMaterial);
            }
        }

        model.calculateBounds();
        // Clearing the shared maps lets the next load start empty.
        materialIdByNode.clear();
        partsByNode.clear();
        materialsById.clear();
        return model;
    }

    /**
     * Static scratch vectors shared by every instance; the sort comparator and clustering loop
     * overwrite them freely.
     */
    public final static Vector32 tempA = new Vector32(0);
    public final static Vector32 tempB = new Vector32(0);

    /**
     * Recursively converts a node. Translation, rotation and scale are copied only when present,
     * so absent ones keep Node's defaults. Each node part must name a mesh found in partsByNode
     * and a material found in materialsById. It yields one NodePart per referenced built part, all
     * sharing that material, and its bone map is recorded for every one of them.
     */
    public final Node buildNode(Node2 node, ObjectMap<NodePart, HashMap<String, Matrix42>> boneNodes) {
        Vector4 rotation = node.rotation;

        Node resultNode = new Node();
        resultNode.id = node.id;
        if (node.translation != null)
            resultNode.translation.set(node.translation.toArray());
        if (rotation != null)
            resultNode.rotation.set(rotation.x, rotation.y, rotation.z, rotation.w);
        if (node.scale != null)
            resultNode.scale.set(node.scale.toArray());
        if (node.parts != null) {
            for (Node2.NodePart2 part : node.parts) {
                InnerArray<PartReference> meshParts = null;
                final Material nodeMaterial;
                if (part.meshId != null) {
                    meshParts = partsByNode.get(part.meshId);
                }
                if (part.materialId != null) {
                    nodeMaterial = materialsById.get(part.materialId);
                } else {
                    nodeMaterial = null;
                }

                // A missing or unresolved meshId or materialId is fatal, and the exception names
                // the node id.
                if ((meshParts == null) || (nodeMaterial == null)) {
                    throw new GdxRuntimeException("Invalid node : " + resultNode.id);
                }

                for (PartReference partRef : meshParts) {
                    NodePart nodePart = new NodePart();
                    nodePart.meshPart = partRef.meshPart;
                    nodePart.material = nodeMaterial;
                    resultNode.parts.add(nodePart);

                    if (part.bones != null) {
                        boneNodes.put(nodePart, part.bones);
                    }
                }
                // Records the material for this mesh id; a later node using the same meshId
                // overwrites it.
                materialIdByNode.put(part.meshId, nodeMaterial.id);
            }
        }

        if (node.children != null) {
            for (Node2 child : node.children) {
                resultNode.addChild(buildNode(child, boneNodes));
            }
        }
        return resultNode;
    }

    /**
     * Maps each usage to libGDX's stock attribute, keeping the unit only for texture coordinates
     * and bone weights. A usage not listed leaves its entry null.
     */
    public final VertexAttribute[] toVertexAttributes(VertexAttribute2[] attributes) {
        VertexAttribute[] result = new VertexAttribute[attributes.length];
        for (int i = 0; i < attributes.length; i++) {
            switch (attributes[i].usage) {
                case VertexAttributes.Usage.Position:
                    result[i] = VertexAttribute.Position();
                    break;
                case VertexAttributes.Usage.ColorUnpacked:
                    result[i] = VertexAttribute.ColorUnpacked();
                    break;
                case VertexAttributes.Usage.ColorPacked:
                    result[i] = VertexAttribute.ColorPacked();
                    break;
                case VertexAttributes.Usage.Normal:
                    result[i] = VertexAttribute.Normal();
                    break;
                case VertexAttributes.Usage.TextureCoordinates:
                    result[i] = VertexAttribute.TexCoords(attributes[i].unit);
                    break;
                case VertexAttributes.Usage.BoneWeight:
                    result[i] = VertexAttribute.BoneWeight(attributes[i].unit);
                    break;
                case VertexAttributes.Usage.Tangent:
                    result[i] = VertexAttribute.Tangent();
                    break;
                case VertexAttributes.Usage.BiNormal:
                    result[i] = VertexAttribute.Binormal();
                    break;
            }
        }
        return result;
    }
}
