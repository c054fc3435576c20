/*
 * Reads and writes an AnchorSlot as the shared SceneNode fields plus its filter and an optional
 * three-float SYMMETRY array.
 */
package app.serial.symmetry;

import app.scene.node.SceneNode;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

public final class SymmetrySerializer implements Json.Serializer {

    @Override
    public Object read(Json json, JsonValue jsonData, Class type) {
        AnchorSlot node = new AnchorSlot();
        SceneNode.readFields(json, jsonData, node);
        // The Filter is read from this same object rather than from a nested key, so its fields
        // sit beside id and POSITION.
        node.filter = json.readValue(Filter.class, jsonData);

        // Additional Symmetry information if this entry is symmetrical
        JsonValue symmetryData = jsonData.get("SYMMETRY");
        // SYMMETRY is optional: when it is absent, symmetry stays null and write then skips the
        // array, so the absence survives a round trip.
        if (symmetryData != null) {
            node.symmetry = new Vector3(symmetryData.getFloat(0), symmetryData.getFloat(1), symmetryData.getFloat(2));
        }
        return node;
    }

    @Override
    public void write(Json json, Object object, Class type) {
        AnchorSlot data = (AnchorSlot) object;
        json.writeObjectStart();
        SceneNode.writeFields(json, data);
        json.writeValue(data.filter, Filter.class);

        // Additional Symmetry information if this entry is symmetrical
        if (data.symmetry != null) {
            json.writeArrayStart("SYMMETRY");
            json.writeValue(data.symmetry.x);
            json.writeValue(data.symmetry.y);
            json.writeValue(data.symmetry.z);
            json.writeArrayEnd();
        }
        json.writeObjectEnd();
    }
}
