/*
 * Merges the node parts of many scene models into a few large static meshes, one group per
 * material. buildModel walks every node of every instance and pairs each mesh part with its world
 * transform (model transform times node global transform). It groups parts whose materials match
 * on source and on non-texture attributes. Each group is cut into runs that fit 16-bit indices and
 * handed to mergeMeshes, which bakes the transforms into copied vertex data and rebases indices.
 * The two static scratch objects are shared state used by both methods.
 */
package app.model.merge;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.model.MeshPart;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.graphics.g3d.model.NodePart;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;

import app.model.loader.scene.ModelResource;
import app.model.loader.scene.SceneModel;
import app.render.material.MappedMaterial;
import scene.MaterialSource;
import scene.component.animation.AnimationComponent;
import scene.material.MaterialWrapper;
import d.a.e.a.array.InnerArray;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.HashMap;
import java.util.Map;

public class MeshMerger implements AnimationComponent {
    /**
     * Holds one three-component attribute while mergeMeshes transforms it.
     */
    public static final Vector3 scratchVector = new Vector3();
    /**
     * In buildModel this holds the current node's world transform, which TransformedPart copies;
     * in mergeMeshes it holds that transform with translation removed, for direction attributes.
     */
    public static final Matrix4 scratchMatrix = new Matrix4();

    /**
     * Pairs a mesh part with its own copy of a world transform, so later changes to the matrix
     * passed in do not reach it.
     */
    public static class TransformedPart {

        public final Matrix4 transform = new Matrix4();
        public MeshPart meshPart;

        public TransformedPart(MeshPart meshPart, Matrix4 transform) {
            this.meshPart = meshPart;
            this.transform.set(transform);
        }
    }

    /**
     * Builds one mesh from parts offset to offset+count-1. Every part's vertex layout must match
     * parts.get(0), which fixes the output layout. The summed vertex count must fit in a short,
     * since indices are stored as shorts. Each part's whole source mesh is copied, not only its
     * indexed range.
     */
    public static Mesh mergeMeshes(InnerArray<TransformedPart> parts, int offset, int count) {
        int vertices= 0, indices= 0;
        for(int i=offset;i<offset+count;++i) {
            vertices += parts.get(i).meshPart.mesh.getNumVertices();
            indices += parts.get(i).meshPart.size;
        }

        short[] _indices = new short[indices];
        // getVertexSize is in bytes, so dividing by 4 gives floats per vertex: position, normal
        // and UV make 32 bytes, or 8 floats.
        float[] _vertices = new float[vertices * parts.get(0).meshPart.mesh.getVertexSize() / 4];

        // indexOffset counts the vertices already written and so is also the first output slot of
        // the current part; indexPos counts the indices written.
        short indexOffset = 0;
        int indexPos = 0;
        for(int i=offset;i<offset+count;++i) {
            TransformedPart part = parts.get(i);
            int numVertices = part.meshPart.mesh.getNumVertices();
            int numIndices = part.meshPart.size;
            FloatBuffer vertexBuffer = part.meshPart.mesh.getVerticesBuffer();
            VertexAttributes vertexAttributes = part.meshPart.mesh.getVertexAttributes();
            // Rewinding reads the source from its first vertex, so output vertex j receives source
            // vertex j-indexOffset.
            vertexBuffer.rewind();
            // Copy of the part transform without translation, for normals, tangents and similar
            // attributes, which must rotate and scale but not move.
            scratchMatrix.set(part.transform).setTranslation(0,0,0);
            for(int j=indexOffset;j<indexOffset+numVertices;++j) {
                int offsetVertex = vertexAttributes.vertexSize *j /4;
                int attributeOffset = 0;
                for(VertexAttribute attribute: vertexAttributes) {
                    // Attributes outside position, normal, generic, tangent and binormal, such as
                    // colours and UVs, are copied unchanged. Attributes inside that set are read
                    // as exactly three floats, so they must have three components.
                    if((attribute.usage & (Usage.Position | Usage.Normal | Usage.Generic | Usage.Tangent | Usage.BiNormal)) == 0) {
                        for(int k=0;k<attribute.numComponents;k++)
                            _vertices[offsetVertex + attributeOffset +k]=vertexBuffer.get();
                        attributeOffset+=attribute.numComponents;
                        continue;
                    }
                    scratchVector.set(vertexBuffer.get(),vertexBuffer.get(),vertexBuffer.get());
                    if ((attribute.usage & Usage.Position)==0) {
                        //Transform with rotation/Scale
                        scratchVector.mul(scratchMatrix);
                    } else {
                        //Transform with full transform
                        scratchVector.mul(part.transform);
                    }
                    // Attributes flagged normalized are renormalized, since any scale in the
                    // matrix changes their length.
                    if (attribute.normalized) scratchVector.nor();
                    _vertices[offsetVertex + attributeOffset] = scratchVector.x;
                    _vertices[offsetVertex + attributeOffset + 1] = scratchVector.y;
                    _vertices[offsetVertex + attributeOffset + 2] = scratchVector.z;
                    attributeOffset +=3;
                }
            }
            ShortBuffer indexBuffer = part.meshPart.mesh.getIndicesBuffer();
            // Indices are read from the part's own range and shifted by the vertices placed before
            // it: with earlier meshes of 100 and 50 vertices, index 3 of the third part becomes
            // 153.
            indexBuffer.position(part.meshPart.offset);
            for(int j=0;j<numIndices;++j)
                _indices[indexPos+j]=(short)(indexBuffer.get()+indexOffset);
            // Advances by the whole mesh's vertex count, matching the full-mesh copy above.
            indexOffset = (short)(part.meshPart.mesh.getNumVertices()+indexOffset);
            indexPos+=numIndices;
        }

        // The first argument, true, makes the mesh static in libGDX; its capacity is the summed
        // vertex and index counts.
        Mesh mesh = new Mesh(true, vertices, indices, parts.get(0).meshPart.mesh.getVertexAttributes());
        mesh.setIndices(_indices, 0, _indices.length);
        mesh.setVertices(_vertices, 0, _vertices.length);
        return mesh;
    }

    /**
     * Depth-first, adding each node before its children, so the output holds every node of the
     * tree.
     */
    private static void collectNodes(Iterable<Node> nodes, Array<Node> out) {
        for (Node node: nodes) {
            out.add(node);
            collectNodes(node.getChildren(), out);
        }
    }


    @Override
    public MaterialSource buildModel(Iterable<MaterialWrapper> instances) {
        HashMap<MappedMaterial, InnerArray<TransformedPart>> materialMap = new HashMap<>();
        // Every instance is cast to SceneModel through a raw Iterable; an element of another type
        // fails here with ClassCastException.
        for(SceneModel model: (Iterable<SceneModel>) (Iterable<?>) instances) {
            Array<Node> allNodes = new Array<>();
            collectNodes(model.instance.nodes, allNodes);
            for(Node node: allNodes) {
                Matrix4 transform = model.instance.transform;
                // The world transform is written into the shared scratch matrix and copied at once
                // by the TransformedPart constructor.
                scratchMatrix.set(transform).mul(node.globalTransform);
                for(NodePart part: node.parts) {
                    TransformedPart t = new TransformedPart(part.meshPart, scratchMatrix);
                    MappedMaterial partMaterial = (MappedMaterial) part.material;
                    MappedMaterial identicalMaterial = null;
                    // Two materials count as identical when their sources are equal and each
                    // non-texture attribute of the stored material equals the new material's
                    // attribute of the same type. Textures are not compared, so parts that differ
                    // only in texture are grouped under the material stored first.
                    for(MappedMaterial material: materialMap.keySet()) {
                        boolean identical = material.source.equals(partMaterial.source);
                        if (identical) {
                            for (Attribute attribute: material) {
                                if (!TextureAttribute.is(attribute.type))
                                    identical &= attribute.equals(partMaterial.get(attribute.type));
                            }
                        }
                        if (identical) {
                            identicalMaterial = material;
                        }
                    }
                    // A part either joins a matching group or starts a new group keyed by its own
                    // material.
                    if(identicalMaterial!=null) {
                        materialMap.get(identicalMaterial).add(t);
                    } else {
                        InnerArray<MeshMerger.TransformedPart> meshList = new InnerArray<>(new MeshMerger.TransformedPart[] {t});
                        materialMap.put((MappedMaterial)part.material, meshList);
                    }
                }
            }
        }
        Model model = new Model();

        //Merge the parts of each material into meshes
        final InnerArray<Mesh> mergedMeshes = new InnerArray<>(16);
        for(Map.Entry<MappedMaterial, InnerArray<TransformedPart>> entry: materialMap.entrySet()) {
            InnerArray<TransformedPart> parts = entry.getValue();
            int nbParts = parts.size;
            int offset = 0, sumParts = 0, sumVertices = 0;
            mergedMeshes.clear();
            //We must split the merged mesh, indices are shorts...
            for(int part=0; part<nbParts;++part) {

                int curVertices = parts.get(part).meshPart.mesh.getNumVertices();
                sumVertices += curVertices;

                if (sumVertices > Short.MAX_VALUE) {
                    mergedMeshes.add(mergeMeshes(parts, offset, sumParts));
                    offset += sumParts;
                    sumVertices = curVertices;
                    sumParts = 1;
                } else
                    sumParts++;
            }
            // Flushes the last batch, which the loop itself never closes.
            mergedMeshes.add(mergeMeshes(parts, offset, sumParts));
            //One node per merged mesh, sharing the material
            for (Mesh mesh: mergedMeshes) {
                Material material = entry.getKey();
                MeshPart meshPart = new MeshPart("compressedMesh", mesh, 0, mesh.getNumIndices(), GL20.GL_TRIANGLES);
                Node node = new Node();
                NodePart part = new NodePart(meshPart, material);
                model.nodes.add(node);
                model.meshes.add(mesh);
                model.materials.add(material);
                model.meshParts.add(meshPart);
                node.parts.add(part);
            }
        }

        return new ModelResource(model, "CompressedModel", false);
    }
}
