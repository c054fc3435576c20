/*
 * Turns a tags value into a Filter's tag list and writes that list back as a tags key. Reading
 * accepts either a JSON array or a single value, but writing always emits an array. So a single
 * value that was read in comes back out as a one-element array.
 */
package app.serial.symmetry;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

/**
 * Additional serialization configurations for {@link Filter} tag lists.
 */
public final class FilterSerializer implements Json.Serializer {

    @Override
    public Object read(Json json, JsonValue jsonData, Class type) {
        Filter filter = new Filter();
        // tags is optional; without it the filter keeps its empty tag list and matches nothing.
        JsonValue tagsData = jsonData.get("tags");
        if (tagsData != null) {
            if (tagsData.isArray()) {
                for (JsonValue tag = tagsData.child; tag != null; tag = tag.next) {
                    // Each element is added as its asString text, in array order.
                    filter.tags.add(tag.asString());
                }
            } else {
                // A lone value becomes a one-element list: "tags": "door" reads as [door].
                filter.tags.add(tagsData.asString());
            }
        }
        return filter;
    }

    @Override
    public void write(Json json, Object object, Class type) {
        Filter data = (Filter) object;
        // Written as a key of the enclosing object when one is open, as SymmetrySerializer reads
        // the filter from the whole node.
        json.writeValue("tags", data.tags, Array.class, String.class);
    }
}
