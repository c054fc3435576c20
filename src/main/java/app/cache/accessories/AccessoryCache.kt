/*
 * Stores accessories received from the API in a local SQL table and answers queries over them.
 * Incoming content passes through add, where AccessoryRowMapper turns each API item into one
 * insert row for the accessories table. create builds that table plus a side table of config
 * choice values, and the new-system joins use that side table to filter by config choice. The main
 * lookup joins accessories either to assembly links and locations or to accessory relationships,
 * depending on a flag. deleteUnusedAccessories removes link, configuration and accessory rows
 * whose parents are gone, and each step can leave rows for a later step to remove.
 */
package app.cache.accessories

import app.cache.tables2.AccessoryIndexes
import app.core.lazy.deepTrim
import com.google.common.base.Optional
import com.talrerel.osmose.core.database.cache._BaseCache
import app.binding.lookup.CacheManager
import com.talrerel.osmose.core.database.utils.APIContent
import com.talrerel.osmose.core.database.utils.DBInsertList
import app.database.sql.DatabaseCleaner
import app.database.sql.SQLBuilder
import app.database.sql.DBResult
import app.database.sql.TypedValues
import app.datalayer.DataLayer.DataLayerType
import app.datalayer.DataResult
import com.talrerel.osmose.core.datalayer.providers.cache.AccessoryProvider
import com.talrerel.osmose.core.model.enums.SortingOrder
import com.talrerel.osmose.core.model.enums.shades.ShadeOpacityStyle
import com.talrerel.osmose.core.model.enums.shades.ShadeRotationStyle
import com.talrerel.osmose.core.model.enums.typing.AccessoryClassifier
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.tools.Pair
import io.reactivex.Flowable
import io.reactivex.functions.Function

/**
 * Cache for accessories built on _BaseCache; the database used by every method below is inherited
 * from that base class, not declared here.
 */
class AccessoryCache(
    cacheManager: CacheManager,
    dataLayer: DataLayerType?
) : _BaseCache(cacheManager, dataLayer), AccessoryProvider {

    /**
     * The mapping runs only when the returned Flowable is subscribed, and each API item yields one
     * insert list for the accessories table.
     */
    override fun add(call: ApiCall, content: Flowable<APIContent>): Flowable<DBInsertList> {
        return content.map(AccessoryRowMapper)
    }

    /**
     * With deleteTable true both tables are dropped, so create must run again before any insert or
     * query; otherwise delete is called with no where clause and the tables and their indexes stay
     * in place.
     */
    override fun emptyInternal(deleteTable: Boolean) {
        // The search side table is handled together with the main table, so its rows are cleared
        // along with the accessories they refer to.
        val tables = arrayOf("accessories", "accessories_cc_search")
        for (table in tables) {
            if (deleteTable) {
                database.execSQL("DROP TABLE IF EXISTS $table")
            } else {
                database.delete(table, null)
            }
        }
    }

    override fun create() {
        // The first 28 column types passed to query in databaseResultFor follow this column order,
        // so adding, removing or reordering columns here means changing that type list too.
        database.execSQL(
            "CREATE TABLE accessories (_id INTEGER PRIMARY KEY,name VARCHAR,description VARCHAR,categories VARCHAR,price REAL,ecotax REAL,catalog_id INTEGER,reference VARCHAR,internal_reference VARCHAR,surface REAL,opacity_style VARCHAR,rotation_style VARCHAR,incremental_anchor_id VARCHAR,x REAL,y REAL,z REAL,volume_checker_x REAL,volume_checker_y REAL,volume_checker_z REAL,volume_checker_offset_x REAL,volume_checker_offset_y REAL,volume_checker_offset_z REAL,position INTEGER,is_ecolix_furniture BOOLEAN,family TEXT,classifier TEXT,is_modular BOOLEAN,config_choice TEXT )"
        )
        // Each index statement runs only after the table it refers to has been created.
        database.execSQL(AccessoryIndexes.catalogIdIndexSql)
        // This table has no primary key or unique constraint, so one accessory _id may appear in
        // several rows.
        database.execSQL("CREATE TABLE accessories_cc_search (_id INTEGER,config_choice TEXT);")
        database.execSQL(AccessoryIndexes.ccSearchIndexSql)
    }

    /**
     * The four passes run in order: links and configurations without furniture go first, so
     * accessories left without any link are caught by the third pass.
     */
    override fun deleteUnusedAccessories() {
        // Assembly links whose assembly_id matches no furniture row; the left join leaves
        // furnitures._id null for exactly those links.
        val orphanAssemblyLinks = SQLBuilder.createQuery(200)
        orphanAssemblyLinks.selectColumns("assembly_link", true, "_id")
        orphanAssemblyLinks.from("assembly_link")
        orphanAssemblyLinks.leftJoin("furnitures", "assembly_id", "assembly_link", "assembly_id")
        orphanAssemblyLinks.whereLong("furnitures", "_id", null)
        DatabaseCleaner.deleteRows(
            database,
            "assembly_link",
            orphanAssemblyLinks
        )
        // Same check for assembly configurations, using assembly_id against furnitures.
        val orphanAssemblyConfigurations = SQLBuilder.createQuery(200)
        orphanAssemblyConfigurations.selectColumns("assembly_configuration", true, "_id")
        orphanAssemblyConfigurations.from("assembly_configuration")
        orphanAssemblyConfigurations.leftJoin("furnitures", "assembly_id", "assembly_configuration", "assembly_id")
        orphanAssemblyConfigurations.whereLong("furnitures", "_id", null)
        DatabaseCleaner.deleteRows(
            database,
            "assembly_configuration",
            orphanAssemblyConfigurations
        )
        // Runs after the link cleanup, so accessories whose only links were removed by the first
        // pass also count as unused here.
        val orphanAccessories = SQLBuilder.createQuery(200)
        orphanAccessories.selectColumns("accessories", true, "_id")
        orphanAccessories.from("accessories")
        orphanAccessories.leftOuterJoin(SQLBuilder.JoinCondition("accessory_relationships", "accessory_id", "accessories", "_id"))
        // The left outer joins keep accessories with no relationship row and no assembly link,
        // and the null checks on both joined ids select exactly those.
        orphanAccessories.leftJoin("assembly_link", "accessory_id", "accessories", "_id")
        orphanAccessories.whereLong("accessory_relationships", "_id", null)
        orphanAccessories.whereLong("assembly_link", "_id", null)
        DatabaseCleaner.deleteRows(
            database,
            "accessories",
            orphanAccessories
        )
        // The reverse of the earlier check: links whose accessory_id matches no accessory row.
        val danglingAssemblyLinks = SQLBuilder.createQuery(200)
        danglingAssemblyLinks.selectColumns("assembly_link", true, "_id")
        danglingAssemblyLinks.from("assembly_link")
        danglingAssemblyLinks.leftJoin("accessories", "_id", "assembly_link", "accessory_id")
        danglingAssemblyLinks.whereLong("accessories", "_id", null)
        DatabaseCleaner.deleteRows(
            database,
            "assembly_link",
            danglingAssemblyLinks
        )
    }

    // Shared helper run on the accessories table, its config choice search table and the searched column.
    override fun prepareSearch() {
        fillSearchTable("accessories", "accessories_cc_search", "config_choice")
    }

    override fun tableName(): String {
        return "accessories"
    }

    override fun linkedTables(): List<Pair<String, String>> {
        return emptyList()
    }

    override fun accessoryRelationshipsFor(furnitureId: Long): DataResult {
        // Returns relationship ids only when at least one relationship exists for the furniture.
        // The outer select is filtered by furniture as well, so only this furniture's
        // relationship ids are returned.
        val query = SQLBuilder.createQuery(50)
        query.selectColumns("accessory_relationships", false, "_id")
        query.from("accessory_relationships")
        query.whereLong("accessory_relationships", "furniture_id", furnitureId)
        val existsQuery = SQLBuilder.createQuery(30)
        existsQuery.selectColumns("accessory_relationships", false, "_id")
        existsQuery.from("accessory_relationships")
        existsQuery.whereLong("accessory_relationships", "furniture_id", furnitureId)
        query.whereExists(existsQuery)
        return database.query(query.toString())
    }

    /**
     * Finds the accessories of the target's furniture, either through the assembly links
     * (new system) or through the accessory relationships, optionally filtered by id,
     * internal reference, relationship, part location and default flag.
     */
    override fun databaseResultFor(
        accessoryId: Long?,
        accessoryRef: String?,
        accessoryConfigChoice: String?,
        target: Configuration,
        partLocation: PartInstance.PartLocation?,
        partCompatibility: PartInstance.PartCompatibility?,
        relationShipId: Long?,
        onlyDefaults: Boolean,
        useNewSystem: Boolean,
        sorting: SortingOrder
    ): DataResult {
        // The types passed to query at the end are positional: 28 follow the accessories columns,
        // and three more (LONG, LONG, STRING) cover the columns added in whichever branch runs
        // below.
        val select = SQLBuilder.createQuery(2000)
        select.selectColumns("accessories", true)
        if (useNewSystem) {
            // In the new system the parent id is taken from partLocation as a constant value
            // rather than read from a table. partLocation must not be null when useNewSystem is
            // true, or the !! throws.
            select.selectValue(partLocation!!.parentId, false)
            select.selectColumns(
                "assembly_locations",
                false,
                "_id",
                "internal_id"
            )
        } else {
            // The old system reads the parent id, relationship id and location id from the
            // relationship row itself.
            select.selectColumns(
                "accessory_relationships",
                false,
                "parent_id",
                "_id",
                "location_id"
            )
        }
        select.from("accessories")

        if (useNewSystem) {
            // partCompatibility is also required to be non-null in the new system, and the first
            // argument is passed as absent.
            val partInstance = PartInstance.from(
                Optional.absent(),
                partLocation!!, partCompatibility!!
            )
            joinNewSystem(select, partInstance, accessoryConfigChoice)
        } else {
            // Every filter is placed in the join condition. Because this is an inner join, an
            // accessory appears once for each relationship row of this furniture that matches.
            val joinCondition = SQLBuilder.JoinCondition(
                "accessory_relationships",
                "accessory_id",
                "accessories",
                "_id"
            )
            joinCondition.addEqualsLong(
                "accessory_relationships",
                "furniture_id",
                target.furniture().id()
            )
            // relationShipId and onlyDefaults are used only in this branch, so the new system
            // ignores both.
            if (relationShipId != null) {
                joinCondition.addEqualsLong("accessory_relationships", "_id", relationShipId)
            }
            if (partLocation != null) {
                joinCondition.addEqualsLong(
                    "accessory_relationships",
                    "parent_id",
                    partLocation.parentId
                )
                // Only the location's first target is compared, through its compatibility form.
                val firstTarget = partLocation.firstTargetAsAnchor()
                joinCondition.addEquals(
                    "accessory_relationships",
                    "location_id",
                    firstTarget.targetForCompatibility()
                )
            }
            // When onlyDefaults is false, default and non-default relationships both match.
            if (onlyDefaults) {
                joinCondition.addEqualsBoolean("accessory_relationships", "is_default", true)
            }
            select.innerJoin(joinCondition)
        }

        // These two filters apply in both systems and sit in the WHERE clause, not in a join
        // condition.
        if (accessoryId != null) {
            select.whereLong("accessories", "_id", accessoryId)
        }
        if (accessoryRef != null) {
            select.whereEquals("accessories", "internal_reference", accessoryRef)
        }
        // Any other SortingOrder value falls back to name ascending, the same ordering as
        // NAME_ASC.
        when (sorting) {
            SortingOrder.POSITION -> select.orderBy("accessories", "position", SQLBuilder.OrderBy.ASC)
            SortingOrder.PRICE_ASC -> select.orderBy("accessories", "price", SQLBuilder.OrderBy.ASC)
            SortingOrder.PRICE_DSC -> select.orderBy("accessories", "price", SQLBuilder.OrderBy.DESC)
            SortingOrder.NAME_ASC -> select.orderBy("accessories", "name", SQLBuilder.OrderBy.ASC)
            SortingOrder.NAME_DSC -> select.orderBy("accessories", "name", SQLBuilder.OrderBy.DESC)
            else -> select.orderBy("accessories", "name", SQLBuilder.OrderBy.ASC)
        }

        return database.query(
            select.toString(),
            DBResult.DataType.LONG,
            DBResult.DataType.STRING,
            DBResult.DataType.STRING,
            DBResult.DataType.STRING,
            DBResult.DataType.BIG_DECIMAL,
            DBResult.DataType.BIG_DECIMAL,
            DBResult.DataType.LONG,
            DBResult.DataType.STRING,
            DBResult.DataType.STRING,
            DBResult.DataType.BIG_DECIMAL,
            DBResult.DataType.STRING,
            DBResult.DataType.STRING,
            DBResult.DataType.BOOLEAN,
            DBResult.DataType.BIG_DECIMAL,
            DBResult.DataType.BIG_DECIMAL,
            DBResult.DataType.BIG_DECIMAL,
            DBResult.DataType.BIG_DECIMAL,
            DBResult.DataType.BIG_DECIMAL,
            DBResult.DataType.BIG_DECIMAL,
            DBResult.DataType.BIG_DECIMAL,
            DBResult.DataType.BIG_DECIMAL,
            DBResult.DataType.BIG_DECIMAL,
            DBResult.DataType.LONG,
            DBResult.DataType.BOOLEAN,
            DBResult.DataType.STRING,
            DBResult.DataType.STRING,
            DBResult.DataType.BOOLEAN,
            DBResult.DataType.STRING,
            DBResult.DataType.LONG,
            DBResult.DataType.LONG,
            DBResult.DataType.STRING
        )
    }

    /**
     * Builds a query for assembly link ids that match the part instance and wraps it in a CASE
     * with the values 1 and 0, cast to INTEGER. The caller gets a single BOOLEAN value, not
     * accessory rows.
     */
    override fun databaseResultFor(
        accessoryId: Long?,
        accessoryRef: String?,
        accessoryConfigChoice: String?,
        partInstance: PartInstance
    ): DataResult {
        val relationships = SQLBuilder.createQuery(200)
        relationships.selectColumns("assembly_link", true, "_id")
        relationships.from("accessories")

        joinNewSystem(
            relationships,
            partInstance,
            accessoryConfigChoice
        )

        if (accessoryId != null) {
            // Filtering assembly_link.accessory_id gives the same result as filtering
            // accessories._id, because the join condition makes the two equal.
            relationships.whereLong("assembly_link", "accessory_id", accessoryId)
        }
        if (accessoryRef != null) {
            relationships.whereEquals("accessories", "internal_reference", accessoryRef)
        }
        // The outer select has no FROM clause; its only column is the cast CASE built from the
        // relationships query.
        val select = SQLBuilder.createQuery(300)
        val caseBuilder = SQLBuilder.createQuery(300)
        caseBuilder.selectCase(relationships, 1, 0)
        select.selectCast(caseBuilder, "INTEGER")
        return database.query(select.toString(), DBResult.DataType.BOOLEAN)
    }

    /**
     * Adds inner joins from accessories to assembly_link and assembly_locations, and optionally to
     * the search table. Both callers put accessories in FROM before calling this method.
     */
    private fun joinNewSystem(
        sql: SQLBuilder,
        partInstance: PartInstance,
        accessoryConfigChoice: String?
    ) {
        val joinCondition = SQLBuilder.JoinCondition(
            "assembly_link",
            "accessory_id",
            "accessories",
            "_id"
        )
        // targetId is matched against location_id and containerId against assembly_id, so a link
        // matches only that location within that assembly.
        joinCondition.addEqualsLong(
            "assembly_link",
            "location_id",
            partInstance.compatibility().targetId
        )
        joinCondition.addEqualsLong(
            "assembly_link",
            "assembly_id",
            partInstance.compatibility().containerId
        )
        sql.innerJoin(joinCondition)
        // This join supplies the assembly_locations _id and internal_id that the first
        // databaseResultFor selects in its new-system branch.
        sql.innerJoin(
            SQLBuilder.JoinCondition(
                "assembly_locations",
                "_id",
                "assembly_link",
                "location_id"
            )
        )
        // A null config choice adds no filter. Otherwise the inner join drops every accessory
        // without a matching search row, so an empty accessories_cc_search table yields no
        // matches.
        if (accessoryConfigChoice != null) {
            val searchCondition = SQLBuilder.JoinCondition(
                "accessories_cc_search",
                "_id",
                "accessories",
                "_id"
            )
            searchCondition.addEquals("accessories_cc_search", "config_choice", accessoryConfigChoice)
            sql.innerJoin(searchCondition)
        }
    }

    // Maps one accessory received from the API to its row in the accessories table.
    private object AccessoryRowMapper : Function<APIContent, DBInsertList> {

        override fun apply(jsonObject: APIContent): DBInsertList {
            val baseValues = TypedValues()
            val rowValues = ArrayList<TypedValues>()

            // Name, description, price, ecotax, reference, config choice, family and coordinates
            // are read through translations. Ids, flags, styles and volume checker sizes are read
            // straight from the API object.
            val tableValues = translations(jsonObject)
            val id = jsonObject.getLongOrNull("id")
            // A missing id makes the !! throw. Inside map, that exception ends the Flowable with
            // an error instead of writing a row without a primary key.
            baseValues.putLong("_id", id!!)
            baseValues.putString("name", tableValues.findStringOrNull("name"))
            baseValues.putString(
                "description",
                tableValues.findStringOrNull("description")
            )
            baseValues.putString(
                "categories",
                deepTrim(jsonObject.getNonBlankString("categories"))
            )
            // Price and ecotax fall back to zero when they are absent, while surface and the
            // volume checker values stay null.
            baseValues.putDouble("price", tableValues.findDoubleOrZero("price"))
            baseValues.putDouble("ecotax", tableValues.findDoubleOrZero("ecotax"))
            baseValues.putLong("catalog_id", jsonObject.getLongOrNull("catalog_id"))
            baseValues.putString(
                "reference",
                tableValues.findStringOrNull("reference")
            )
            baseValues.putString(
                "internal_reference",
                jsonObject.getNonBlankString("internal_reference")
            )
            baseValues.putString(
                "config_choice",
                deepTrim(tableValues.findStringOrNull("config_choice"))
            )
            baseValues.putDouble("surface", jsonObject.getDoubleOrNull("surface"))
            // A missing blackout_support key falls back to DEACTIVATED's server value. The value
            // goes through safeFromValue, and the column stores the resulting enum's serverValue.
            baseValues.putString(
                "opacity_style",
                ShadeOpacityStyle.safeFromValue(
                    jsonObject.getStringOr(
                        "blackout_support",
                        ShadeOpacityStyle.DEACTIVATED.serverValue()
                    )
                ).serverValue()
            )
            // Same handling as opacity: shade_rotation defaults to DEACTIVATED and is stored as
            // the enum's serverValue.
            baseValues.putString(
                "rotation_style",
                ShadeRotationStyle.safeFromValue(
                    jsonObject.getStringOr(
                        "shade_rotation",
                        ShadeRotationStyle.DEACTIVATED.serverValue()
                    )
                ).serverValue()
            )
            baseValues.putBoolean(
                "incremental_anchor_id",
                jsonObject.getBoolean("incremental_anchor_id")
            )
            // The coordinates use findDouble with no zero or null fallback, unlike price and
            // family.
            baseValues.putDouble("x", tableValues.findDouble("x"))
            baseValues.putDouble("y", tableValues.findDouble("y"))
            baseValues.putDouble("z", tableValues.findDouble("z"))

            // The API keys are spelled volumechecker_ while the columns use volume_checker_, so
            // each key is mapped to its column by hand.
            baseValues.putDouble("volume_checker_x", jsonObject.getDoubleOrNull("volumechecker_x"))
            baseValues.putDouble("volume_checker_y", jsonObject.getDoubleOrNull("volumechecker_y"))
            baseValues.putDouble("volume_checker_z", jsonObject.getDoubleOrNull("volumechecker_z"))
            baseValues.putDouble("volume_checker_offset_x", jsonObject.getDoubleOrNull("volumechecker_offset_x"))
            baseValues.putDouble("volume_checker_offset_y", jsonObject.getDoubleOrNull("volumechecker_offset_y"))
            baseValues.putDouble("volume_checker_offset_z", jsonObject.getDoubleOrNull("volumechecker_offset_z"))

            // A missing position is stored as 0, so under SortingOrder.POSITION those items sort
            // before any with a positive position.
            baseValues.putLong("position", jsonObject.getLongOrZero("position"))
            // Every row produced by this mapper has this flag set to false.
            baseValues.putBoolean("is_ecolix_furniture", false)
            // family is trimmed only at its ends, while categories and config_choice go through
            // deepTrim.
            baseValues.putString(
                "family",
                tableValues.findStringOrNull("family")?.trim()
            )
            baseValues.putString(
                "classifier",
                AccessoryClassifier.toCleanValue(jsonObject.getNonBlankString("classifier"))
            )
            baseValues.putBoolean("is_modular", jsonObject.getBoolean("is_modular"))

            // Exactly one row per API item, always for the accessories table; this mapper writes
            // no rows to accessories_cc_search.
            rowValues.add(baseValues)
            return DBInsertList("accessories", rowValues)
        }
    }
}
