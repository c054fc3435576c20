/*
 * Loads option candidates for optionable objects and hands them to their option managers.
 * updateOptions groups every uninitialized manager under each option item ID its optionable lists,
 * runs one query on the options table for all those IDs, and gives each group's managers the
 * candidates read for that item. Only after that does it initialize those managers and refresh the
 * selection of every optionable. updateFromConfiguration runs this for the furniture, accessories
 * and shades of one configuration.
 */
package app.datalayer.cached

import app.cache.tables.OptionCache
import app.database.sql.DBResult.DataType
import app.database.sql.SQLBuilder
import app.database2.SqlDatabase
import app.datalayer.DataResult
import com.talrerel.osmose.core.model.interfaces.Optionable
import com.talrerel.osmose.core.model.objects.runtime.OptionManager
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Option

class OptionData(instance: app.datalayer.DataLayer) : app.datalayer.DataLayerComponent(instance) {
    /**
     * One group exists per option item ID and holds the managers that need that item's options and
     * the candidates read for it.
     */
    class OptionGroup {
        @JvmField
        val managers: MutableList<com.talrerel.osmose.core.model.objects.runtime.OptionManager> = mutableListOf()
        @JvmField
        val candidates: MutableList<com.talrerel.osmose.core.model.objects.runtime.OptionManager.Candidate> = mutableListOf()
    }

    /**
     * Loads the option candidates of the given optionables, then initializes their option managers
     * and refreshes their selection.
     */
    fun updateOptions(optionables: Collection<Optionable>) {
        var optionManager: OptionManager
        val optionGroups = java.util.LinkedHashMap<Long, OptionGroup>()
        // Only the first non-null catalog is kept, and its only use is as a condition for running
        // the query.
        var catalog: Catalog? = null
        for (optionable in optionables) {
            optionManager = optionable.optionManager()

            // Managers that are already initialized are left out of every group, so they get no
            // new candidates, but they are still refreshed at the end.
            if (!optionManager.isInitialized()) {
                val optionItemIds = optionable.optionItemIds()
                if (optionItemIds != null) {
                    for (itemId in optionItemIds) {
                        // A manager listing several item IDs joins several groups and receives
                        // candidates from each of them.
                        val group = optionGroups.getOrPut(itemId) { OptionGroup() }
                        group.managers.add(optionable.optionManager())
                    }
                }
            }
            if (catalog == null) {
                catalog = optionable.catalog()
            }
        }

        // With no catalog, or no uninitialized manager needing items, no query runs, yet the loop
        // below still initializes and refreshes the managers.
        if (catalog != null && optionGroups.isNotEmpty()) {
            val optionCache = cacheManager().cacheFor(app.binding.lookup.CacheManager.CacheId.OPTIONS) as OptionCache
            val database = optionCache.database
            val builder = SQLBuilder.createQuery(40)
            builder.selectColumns("options", false)
            builder.from("options")
            // readOption reads the result by position in the same order as the type list below:
            // longs at 0 and 1, strings at 2 to 8, doubles at 9 to 13, big decimals at 14 and 15,
            // and strings at 16 to 18.
            builder.whereIn("options", "option_item_id", optionGroups.keys)
            val options = builder.toString()
            (database as SqlDatabase).query(
                options,
                DataType.LONG,
                DataType.LONG,
                DataType.STRING,
                DataType.STRING,
                DataType.STRING,
                DataType.STRING,
                DataType.STRING,
                DataType.STRING,
                DataType.STRING,
                DataType.DOUBLE,
                DataType.DOUBLE,
                DataType.DOUBLE,
                DataType.DOUBLE,
                DataType.DOUBLE,
                DataType.BIG_DECIMAL,
                DataType.BIG_DECIMAL,
                DataType.STRING,
                DataType.STRING,
                DataType.STRING
            ).use { resultSet ->
                while (resultSet.moveToNext()) {
                    val candidate = readOption(resultSet)
                    // Rows whose item ID has no group are dropped.
                    optionGroups[candidate.params.itemId]?.candidates?.add(candidate)
                }
                // This runs only after all rows are read, so each manager receives its group's
                // complete candidate list in one call.
                for (group in optionGroups.values) {
                    for (manager in group.managers) {
                        manager.addCandidates(group.candidates)
                    }
                }
            }
        }
        // Initialization follows the candidate loading above, so newly initialized managers
        // already hold their candidates, and every optionable is refreshed whether or not it was
        // initialized here.
        for (optionable in optionables) {
            optionManager = optionable.optionManager()
            if (!optionManager.isInitialized()) {
                optionable.optionManager().initialize()
            }
            optionable.optionManager().refreshSelection()
        }
    }

    /**
     * Column 0 and columns 14 to 18 build the Option, and column 1 is the item ID that
     * updateOptions uses to find the group. Columns 2 to 13 fill the variant, the shade references
     * and the five string and five number slots. A missing long reads as 0, and other missing
     * values read as null.
     */
    fun readOption(resultSet: DataResult): OptionManager.Candidate {
        val option = Option(
            resultSet.asLongOrZero(0),
            resultSet.asBigDecimalOrNull(14),
            resultSet.asBigDecimalOrNull(15),
            resultSet.asStringOrNull(16),
            resultSet.asStringOrNull(17),
            resultSet.asStringOrNull(18),
        )
        val params = OptionManager.OptionParams(resultSet.asLongOrZero(1)).apply {
            variant = resultSet.asStringOrNull(2)
            shadeReferences = resultSet.asStringOrNull(3)
            string1 = resultSet.asStringOrNull(4)
            string2 = resultSet.asStringOrNull(5)
            string3 = resultSet.asStringOrNull(6)
            string4 = resultSet.asStringOrNull(7)
            string5 = resultSet.asStringOrNull(8)
            number1 = resultSet.asDoubleOrNull(9)
            number2 = resultSet.asDoubleOrNull(10)
            number3 = resultSet.asDoubleOrNull(11)
            number4 = resultSet.asDoubleOrNull(12)
            number5 = resultSet.asDoubleOrNull(13)
        }
        return OptionManager.Candidate(option, params)
    }

    fun updateFromConfiguration(configuration: com.talrerel.osmose.core.model.objects.runtime.Configuration) {
        val objectsWithOptions = java.util.ArrayList<Optionable>()
        // The furniture is added first, so updateOptions takes its catalog from the furniture
        // whenever the furniture has one.
        objectsWithOptions.add(configuration.furniture())
        objectsWithOptions.addAll(configuration.accessories().values)
        objectsWithOptions.addAll(configuration.shades().values)
        updateOptions(objectsWithOptions)
    }
}
