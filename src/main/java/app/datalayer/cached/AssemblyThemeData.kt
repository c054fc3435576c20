/*
 * Reads at most one assembly theme for a configuration's assembly, either by id or the default
 * one, and fills it from a single row. After the row is read, the theme receives its accessory
 * links and is linked to the configuration, then registered with the current AppSession.
 * accessoryConfig works separately, reading a count and a price sum over all themes of one
 * assembly.
 */
package app.datalayer.cached

import app.binding.lookup.CacheManager
import app.cache.tables.LinkTableCache
import app.database.sql.DBResult
import app.database.sql.SQLBuilder
import app.datalayer.AppSession
import app.datalayer.DataLayer
import app.datalayer.DataLayerComponent
import app.datalayer.ThemeParts
import com.google.common.base.Optional
import com.talrerel.osmose.core.model.enums.furniture.AccessoryConfig
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.server.AssemblyTheme

/**
 * The accessorization themes of the assemblies (the assembly_themes table), with their links to
 * the accessories.
 */
class AssemblyThemeData(instance: DataLayer) : DataLayerComponent(instance), ThemeParts<AssemblyTheme> {

    private val table: LinkTableCache
        get() = cacheManager().cacheFor(CacheManager.CacheId.ASSEMBLY_THEMES) as LinkTableCache

    /** The default theme of the assembly of [target]'s furniture, absent without assembly. */
    override fun defaultTheme(target: Configuration): Optional<AssemblyTheme> = findTheme(null, target)

    /** The theme [themeId] of the assembly of [target]'s furniture. */
    override fun extractTheme(themeId: Long, target: Configuration): Optional<AssemblyTheme> = findTheme(themeId, target)

    /**
     * With no themeId the default theme is looked up; if several rows are marked default, the
     * lowest position wins, because only the first row is read.
     */
    private fun findTheme(themeId: Long?, target: Configuration): Optional<AssemblyTheme> {
        val assemblyId = target.furniture().assemblyId
        // A configuration whose furniture has no assembly gets no theme and runs no query.
        if (!assemblyId.isPresent) return Optional.absent()
        val select = SQLBuilder.createQuery(200)
        select.selectColumns(
            table.tableName(), false, "_id", "name", "reference", "price", "is_default", "assembly_id", "position"
        )
        select.from(table.tableName())
        select.whereLong(table.tableName(), "assembly_id", assemblyId.get())
        if (themeId != null) {
            select.whereLong(table.tableName(), "_id", themeId)
        } else {
            select.whereBoolean(table.tableName(), "is_default", true)
        }
        select.orderBy(table.tableName(), "position", SQLBuilder.OrderBy.ASC)
        // The types listed must follow the order of the selected columns, since each one tells how
        // to read the column at that position.
        val theme = table.database.query(
            select.toString(),
            DBResult.DataType.LONG, DBResult.DataType.STRING, DBResult.DataType.STRING, DBResult.DataType.BIG_DECIMAL,
            DBResult.DataType.BOOLEAN, DBResult.DataType.LONG, DBResult.DataType.LONG
        ).use { cursor ->
            if (!cursor.moveToNext()) return Optional.absent()
            val tmp = AssemblyTheme.AssemblyThemeTempData()
            tmp.initAsEmpty()
            tmp.id = cursor.asLongOrZero(0)
            tmp.name = cursor.asStringOrEmpty(1)
            tmp.reference = cursor.asStringOrEmpty(2)
            // A zero price is read as absent, as for the dressing themes
            tmp.price = cursor.asOptBigDecimalNoZero(3)
            tmp.isDefault = cursor.asBoolOrFalse(4)
            tmp.containerId = cursor.asLongOrZero(5)
            tmp.position = cursor.asLongOrZero(6)
            AssemblyTheme(tmp)
        }
        // Links are loaded after the theme is built because they are looked up by its id.
        theme.addLinks((instance.dataFor(DataLayer.DataLayerType.ASSEMBLY_THEME_LINKS) as AssemblyThemeLinkData).getAssemblyThemeLinks(theme.id()))
        theme.linkTo(target)
        // Each lookup builds a new theme object and registers it with the current session.
        AppSession.current().register(theme)
        return Optional.of(theme)
    }

    /**
     * The accessory config of the furniture of an assembly, read as [DressingThemeData.themeConfig]
     * reads the shade config of a dressing: several themes, one priced theme, else zero or one.
     */
    fun accessoryConfig(assemblyId: Long): AccessoryConfig {
        val select = SQLBuilder.createQuery(350)
        select.selectAll(false)
        select.selectSum(table.tableName(), "price")
        select.from(table.tableName())
        select.whereLong(table.tableName(), "assembly_id", assemblyId)
        // Column 0 is read as a long and column 1 as the price sum; in SQL a sum over only null
        // prices is null. Three themes give MULTIPLE_THEME, one theme priced 10 gives
        // ONE_THEME_WITH_PRICE, and one theme with a null price gives ZERO_OR_ONE_THEME. A price
        // of 0 still sums to 0.0, not null, so it gives ONE_THEME_WITH_PRICE.
        return table.database.query(select.toString(), DBResult.DataType.LONG, DBResult.DataType.DOUBLE).use { c ->
            if (!c.moveToNext()) {
                AccessoryConfig.ZERO_OR_ONE_THEME
            } else if (c.asLongOrZero(0) > 1) {
                AccessoryConfig.MULTIPLE_THEME
            } else if (c.asDoubleOrNull(1) != null) {
                AccessoryConfig.ONE_THEME_WITH_PRICE
            } else {
                AccessoryConfig.ZERO_OR_ONE_THEME
            }
        }
    }
}
