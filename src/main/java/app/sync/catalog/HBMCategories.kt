/*
 * Flattens catalog category trees into generic rows, then turns them into localized category rows,
 * picto document rows and furniture search calls. addHomeByMeCategories maps each incoming map
 * into a batch for the "TempRawData" table: one top row, one row per family and one row per
 * subcategory, linked by locally generated ids. addHomeByMeCategoriesTranslations later reads
 * those rows back through a DatabaseDriver. It replaces names with translations and emits
 * "categories" and "documents" rows, handing one POST call per category id group to the API
 * client. The raw rows must be stored before the translations are mapped, and POSITION_LOCK guards
 * the top-row counter shared by both steps.
 */
package app.sync.catalog

import app.database.DatabaseDriver
import app.database.sql.SQLBuilder
import app.database.sql.TableRows
import app.database.sql.DBResult
import app.database.sql.TypedValues
import app.database.sql.ValueMap
import app.database2.SqlDatabase
import app.datalayer.DataLayer
import app.download.DocumentFiles
import app.util.CommonUtils
import app.util.Pair2
import app.util.PhotoStyle
import app.util.StringUtils
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.SortingOrder
import com.talrerel.osmose.core.model.enums.api.APIEndpoint
import com.talrerel.osmose.core.model.enums.api.APIHeader
import com.talrerel.osmose.core.model.enums.api.ApiCallMode
import com.talrerel.osmose.core.model.enums.api.ApiType
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.enums.category.ParametricEntryPoint
import com.talrerel.osmose.core.model.enums.documents.InternalType
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import io.reactivex.Flowable
import io.reactivex.functions.Function

object HBMCategories {
    /**
     * Payload key under which each search call stores the local id of the category row it was
     * built for.
     */
    const val CATEGORY_KEY = "CATEGORY_KEY"

    /**
     * Position given to the next top row. It is reset to 0 by addHomeByMeCategories and read and
     * incremented once per mapped category map, always under POSITION_LOCK.
     */
    private var mainCategoriesPosition = 0

    /**
     * HomeByMe Post parameters.
     */
    @Suppress("SpellCheckingInspection")
    private val HBM_POST_START =
        StringBuilder(950)
            .append(
                "]}}" +
                    "],\"filter\":[{\"bool\":{\"must\":[{\"type\":{\"value\":\"bm_product\"}" +
                    "},{\"term\":{\"is_deleted\":false}},{\"term\":{\"availability\":1}}"
            )
            .toString()
    /**
     * Opens the optional clause that restricts results to one family tag; createPostParameters
     * writes the family id between this piece and HBM_POST_FAMILY_END.
     */
    @Suppress("SpellCheckingInspection")
    private val HBM_POST_FAMILY_START =
        StringBuilder(950)
            .append(",{\"bool\":{\"must\":" + "[{\"term\":{\"closed_tags_id\":\"").toString()
    @Suppress("SpellCheckingInspection")
    private val HBM_POST_FAMILY_END =
        StringBuilder(950)
            .append("\"}}]}}")
            .toString()
    /**
     * Tail that createPostParameters appends last to every body: a should clause on distribution
     * date ranges compared with the current hour, followed by the closing brackets of the query.
     */
    @Suppress("SpellCheckingInspection")
    private val HBM_POST_AFTER_FAMILY =
        StringBuilder(950)
            .append(",{\"bool\":{\"")
            .append("should\":[{\"bool\":{\"must\":{\"nested\":{\"path\":\"application_distributions_")
            .append("data.application_distributions\",\"score_mode\":\"none\",\"query\":{\"bool\":{\"")
            .append("must\":[{\"term\":{\"application_distributions_data.application_distributions.di")
            .append(
                "stribution_id\":\"eAGzRj\"}},{\"range\":{\"application_distributions_data.applic" +
                    "ation_distributions.date_start\":{\"lte\":\"now/h\"}}},{\"range\":{\"application" +
                    "_distributions_data.application_distributions.date_end\":{\"gt\":\"now/h\"}}}]" +
                    "}}" +
                    "}},\"must_not\":[{\"exists\":{\"field\":\"date_start\"}},{\"exists\":{\"field\":"
            )
            .append(
                "\"date_end\"}}]}},{\"bool\":{\"must\":[{\"nested\":{\"path\":\"application_distr" +
                    "ibutions_data.application_distributions\",\"score_mode\":\"none\",\"query\":{\"t" +
                    "erm\":{\"application_distributions_data.application_distributions.distribution_i" +
                    "d\":\"eAGzRj\"}}}},{\"exists\":{\"field\":\"date_start\"}},{\"exists\":{\"field" +
                    "\":\"date_end\"}},{\"range\":{\"date_start\":{\"lte\":\"now/h\"}}},{\"range\":{" +
                    "\"date_end\":{\"gt\":\"now/h\"}}}]}}]}}]}}]}}}"
            )
            .toString()
    /**
     * Guards mainCategoriesPosition so the reset in addHomeByMeCategories and the
     * read-and-increment in RawCategoryMapper cannot interleave.
     */
    private val POSITION_LOCK = Any()

    /**
     * Maps [ValueMap] given by [addHomeByMeCategories]
     * into **rawData** sql rows.
     */
    private object RawCategoryMapper : Function<ValueMap, TableRows> {
        /**
         * Maps [ValueMap] given by [addHomeByMeCategories]
         * into **rawData** sql rows.
         */
        override fun apply(category: ValueMap): TableRows {
            // The whole mapping runs under the lock, so concurrent items get distinct positions
            // and each category map's rows are built in one piece.
            synchronized(POSITION_LOCK) {
                val catalogPosition = mainCategoriesPosition++
                val rows = ArrayList<TypedValues>()
                // Throws a NullPointerException if no catalog is current; every row of the batch
                // gets this catalog's id.
                val catalog = DataLayer.catalogs().currentCatalog(false)!!
                val catalogKey = catalog.id.toLong()
                val families = category.getMapList<Any?>("families")

                // The top row's local id hashes the current time with the family list, so it
                // differs between runs; it becomes the parent id of every family row.
                val id = CommonUtils.hashCombineLong(System.currentTimeMillis(), families)
                rows.add(
                    dbInsertFor(
                        categoryId = id,
                        parentId = null,
                        catalogId = catalogKey,
                        position = catalogPosition.toLong(),
                        hbmFamilyId = null,
                        hbmCategoryIds = null,
                        reference = "top_category",
                        name = "Catalogue",
                        picto = null,
                        mainCategory = false,
                        hasFurniture = false,
                    ),
                )

                // Families are numbered 0, 1, 2 and so on under this top row, independently of
                // subcategory positions.
                var familyPos = 0
                for (family in families) {
                    processFamily(rows, family, catalogKey, id, familyPos++.toLong())
                }
                // All rows derived from one category map leave as a single TempRawData batch.
                return TableRows("TempRawData", rows)
            }
        }
    }

    /**
     * The reset happens when this method is called, not when the returned Flowable is subscribed,
     * so the first map emitted afterwards gets position 0.
     */
    fun addHomeByMeCategories(categories: Flowable<ValueMap>): Flowable<TableRows> {
        synchronized(POSITION_LOCK) {
            mainCategoriesPosition = 0
        }
        return categories.map(RawCategoryMapper)
    }

    /**
     * Adds one row per direct subcategory and then the family row itself. Subcategory rows point
     * to the family's local id firstPos, and the family row points to catalogSimonId. Subcategory
     * positions restart at 0 for every family.
     */
    private fun processFamily(
        rows: MutableCollection<TypedValues>,
        rawFamily: Map<String, Any?>,
        catalogKey: Long,
        catalogSimonId: Long,
        familyPos: Long,
    ) {
        val family = ValueMap(rawFamily, false)
        val familyIds = idOf(family)
        // HBM ID.
        val familyKey = familyIds.first?.toString()
        // Local ID.
        val firstPos = familyIds.second
        val familyName = family.getNonBlankString("familyName")
        val picto = family.getNonBlankString("picto")

        // A categories key that is present counts as having subcategories even if its list is
        // empty; only a family without the key is marked as holding furniture itself.
        val hasSubcategories = if (family.containsKey("categories")) {
            val children = family.getMapList<Any?>("categories")
            var childrenPos = 0
            for (child in children) {
                val category = ValueMap(child, false)
                val categoryIds = idOf(category)
                // HBM ID.
                val categoryHbmId = hbmIdConcat(null, categoryIds.first)
                // Local ID.
                val secondPos = categoryIds.second
                // takeIf keeps the new set only when findChildren added leaf ids to it; those leaf
                // ids are joined by ":", and otherwise the category's own id is used. Example:
                // category 10 with leaf children 11 and 12 gives "11;10:12;10", while category 10
                // without children gives "10".
                val categoryName = category.getNonBlankString("categoryName")

                // This is a category, the hbmId can be a (";") separated list of ids.
                val hbmCategoryIds =
                    LinkedHashSet<String>().takeIf { set ->
                        findChildren(set, category, categoryHbmId)
                    }?.joinToString(":") ?: categoryHbmId
                // Subcategory rows have no picto, so the translation step creates no document row
                // for them.
                rows.add(
                    dbInsertFor(
                        categoryId = secondPos,
                        parentId = firstPos,
                        catalogId = catalogKey,
                        position = childrenPos++.toLong(),
                        hbmFamilyId = familyKey,
                        hbmCategoryIds = hbmCategoryIds,
                        reference = categoryName,
                        name = categoryName,
                        picto = null,
                        mainCategory = false,
                        hasFurniture = true,
                    ),
                )
            }
            true
        } else {
            false
        }

        // Family rows never carry category ids. The row loop in apply therefore issues no search call
        // for a family row.
        val hbmIds = null

        // Added after its subcategories, so within a batch the children come before their parent
        // row.
        rows.add(
            dbInsertFor(
                categoryId = firstPos,
                parentId = catalogSimonId,
                catalogId = catalogKey,
                position = familyPos,
                hbmFamilyId = familyKey,
                hbmCategoryIds = hbmIds,
                reference = familyName,
                name = familyName,
                picto = picto,
                mainCategory = true,
                hasFurniture = !hasSubcategories,
            ),
        )
    }

    /**
     * Recursively collects into [out] the hbm ids of [category]'s children that have no
     * children of their own; returns true if any was added at this level, in which case the
     * caller will not use [hbmIdParent] as a final category.
     */
    private fun findChildren(
        out: MutableSet<String>,
        category: ValueMap,
        hbmIdParent: String?,
    ): Boolean {
        // A category without a categories key is a leaf; false tells the caller to use the
        // category's own id instead.
        return if (!category.containsKey("categories")) {
            false
        } else {
            val childList = category.getMapList<Any?>("categories")
            var found = false
            for (child in childList) {
                val subCategory = ValueMap(child, false)
                val fullHbmId = hbmIdConcat(hbmIdParent, idOf(subCategory).first)
                // A child is collected only when its own subtree added nothing. A child with
                // deeper children contributes those instead, and a child whose combined id is null
                // is dropped.
                if (!findChildren(out, subCategory, fullHbmId)) {
                    if (fullHbmId != null) {
                        out.add(fullHbmId)
                        found = true
                    }
                }
            }
            found
        }
    }

    /**
     * Returns the child id joined to [hbmIdParent] by ";", or whichever of the two is not null.
     */
    private fun hbmIdConcat(
        hbmIdParent: String?,
        hbmIdChild: Long?,
    ): String? {
        // Example: parent "10" and child 11 give "11;10"; one level deeper, child 12 gives
        // "12;11;10", so the deepest id comes first.
        val childHbmId: String? = hbmIdChild?.toString()
        return if (hbmIdParent == null) {
            childHbmId
        } else if (childHbmId != null) {
            "$childHbmId;$hbmIdParent"
        } else {
            hbmIdParent
        }
    }

    /**
     * Builds one TempRawData row. TranslationRowsMapper reads the columns back by index 0 to 10 in
     * this order: longs 1 to 4, strings 1 to 5, then booleans 1 and 2.
     */
    private fun dbInsertFor(
        categoryId: Long,
        parentId: Long?,
        catalogId: Long,
        position: Long,
        hbmFamilyId: String?,
        hbmCategoryIds: String?,
        reference: String?,
        name: String?,
        picto: String?,
        mainCategory: Boolean,
        hasFurniture: Boolean,
    ): TypedValues = TypedValues().also {
        // Generic columns of the temporary raw data table.
        it.putLong("raw_long_1", categoryId)
        // Null only for the top row built in RawCategoryMapper.
        it.putLong("raw_long_2", parentId)
        it.putLong("raw_long_3", catalogId)
        it.putLong("raw_long_4", position)

        it.putString("raw_string_1", hbmFamilyId)
        it.putString("raw_string_2", hbmCategoryIds)
        it.putString("raw_string_3", reference)
        it.putString("raw_string_4", name)
        it.putString("raw_string_5", picto)

        it.putBoolean("raw_boolean_1", mainCategory)
        it.putBoolean("raw_boolean_2", hasFurniture)
    }

    fun addHomeByMeCategoriesTranslations(
        database: DatabaseDriver,
        translations: Flowable<ValueMap>,
    ): Flowable<TableRows> {
        // flatMap is called with delayErrors false and with both maxConcurrency and prefetch set
        // to RxJava's default buffer size. Each translation map becomes a Flowable of two
        // TableRows.
        val backPressure = Flowable.bufferSize()
        // Translate names to locale and build the final category rows.
        return translations.flatMap(
            TranslationRowsMapper(database),
            false,
            backPressure,
            backPressure,
        )
    }

    /**
     * Every translation map it receives re-reads all TempRawData rows. Each map therefore yields a
     * full set of category and document rows and issues its own search calls.
     */
    private class TranslationRowsMapper(
        private val database: DatabaseDriver,
    ) : Function<ValueMap, Flowable<TableRows>> {
        override fun apply(translationsCatalog: ValueMap): Flowable<TableRows> {
            // Translations sit under catalog and then category, keyed by the original category
            // name.
            val translationsCategory =
                ValueMap(
                    ValueMap(translationsCatalog.getMap("catalog"), false).getMap("category"),
                    false,
                )
            // Will store records sets to commit later.
            val categories = ArrayList<TypedValues>()
            val docs = ArrayList<TypedValues>()
            val tables = ArrayList<TableRows>()

            // Reads back the raw rows stored by RawCategoryMapper.
            val builder = SQLBuilder.createQuery(160)
            // Column order must match the DataType list below and the indexes read in the loop.
            builder.selectColumns(
                tableName = "TempRawData",
                distinct = false,
                columnNames = *arrayOf(
                    "raw_long_1",
                    "raw_long_2",
                    "raw_long_3",
                    "raw_long_4",
                    "raw_string_1",
                    "raw_string_2",
                    "raw_string_3",
                    "raw_string_4",
                    "raw_string_5",
                    "raw_boolean_1",
                    "raw_boolean_2",
                ),
            )
            builder.from("TempRawData")
            database.query(
                builder.toString(),
                DBResult.DataType.LONG,
                DBResult.DataType.LONG,
                DBResult.DataType.LONG,
                DBResult.DataType.LONG,
                DBResult.DataType.STRING,
                DBResult.DataType.STRING,
                DBResult.DataType.STRING,
                DBResult.DataType.STRING,
                DBResult.DataType.STRING,
                DBResult.DataType.BOOLEAN,
                DBResult.DataType.BOOLEAN,
            ).use { cursor ->

                val calls =
                    ArrayList<ApiCall>()

                while (cursor.moveToNext()) {
                    // Raw SQL contents.
                    val values = TypedValues()
                    // Index 7 is raw_string_4. A null name becomes empty, and the name serves as
                    // the translation key, with itself as the fallback when no translation exists.
                    val name = cursor.asStringOrEmpty(7)
                    val localName = translationsCategory.getStringOr(name, name)
                    val familyQuery = cursor.asStringOrNull(4)
                    val categoryQuery = cursor.asStringOrNull(5)
                    val hasFurniture = cursor.asBoolOrFalse(10)
                    val reference = cursor.asStringOrNull(6)
                    val picto = cursor.asStringOrNull(8)
                    // raw_long_1 always holds a value because dbInsertFor writes categoryId for
                    // every row.
                    val simonId = cursor.asLongOrNull(0)!!
                    values.putLong("_id", simonId)
                    values.putLong("parent_id", cursor.asLongOrNull(1))
                    values.putString("name", localName)
                    values.putString("reference", reference)
                    values.putBoolean("has_furnitures", hasFurniture)
                    values.putBoolean("has_captures", false)
                    values.putBoolean("main_category", cursor.asBoolOrFalse(9))
                    values.putLong("catalog_id", cursor.asLongOrNull(2))
                    // A missing position is stored as 0.
                    values.putLong("position", cursor.asLongOrZero(3))

                    // short_name is the localized name passed through StringUtils.truncate with
                    // limit 10 and the ellipsis text from Model.
                    values.putString(
                        "short_name",
                        StringUtils.truncate(localName, Model.instance().text(Strings.ELLIPSIZE_SYMBOL), 10, false).toString(),
                    )
                    values.putString("subtitle", null)
                    values.putString(
                        "photo_style",
                        PhotoStyle.FIT_CENTER.serverValue(),
                    )
                    values.putString(
                        "parametric_entry_point",
                        ParametricEntryPoint.NONE.serverValue(),
                    )
                    values.putString(
                        "children_order",
                        SortingOrder.DEFAULT.serverValue(),
                    )

                    categories.add(values)

                    // Database documents records.
                    picto?.let {
                        // Only rows with a picto, which are family rows whose map had one, get a
                        // document row. The row is tied to the category id, with fileable type
                        // "category", and is marked neither downloaded nor ignored.
                        val documentValues =
                            TypedValues()
                        // Internal data.
                        documentValues.putLong("internal_id", simonId)
                        documentValues.putString("internal_type", InternalType.HOME_BY_ME.value())
                        documentValues.putString(
                            "url",
                            "https://platform.by.me/assets/images/pictos/$it.svg",
                        )
                        documentValues.putLong("size", 2000L)
                        documentValues.putLong("position", null)
                        documentValues.putString("file_type", "photo")
                        documentValues.putLong("fileable_id", simonId)
                        documentValues.putString("fileable_type", "category")
                        // The directory comes from DocumentFiles.cacheKey for a category photo
                        // with this id, or null when that key is absent.
                        documentValues.putString(
                            "directory",
                            DocumentFiles.cacheKey(
                                "photo",
                                "category",
                                simonId,
                            ).orNull(),
                        )
                        documentValues.putBoolean("downloaded", false)
                        documentValues.putBoolean("ignored", false)
                        documentValues.putLong("last_modification", System.currentTimeMillis())
                        docs.add(documentValues)
                    }

                    // Top and family rows stop here because their raw_string_2 is null, but their
                    // category and document rows have already been kept.
                    if (!hasFurniture || categoryQuery == null) {
                        continue
                    }

                    // One header map is shared by all calls built for this row.
                    val headers =
                        mutableMapOf<String, APIHeader>()
                    headers["Content-Type"] = APIHeader.APPLICATION_JSON
                    headers["timestamp"] = APIHeader.TIMESTAMP_UNIX_GMT
                    // HomeByMe search queries, one per ":" separated entry.
                    for (categories in categoryQuery.split(":").dropLastWhile { it.isEmpty() }) {
                        // Example: "11;10:12;10" gives two calls, with tag lists ["11","10"] and
                        // ["12","10"]; a non-empty family id adds the family clause to both calls.
                        val call =
                            ApiCall(
                                ApiType.HBM_FURNITURES,
                                ApiCallMode.POST,
                                "https://platform.by.me/3/search?languageID=1",
                                null,
                                headers,
                                createPostParameters(
                                    familyQuery,
                                    *categories.split(";").dropLastWhile { it.isEmpty() }
                                        .toTypedArray(),
                                ),
                            )
                        // The local category id goes into the call's payload under CATEGORY_KEY.
                        call.payload[CATEGORY_KEY] = simonId
                        calls.add(call)
                    }
                }

                // Only the last call is flagged as the final one.
                val end = calls.size - 1
                // Calls are handed over only after the cursor loop, in row order. If no row
                // produced a call, end is -1 and nothing is sent.
                for (i in calls.indices) {
                    DataLayer.getApiClient()
                        .onApiDataReceived(APIEndpoint.FURNITURES, calls[i], i == end)
                }
            }

            // Both tables are emitted even when empty, categories first and documents second.
            tables.add(TableRows("categories", categories))
            tables.add(TableRows("documents", docs))
            return Flowable.fromIterable(tables)
        }
    }

    /**
     * Pairs a numeric id with a new local id. The numeric id is the first ";" segment of tag, or
     * of the first entry of tags, and is null when both are absent; example: tag "42;7" gives 42.
     */
    private fun idOf(category: ValueMap): Pair2<Long?, Long> {
        // HBM ID.
        val tag =
            when {
                category.containsKey("tag") -> category.getNonBlankString("tag")
                category.containsKey("tags") -> category.getStringList("tags").firstOrNull()
                else -> null
            }
        val hbmId = tag?.split(";")?.dropLastWhile { it.isEmpty() }?.get(0)
        val hbmNumberId =
            try {
                // A segment that is not a number yields null instead of an exception.
                hbmId?.toLong()
            } catch (ignored: Exception) {
                null
            }
        // Local ID.
        val id = CommonUtils.hashCombineLong(System.currentTimeMillis(), category)
        // The local id hashes the current time with the map, so the same category gets a different
        // id on each run.
        return Pair2(hbmNumberId, id)
    }

    /**
     * Builds the JSON body in this order: a terms filter on closed_tags_id listing all category
     * ids, then HBM_POST_START, then the optional family clause, then HBM_POST_AFTER_FAMILY.
     * Example: family "5" with ids "11" and "10" lists ["11","10"] and later adds a closed_tags_id
     * term for "5".
     */
    private fun createPostParameters(
        familyId: String?,
        vararg categories: String,
    ): String {
        val builder =
            StringBuilder(1100)
                .append("{\"query\":{\"bool\":{\"must\":[{\"terms\":{\"closed_tags_id\":[")
        var ix = 0
        for (i in categories.indices) {
            builder.append('"')
                .append(categories[i])
                .append('"')
            // ix always equals i + 1, so commas go only between entries and never after the last
            // one.
            if (++ix < categories.size) {
                builder.append(',')
            }
        }
        builder.append(HBM_POST_START)

        // A null or empty family id leaves out the family clause entirely.
        if (!familyId.isNullOrEmpty()) {
            // Optionally append family id.
            builder.append(HBM_POST_FAMILY_START)
                .append(familyId)
                .append(HBM_POST_FAMILY_END)
        }
        builder.append(HBM_POST_AFTER_FAMILY)

        return builder.toString()
    }
}
