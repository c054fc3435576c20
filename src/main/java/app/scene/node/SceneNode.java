/*
 * Reads and writes the shared scene node fields. The id and name are strings, the position is a
 * three-float POSITION array, and the rotation is a four-float ROTATION array in x, y, z, w order.
 * Both methods work on fields inside an object that the caller opens and closes.
 */
package app.scene.node;

import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

/**
 * Datatype for scene nodes.
 */
public class SceneNode {
    public String id, name;
    public Vector3 position;
    public Quaternion rotation;

    public static void readFields(Json json, JsonValue jsonData, SceneNode node) {
        // Read the ID and Name:String values
        node.id = json.readValue("id", String.class, jsonData);
        node.name = json.readValue("name", String.class, jsonData);

        // POSITION and ROTATION are required: JsonValue.get returns null when a key is absent, and
        // the next line would then throw.
        JsonValue locationData = jsonData.get("POSITION");
        node.position = new Vector3(locationData.getFloat(0), locationData.getFloat(1), locationData.getFloat(2));
        JsonValue rotationData = jsonData.get("ROTATION");
        node.rotation = new Quaternion(rotationData.getFloat(0), rotationData.getFloat(1), rotationData.getFloat(2), rotationData.getFloat(3));
    }

    public static void writeFields(Json json, SceneNode node) {
        json.writeArrayStart("POSITION");
        json.writeValue(node.position.x);
        json.writeValue(node.position.y);
        json.writeValue(node.position.z);
        json.writeArrayEnd();

        json.writeArrayStart("ROTATION");
        json.writeValue(node.rotation.x);
        json.writeValue(node.rotation.y);
        json.writeValue(node.rotation.z);
        json.writeValue(node.rotation.w);
        json.writeArrayEnd();

        json.writeValue("id", node.id);
        json.writeValue("name", node.name);
    }

}
