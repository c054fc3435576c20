/*
 * Collects everything loaded for one named model: meshes, materials, nodes and scene data, plus a
 * major and minor version. addMesh and addNode append only after a linear scan confirms no
 * existing entry has the same mesh name or node id. toString prints the version and then the
 * meshes, materials and nodes in that order; scenes are not printed.
 */
package scene.model;

import d.a.e.a.array.InnerArray;
import scene.material2.Material2;

public class Model2 {

    // Header information
    public int minorVersion = 0;
    public int majorVersion = 0;
    public final String name2;

    public final InnerArray<Mesh2> meshes = new InnerArray<Mesh2>(16);
    public final InnerArray<Material2> materials = new InnerArray<Material2>(16);
    public final InnerArray<Node2> nodes = new InnerArray<Node2>(16);

    public final InnerArray<SceneData> scenes = new InnerArray<SceneData>(16);

    /**
     * Packs the version into one int, e.g. major 1 and minor 2 give 12; the result is unambiguous
     * only while minor stays below 10, since 0.12 also gives 12.
     */
    public int getVersion() { return 10*majorVersion + minorVersion; }
    /**
     * Returns the live array itself, typed as Iterable.
     */
    public Iterable<Mesh2> getMeshes() { return this.meshes;}
    public InnerArray<Node2> getNodes() { return nodes; }


    public Model2(String modelName) { this.name2 = modelName;}

    @Override
    public String toString(){
        StringBuilder str = new StringBuilder();
        str.append("Content of the ").append(name2).append(" Converted InnerModel data : \n");
        str.append("   -> Version : ").append(majorVersion).append("::").append(minorVersion).append("\n");
        str.append("/********************************************************************************/\n");
        str.append("   Number of Meshes : ").append(meshes.size).append("\n");
        for (Mesh2 mesh : meshes) { str.append(mesh.toString()); }
        str.append("/********************************************************************************/\n");
        str.append("   Number of Materials : ").append(materials.size).append("\n");
        for (Material2 material : materials) { str.append(material.toString()); }
        str.append("/********************************************************************************/\n");
        str.append("   Number of Nodes : ").append(nodes.size).append("\n");
        for (Node2 node : nodes) { str.append(node.toString()); }
        return str.toString();
    }

    /**
     * Scans every mesh already added and throws IllegalArgumentException on an equal name, so
     * names stay unique; each stored mesh's name must be non-null for the equals call.
     */
    public void addMesh(Mesh2 mesh) {
        for (Mesh2 nextMesh : meshes) {
            if (nextMesh.name.equals(mesh.name)) {
                throw new IllegalArgumentException(
                        "Mesh with id '" + nextMesh.name + "' already in model " + name2);
            }
        }
        meshes.add(mesh);
    }

    /**
     * Same duplicate check as addMesh, keyed on the node id instead of the name.
     */
    public void addNode(Node2 node) {
        for (Node2 nextNode : nodes) {
            if (nextNode.id.equals(node.id)) {
                throw new IllegalArgumentException(
                        "Node with id '" + nextNode.id + "' already in model " + name2);
            }
        }
        nodes.add(node);
    }

}
