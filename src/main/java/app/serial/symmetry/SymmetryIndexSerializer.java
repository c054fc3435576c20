/*
 * Maps a SymmetryIndex to an object with an optional SOURCE filter and an ENTRIES list, and back.
 * The source goes through FilterSerializer on both sides: read passes it the SOURCE object, and
 * write opens that object so the filter's tags key lands inside it.
 */
package app.serial.symmetry;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

/**
 * Additional serialization configurations for {@link SymmetryIndex} anchor files.
 */
public final class SymmetryIndexSerializer implements Json.Serializer {

    @Override
    public Object read(Json json, JsonValue jsonData, Class type) {
        SymmetryIndex index = new SymmetryIndex();
        // SOURCE holds the tags of the item itself; without it the source stays null.
        JsonValue sourceData = jsonData.get("SOURCE");
        if (sourceData != null) {
            // sourceData is the whole SOURCE object, and the Filter reader looks up its tags key.
            index.source = json.readValue(Filter.class, sourceData);
        }
        // ENTRIES holds the anchors of the item; each one is read by the AnchorSlot serializer.
        JsonValue entriesData = jsonData.get("ENTRIES");
        if (entriesData != null) {
            // Children are walked in document order, so entries keep the file's order.
            for (JsonValue entry = entriesData.child; entry != null; entry = entry.next) {
                index.entries.add(json.readValue(AnchorSlot.class, entry));
            }
        }
        return index;
    }

    @Override
    public void write(Json json, Object object, Class type) {
        SymmetryIndex data = (SymmetryIndex) object;
        json.writeObjectStart();
        if (data.source != null) {
            // This is the write side of the same shape: tags ["a"] come out as
            // "SOURCE":{"tags":["a"]}, which read turns back into the same filter. A null source
            // writes no SOURCE key and reads back as null.
            json.writeObjectStart("SOURCE");
            json.writeValue(data.source, Filter.class);
            json.writeObjectEnd();
        }
        // ENTRIES is always written, so an index with no anchors gives an empty array.
        json.writeValue("ENTRIES", data.entries, Array.class, AnchorSlot.class);
        json.writeObjectEnd();
    }
}
