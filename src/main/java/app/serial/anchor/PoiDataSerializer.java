/*
 * Reads a PoiData from two optional arrays, POIS and POINTS, and writes it back under the same
 * keys. It ignores the requested type and always builds a PoiData.
 */
package app.serial.anchor;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

/**
 * Additional serialization configurations for {@link PoiData}.
 */
public final class PoiDataSerializer implements Json.Serializer {

    @Override
    public Object read(Json json, JsonValue jsonData, Class type) {
        PoiData data = new PoiData();
        // Both lists are optional; each entry is read by the PoiEntry / PoiPointEntry serializers.
        JsonValue poisData = jsonData.get("POIS");
        if (poisData != null) {
            // Walks the array's children in document order, so list order follows the file. A POIS
            // key that is present but null has no child and adds nothing.
            for (JsonValue entry = poisData.child; entry != null; entry = entry.next) {
                data.pois.add(json.readValue(PoiEntry.class, entry));
            }
        }
        JsonValue pointsData = jsonData.get("POINTS");
        if (pointsData != null) {
            for (JsonValue entry = pointsData.child; entry != null; entry = entry.next) {
                data.points.add(json.readValue(PoiPointEntry.class, entry));
            }
        }
        return data;
    }

    @Override
    public void write(Json json, Object object, Class type) {
        PoiData data = (PoiData) object;
        json.writeObjectStart();
        json.writeValue("POIS", data.pois, Array.class, PoiEntry.class);
        // Both keys are always written, so an empty list comes out as an empty array and reads
        // back as an empty list.
        json.writeValue("POINTS", data.points, Array.class, PoiPointEntry.class);
        json.writeObjectEnd();
    }
}
