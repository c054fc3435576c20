/*
 * Represents one scene-graph node: an id and name, a local transform split into translation,
 * rotation and scale, the mesh and material pairs it draws, and child nodes. The transform parts
 * are final objects, so callers change their components in place. toString prints the transform,
 * each part, and only the ids of direct children.
 */
package scene.model;

import d.a.e.a.array.InnerArray;
import java.util.HashMap;
import app.math.vector.vec3.Vector32;
import app.math.vector.vec4.Quaternion2;
import math.matrix.Matrix42;

public class Node2 {

    public String id;
    public String name;
    /**
     * Translation starts at zero and scale at one on every axis.
     */
    public final Vector32 translation = new Vector32(0f);
    public final Quaternion2 rotation = new Quaternion2();
    public final Vector32 scale = new Vector32(1f);

    /**
     * Links a mesh and a material by their ids; the ids are plain strings and are not resolved
     * against the model here.
     */
    public static class NodePart2 {
        public String materialId;
        public String meshId;
        /**
         * Maps a name to a Matrix42 per bone; toString does not print this map.
         */
        public HashMap<String, Matrix42> bones;

        @Override
        public String toString() {
            StringBuilder str = new StringBuilder();
            // The field names are appended as literal labels before their values, giving
            // "materialId = ... :: meshId = ...".
            str.append("Node Part : ").append("materialId").append(" = ").append(materialId);
            str.append(" :: ").append("meshId").append(" = ").append(meshId);
            str.append("\n");
            return str.toString();
        }
    }

    public final InnerArray<NodePart2> parts = new InnerArray<NodePart2>(16);
    /**
     * Only each child's id is printed below, so toString does not recurse into grandchildren.
     */
    public final InnerArray<Node2> children = new InnerArray<Node2>(16);

    @Override
    public String toString(){
        StringBuilder str = new StringBuilder();
        str.append("Node id : ").append(id).append("\n");
        str.append("Translation : ").append(translation.x).append(" :: ").append(translation.y).append(" :: ").append(translation.z).append("\n");
        str.append("Rotation : ").append(rotation.x).append(" :: ").append(rotation.y).append(" :: ").append(rotation.z).append(" :: ").append(rotation.w).append("\n");
        str.append("Scale : ").append(scale.x).append(" :: ").append(scale.y).append(" :: ").append(scale.z).append("\n");
        str.append("Node Parts : \n");
        for(NodePart2 part : parts) str.append(part.toString());
        str.append("Children ids : ").append("\n");
        for(Node2 child : children) str.append("    ->").append(child.id).append("\n");
        str.append("\n");
        return str.toString();
    }

}
