package app.serial.anchor;

import app.scene.node.SceneNode;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Additional serialization configurations for {@link PoiEntry} nodes.
 */
public final class AnchorSerializer implements Json.Serializer {

    @Override
    public Object read(Json json, JsonValue jsonData, Class type) {
        // Fields shared with SceneNode are read first; anchor_id must be present or get() returns
        // null and isArray fails.
        PoiEntry node = new PoiEntry();
        SceneNode.readFields(json, jsonData, node);

        // anchor_id may hold an array of strings or a single string
        if (jsonData.get("anchor_id").isArray()) {
            // Elements are read as whatever the JSON holds; no element type is given.
            node.anchorIds = json.readValue("anchor_id", ArrayList.class, jsonData);
        } else {
            String anchorId = json.readValue("anchor_id", String.class, jsonData);
            node.anchorIds = new ArrayList<>();
            node.anchorIds.add(anchorId);
        }

        // A node with no anchor ids is always treated as a shade POI, whatever the flag says.
        node.isShadePoi = jsonData.getBoolean("isShadePoi", false) || node.anchorIds.isEmpty();
        return node;
    }

    @Override
    public void write(Json json, Object object, Class type) {
        PoiEntry data = (PoiEntry) object;
        json.writeObjectStart();
        SceneNode.writeFields(json, data);
        // Always written as an array, so a single string id read in becomes a one-element array on
        // output; isShadePoi is written alongside it.
        json.writeValue("anchor_id", data.anchorIds, List.class, String.class);
        json.writeValue("isShadePoi", data.isShadePoi);
        json.writeObjectEnd();
    }
}
