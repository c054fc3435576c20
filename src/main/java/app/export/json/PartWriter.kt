/*
 * Base class for part writers. writePartFields emits the relationship id, the parent id, the part
 * id and the compatibility target id, and each subclass supplies the last two keys through
 * getIdKey and getTargetIdKey.
 */
package app.export.json

import app.function.BiConsumer
import app.json.TalrerelJsonWriter
import com.talrerel.osmose.core.model.interfaces.parts.FurniturePart

internal open abstract class PartWriter<T : FurniturePart> : BiConsumer<TalrerelJsonWriter, T> {
    open fun writePartFields(talrerelJsonWriter: TalrerelJsonWriter, part: T) {
        talrerelJsonWriter.writeLong("relationship_id", part.relationship().id())
        talrerelJsonWriter.writeLong("parent_id", part.relationship().location().parentId)
        talrerelJsonWriter.writeLong(getIdKey(), part.id())
        talrerelJsonWriter.writeLong(
            getTargetIdKey(),
            part.relationship().compatibility().targetId
        )
    }

    open abstract fun getIdKey(): String

    open abstract fun getTargetIdKey(): String
}
