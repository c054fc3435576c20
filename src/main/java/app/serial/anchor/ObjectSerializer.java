/*
 * Reads and writes a PoiPointEntry as only the shared SceneNode fields. Write wraps them in its
 * own object start and end, since writeFields writes only named entries.
 */
package app.serial.anchor;

import app.scene.node.SceneNode;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

/**
 * Additional serialization configurations for POI Entry nodes.
 */
public final class ObjectSerializer implements Json.Serializer {
    @Override
    public Object read(Json json, JsonValue jsonData, Class type) {
        PoiPointEntry node = new PoiPointEntry();
        SceneNode.readFields(json, jsonData, node);
        return node;
    }

    @Override
    public void write(Json json, Object object, Class type) {
        PoiPointEntry node = (PoiPointEntry) object;
        json.writeObjectStart();
        SceneNode.writeFields(json, node);
        json.writeObjectEnd();
    }
}
