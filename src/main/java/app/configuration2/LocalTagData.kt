/*
 * Reads and writes local tags attached to taggable objects through the tag storage. tags loads
 * every tag of one taggable type asynchronously. getTags either returns the tags of a batch of
 * taggables or adds them into each taggable's own tag collection. updateTagsNow syncs one
 * taggable's stored links with its current tags inside a transaction, and row-to-tag conversion is
 * shared through extractTag.
 */
package app.configuration2

import app.database.sql.SQLBuilder
import app.datalayer.BaseDataLayer
import app.datalayer.DataLayer
import app.datalayer.DataResult
import app.cache.storage.LocalTagTable
import app.database.DataManager
import app.util.Pair2
import com.google.common.base.Optional
import com.talrerel.osmose.core.model.interfaces.Taggable
import com.talrerel.osmose.core.model.objects.runtime.LocalTag
import io.reactivex.Single
import io.reactivex.SingleOnSubscribe
import io.reactivex.schedulers.Schedulers

class LocalTagData(instance: DataLayer) : BaseDataLayer(instance) {
    fun fill(taggables: List<Taggable<LocalTag>>) {
        getTags(taggables, TagRequestMode.FILL)
    }

    private fun provider(): LocalTagTable = DataManager.getTagStorage()

    fun tags(taggableType: Taggable.TaggableType): Single<List<LocalTag>> {
        val single: Single<List<LocalTag>> = Single.create(SingleOnSubscribe<List<LocalTag>> { subscriber ->
            val list = ArrayList<LocalTag>()
            provider().findTags(Optional.absent(), Optional.of(taggableType), emptyList()).use { dbResult ->
                try {
                    // Disposal is checked before each row, so a cancelled subscriber stops the
                    // scan; the cursor is closed by use either way.
                    while (!subscriber.isDisposed && dbResult.moveToNext()) {
                        list.add(extractTag(dbResult).second)
                    }
                    if (!subscriber.isDisposed) {
                        subscriber.onSuccess(list)
                    }
                } catch (e: Exception) {
                    subscriber.onError(e)
                }
            }
        }).subscribeOn(Schedulers.computation())
        return single
    }

    fun updateTagsNow(taggable: Taggable<LocalTag>) {
        storage.databaseProvider().runInTransaction {
            // 1) Find already saved tags
            val preexistingTags = DataLayer.instance.localTagData().getTags(listOf(taggable), TagRequestMode.GET)
            // Example: with stored tags {A, B} and current tags {B, C}, A's id is collected here,
            // B is untouched and C is linked below.
            val deletedTagsIds = ArrayList<Long>()
            for (preexistingTag in preexistingTags!!) {
                if (!taggable.tags().contains(preexistingTag)) {
                    deletedTagsIds.add(preexistingTag.id())
                }
            }

            // 2) Unlink deleted tags
            val type = taggable.taggableType()
            val taggableId = taggable.taggableId()
            provider().database.delete("local_tag_link", SQLBuilder.joinConditions(
                SQLBuilder.equalsValue("local_tag_link", "taggable_type", type.dbValue),
                SQLBuilder.equalsLong("local_tag_link", "taggable_id", taggableId),
                SQLBuilder.inClause("local_tag_link", "tag_id", deletedTagsIds)))

            // 3) Save new tags if needed and then save links
            val linkTuples = ArrayList<Pair2<Taggable<*>, Long>>()
            for (tag in taggable.tags()) {
                if (!preexistingTags.contains(tag)) {
                    // A tag with a negative id is unsaved: an existing stored match supplies its
                    // id, otherwise it is inserted to get one.
                    if (tag.id() <= -1) {
                        provider().findTags(Optional.of(tag), Optional.absent(), emptyList()).use { tagResultSet ->
                            if (tagResultSet.moveToNext()) {
                                tag.setId(tagResultSet.asLongOrZero(1))
                            }
                        }
                        if (tag.id() < 0L) {
                            tag.setId(provider().insertTag(tag))
                        }
                    }
                    linkTuples.add(Pair2(taggable, tag.id()))
                }
            }
            provider().linkTaggables(linkTuples)
        }
    }

    fun getTags(taggables: List<Taggable<LocalTag>>, mode: TagRequestMode): List<LocalTag>? {
        val isFillMode = mode === TagRequestMode.FILL
        // Empty input returns an empty list in GET mode and null in FILL mode.
        if (taggables.isEmpty()) {
            return if (!isFillMode) emptyList() else null
        }
        var toReturn: MutableList<LocalTag>? = null
        if (!isFillMode) {
            toReturn = ArrayList()
        }
        // Keyed by taggable id; a duplicate id keeps only the last taggable, so in FILL mode only
        // that one receives the tags.
        val unwrapped = LinkedHashMap<Long, Taggable<LocalTag>>()
        for (taggable in taggables) {
            unwrapped[taggable.taggableId()] = taggable
        }
        // The first taggable's type is used for the whole query, so every taggable in the batch
        // must share that type.
        provider().findTags(Optional.absent(), Optional.of(taggables[0].taggableType()), unwrapped.keys).use { queryResult ->
            while (queryResult.moveToNext()) {
                val taggableResult = extractTag(queryResult)
                if (isFillMode) {
                    // Every returned row must belong to a requested taggable id, or the !! throws.
                    unwrapped[taggableResult.first]!!.tags().add(taggableResult.second)
                } else {
                    toReturn!!.add(taggableResult.second)
                }
            }
        }
        // Null in FILL mode, where the results live in the taggables themselves.
        return toReturn
    }

    private fun extractTag(content: DataResult): Pair<Long, LocalTag> {
        val taggableId = content.asLongOrZero(0)
        // Columns: 0 is the taggable id (0 when null), 1 is the tag id and must be non-null, 2 and
        // 3 are strings defaulting to empty.
        val tag = LocalTag(content.asLongOrNull(1)!!,
            content.asStringOrEmpty(2), content.asStringOrEmpty(3))
        return Pair(taggableId, tag)
    }

    enum class TagRequestMode {
        FILL, GET
    }
}
