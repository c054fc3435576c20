package app.export.json

import app.function.BiConsumer
import app.json.JsonWriter2
import com.talrerel.osmose.core.model.interfaces.parts.FurniturePart

/**
 * Base for furniture parts; subclasses choose the keys used for the part id and its target id.
 */
internal open abstract class PartWriter<T : FurniturePart> : BiConsumer<JsonWriter2, T> {
    open fun writePartFields(talrerelJsonWriter: JsonWriter2, part: T) {
        talrerelJsonWriter.writeLong("relationship_id", part.relationship().id())
        talrerelJsonWriter.writeLong("parent_id", part.relationship().location().parentId)
        // The key differs per part type, e.g. "shade_id" or "accessory_id", holding the same part
        // id.
        talrerelJsonWriter.writeLong(getIdKey(), part.id())
        talrerelJsonWriter.writeLong(
            getTargetIdKey(),
            part.relationship().compatibility().targetId
        )
    }

    open abstract fun getIdKey(): String

    open abstract fun getTargetIdKey(): String
}
