/*
 * Holds one composite ascending index on furniture_id then theme_id of
 * ecolix_configuration_matching. The column order sets both the index key order and its name.
 */
package app.cache.tables2

import app.cache.index.IndexSqlBuilder
import app.database.sql.SQLBuilder

object ConfigurationMatchingIndexes
{
    // ========================================================================
    // SQL
    // ========================================================================

    val furnitureThemeIndexSql = IndexSqlBuilder.buildIndexSql("ecolix_configuration_matching", SQLBuilder.OrderBy.ASC, "furniture_id", "theme_id")
}
