/*
 * Stores local tags in one table and the links from taggable objects to them in another, and
 * builds the queries that read and write both tables. create() must run first: it makes both
 * tables, runs the statements from LocalTagQueries and LocalTagLinkQueries, and adds a trigger
 * that deletes a tag once its last link row is deleted. The trigger names local_tag,
 * local_tag_link, _id and tag_id literally rather than through the constants. findTags() reads
 * tags together with their linked taggable ids, while insertTag() and linkTaggables() add tag rows
 * and link rows.
 */
package app.cache.storage

import app.cache.schema.tables.LocalTagLinkQueries
import app.cache.schema.tables.LocalTagQueries
import app.database.sql.DBResult
import app.database.sql.SQLBuilder
import app.database.sql.TableRows
import app.database.sql.TypedValues
import app.datalayer.DataResult
import app.datalayer.storage.Storage
import app.datalayer.DataLayer.DataLayerType
import app.util.Pair2
import com.google.common.base.Optional
import com.talrerel.osmose.core.model.interfaces.Taggable
import com.talrerel.osmose.core.model.objects.runtime.LocalTag

class LocalTagTable(storageManager: StorageManager, dataLayerType: DataLayerType?) :
        BaseStorage(storageManager, dataLayerType), Storage {
    @Suppress("HardCodedStringLiteral")
    override fun create() {
        // There is no unique constraint on name and category, so insertTag() adds a new row even
        // for a pair that is already stored.
        database.execSQL(
                ("CREATE TABLE ${LocalTagQueries.LOCAL_TAG_TABLE} " +
                        "(${BaseQueries.ID} INTEGER PRIMARY KEY," +
                        "${LocalTagQueries.NAME} TEXT NOT NULL," +
                        "${LocalTagQueries.CATEGORY} TEXT NOT NULL " +
                        ")")
        )
        database.execSQL(LocalTagQueries.localTagSort)
        // The foreign key declares that deleting a tag also deletes its link rows.
        database.execSQL("CREATE TABLE ${LocalTagLinkQueries.LOCAL_TAG_LINK_TABLE} " +
                "(${BaseQueries.ID} INTEGER PRIMARY KEY," +
                "${LocalTagLinkQueries.TAGGABLE_TYPE} TEXT NOT NULL," +
                "${LocalTagLinkQueries.TAGGABLE_ID} INTEGER NOT NULL," +
                "${LocalTagLinkQueries.TAG_ID} INTEGER NOT NULL, " +
                "FOREIGN KEY (${LocalTagLinkQueries.TAG_ID}) REFERENCES ${LocalTagQueries.LOCAL_TAG_TABLE} (${BaseQueries.ID}) ON DELETE CASCADE " +
                ")")
        database.execSQL(LocalTagLinkQueries.localTagLinkByTaggable)
        database.execSQL(LocalTagLinkQueries.localTagLinkByTag)
        // Trigger
        database.execSQL("CREATE TRIGGER IF NOT EXISTS localtag_link_delete_cleanup AFTER DELETE ON local_tag_link BEGIN DELETE FROM local_tag WHERE _id = old.tag_id AND NOT EXISTS ( SELECT _id FROM local_tag_link WHERE local_tag_link.tag_id = local_tag._id); END;")
    }

    @Suppress("SqlResolve")
    override fun empty() {
        // Dropping local_tag_link also drops the trigger defined on it, so create() must rebuild
        // everything.
        database.execSQL("DROP TABLE IF EXISTS ${LocalTagQueries.LOCAL_TAG_TABLE}")
        database.execSQL("DROP TABLE IF EXISTS ${LocalTagLinkQueries.LOCAL_TAG_LINK_TABLE}")
    }

    /**
     * Each row comes back as taggable id, tag id, name and category. For example, taggableIds [5,
     * 7] joins link rows whose taggable id is 5 or 7, so only tags linked to those taggables
     * appear.
     */
    internal fun findTags(
            tagToFind: Optional<LocalTag>,
            taggableType: Optional<Taggable.TaggableType>,
            taggableIds: Collection<Long?>
    ): DataResult {
        val statement = SQLBuilder.createQuery(100)
        // Any taggable filter uses an inner join, which leaves out tags that have no matching link
        // row.
        val join = taggableType.isPresent || taggableIds.isNotEmpty()
        // Columns
        if (!taggableIds.isEmpty()) {
            statement.selectColumns(LocalTagLinkQueries.LOCAL_TAG_LINK_TABLE, true, LocalTagLinkQueries.TAGGABLE_ID)
        } else {
            // Without ids, a constant 0 fills the first column, which keeps four columns to match
            // the four types read below.
            statement.selectValue(0L, true)
        }
        statement.selectColumns(
                LocalTagQueries.LOCAL_TAG_TABLE, true,
                BaseQueries.ID, LocalTagQueries.NAME, LocalTagQueries.CATEGORY)
        // FROM
        statement.from(LocalTagQueries.LOCAL_TAG_TABLE)
        if (join) {
            // INNER JOIN
            val join = SQLBuilder.JoinCondition(LocalTagLinkQueries.LOCAL_TAG_LINK_TABLE, LocalTagLinkQueries.TAG_ID, LocalTagQueries.LOCAL_TAG_TABLE, BaseQueries.ID)
            if (taggableType.isPresent) {
                join.addEquals(LocalTagLinkQueries.LOCAL_TAG_LINK_TABLE, LocalTagLinkQueries.TAGGABLE_TYPE, taggableType.get().dbValue)
            }
            if (!taggableIds.isEmpty()) {
                join.addIn(LocalTagLinkQueries.LOCAL_TAG_LINK_TABLE, LocalTagLinkQueries.TAGGABLE_ID, taggableIds)
            }
            statement.innerJoin(join)
        }
        // WHERE
        if (tagToFind.isPresent) {
            // Both category and name must match exactly.
            statement.whereEquals(LocalTagQueries.LOCAL_TAG_TABLE, LocalTagQueries.CATEGORY, tagToFind.get().category())
            statement.whereEquals(LocalTagQueries.LOCAL_TAG_TABLE, LocalTagQueries.NAME, tagToFind.get().name())
        }
        return database.query(statement.toString(),
                DBResult.DataType.LONG,
                DBResult.DataType.LONG,
                DBResult.DataType.STRING,
                DBResult.DataType.STRING
        )
    }

    internal fun insertTag(toCreate: LocalTag) = database.insert(
            LocalTagQueries.LOCAL_TAG_TABLE,
            TypedValues().apply {
                putString(LocalTagQueries.NAME, toCreate.name())
                putString(LocalTagQueries.CATEGORY, toCreate.category())
            }
    )

    internal fun linkTaggables(taggablesAndTagIds: Collection<Pair2<Taggable<*>, Long>>) {
        // Empty input returns before any insert is made.
        if (taggablesAndTagIds.isEmpty()) {
            return
        }
        // In each pair, the first item supplies the taggable's type value and id, and the second
        // is the tag id the link points at.
        val values = taggablesAndTagIds.mapTo(mutableListOf()) {
            TypedValues().apply {
                putString(LocalTagLinkQueries.TAGGABLE_TYPE, it.first.taggableType().dbValue)
                putLong(LocalTagLinkQueries.TAGGABLE_ID, it.first.taggableId())
                putLong(LocalTagLinkQueries.TAG_ID, it.second)
            }
        }
        database.insert(
                listOf(
                        TableRows(
                                tableName = LocalTagLinkQueries.LOCAL_TAG_LINK_TABLE,
                                contentValuesList = values
                        )
                )
        )
    }

}
