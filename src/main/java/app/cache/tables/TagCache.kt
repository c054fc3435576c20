/*
 * Keeps tags in a local table and reads them back as ServerTag objects. callApi maps each incoming
 * tag map to one row through the shared TagMapper. getTagsOfCatalog and tagsOfShade both call
 * databaseResultFor, which builds the filtered and ordered query, and then extractTag, which turns
 * each result row into a ServerTag. The column order in create, the data types passed to query and
 * the indexes read in extractTag must stay aligned.
 */
package app.cache.tables

import app.binding.lookup.CacheManager
import app.database.sql.SQLBuilder
import app.database.sql.SQLBuilder.JoinCondition
import app.database.sql.SQLBuilder.OrderBy
import app.database.sql.TableRows
import app.database.sql.DBResult
import app.database.sql.TypedValues
import app.database.sql.ValueMap
import app.datalayer.AppSession
import app.datalayer.DataLayer
import app.util.Pair2
import com.google.common.base.Optional
import com.talrerel.osmose.core.model.enums.SortingOrder
import com.talrerel.osmose.core.model.interfaces.Taggable
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.ServerTag
import io.reactivex.Flowable
import io.reactivex.functions.Function

class TagCache(cacheManager: CacheManager, dataLayer: DataLayer.DataLayerType?) : BaseCache(cacheManager, dataLayer) {

    override fun callApi(call: ApiCall, content: Flowable<ValueMap>): Flowable<TableRows> {
        return content.map(TagMapper.instance)
    }

    override fun emptyCache(drop: Boolean) {
        if (drop) {
            database.execSQL("DROP TABLE IF EXISTS " + name)
        } else {
            database.delete("tags", null)
        }
    }

    override fun create() {
        database.execSQL(
            "CREATE TABLE tags (" +
                    "_id INTEGER PRIMARY KEY," +
                    "name VARCHAR," +
                    "catalog_id INTEGER," +
                    "position INTEGER" +
                    " )"
        )

        database.execSQL(
            "CREATE INDEX tags_catalog_id_idx ON tags(catalog_id ASC)"
        )
    }

    /**
     * Limits tags to the catalog, and also to tags linked to one of the shades when
     * associatedShadeIds is not empty; with an empty set, every tag of the catalog is returned.
     * The order follows the catalog's tag sorting.
     */
    fun getTagsOfCatalog(catalog: Catalog, associatedShadeIds: Set<Long>): List<ServerTag> {
        val tags: MutableList<ServerTag> = ArrayList()
        val result = databaseResultFor(
            Optional.of(catalog.id),
            associatedShadeIds,
            catalog.sorting().tags
        )

        // use closes the result even if extractTag throws partway through.
        result.use { result ->
            while (result.moveToNext()) {
                tags.add(extractTag(result))
            }
        }

        return tags
    }

    public override fun getTableSchema(): List<Pair2<String, String>> {
        return emptyList()
    }

    /**
     * Returns the tags linked to this shade from any catalog, sorted by name ascending.
     */
    fun tagsOfShade(shadeId: Long): List<ServerTag> {

        val tags: MutableList<ServerTag> = ArrayList()
        val result: DBResult = databaseResultFor(
            Optional.absent(),
            hashSetOf(shadeId),
            SortingOrder.NAME_ASC
        )

        result.use { result ->
            while (result.moveToNext()) {
                tags.add(extractTag(result))
            }
        }

        return tags
    }

    /**
     * An empty shadeIds set skips the join and so applies no shade filter, and an absent catalogId
     * applies no catalog filter; with both empty, every tag is returned.
     */
    private fun databaseResultFor(
        catalogId: Optional<Long>,
        shadeIds: Set<Long>,
        sorting: SortingOrder
    ): DBResult {
        val query = SQLBuilder.createQuery(300).apply {
            selectColumns("tags", true)
            from("tags")

            if (!shadeIds.isEmpty()) {
                innerJoin(
                    JoinCondition(
                        "tag_links",
                        "tag_id",
                        "tags",
                        "_id"
                    ).apply {
                        // These conditions keep only links of the shades type, so links from other
                        // taggable types with the same id are ignored; a tag linked to two of the
                        // shades appears once per link.
                        addIn("tag_links", "taggable_id", shadeIds)
                        addEquals("tag_links", "taggable_type", Taggable.TaggableType.SHADES.dbValue)
                    }
                )
            }

            if (catalogId.isPresent) {
                whereLong("tags", "catalog_id", catalogId.get())
            }

            // Any sorting order other than the three named ones falls back to name ascending.
            when (sorting) {
                SortingOrder.POSITION -> orderBy("tags", "position", OrderBy.ASC)
                SortingOrder.NAME_DSC -> orderBy("tags", "name", OrderBy.DESC)
                SortingOrder.NAME_ASC -> orderBy("tags", "name", OrderBy.ASC)
                else -> {
                    orderBy("tags", "name", OrderBy.ASC)
                }
            }

            // name is always appended as a secondary sort key
            orderBy("tags", "name", OrderBy.ASC)
        }

        // Types are given for _id, name, catalog_id and position, in the order create declares
        // those columns.
        return database.query(
            query.toString(),
            DBResult.DataType.LONG,
            DBResult.DataType.STRING,
            DBResult.DataType.LONG,
            DBResult.DataType.INT
        )
    }

    /**
     * Null columns become 0 or an empty string, and the catalog is looked up in the current
     * AppSession by its id.
     */
    private fun extractTag(result: DBResult): ServerTag {
        return ServerTag(
            result.asLongOrZero(0),
            result.asStringOrEmpty(1),
            AppSession.getInstance().catalogById(result.asLongOrZero(2)),
            result.asIntOrZero(3)
        )
    }

    override val name: String
        get() = "tags"

    /**
     * One shared instance serves every callApi stream, and each input map yields exactly one row;
     * the tag name is read from the map's translations rather than from the map itself.
     */
    private class TagMapper : Function<ValueMap, TableRows> {
        override fun apply(tag: ValueMap): TableRows {

            val row = TypedValues()
            val rows: MutableList<TypedValues> = ArrayList()
            val translations =
                tag.translations()

            row.putLong("_id", tag.getLongOrNull("id"))
            row.putString("name", translations.findStringOrNull("name"))
            row.putLong("catalog_id", tag.getLongOrNull("catalog_id"))
            row.putLong("position", tag.getLongOrNull("position"))
            rows.add(row)

            return TableRows("tags", rows)
        }

        companion object {
            val instance = TagMapper()
        }
    }
}
