/*
 * Holds ascending index statements for the shades table and the shades_cc_search table, each built
 * once when the object is first accessed.
 */
package app.cache.tables2

import app.cache.index.IndexSqlBuilder
import app.database.sql.SQLBuilder

object ShadeIndexes
{
    // ========================================================================
    // SQL
    // ========================================================================

    val catalogIdIndexSql = IndexSqlBuilder.buildIndexSql("shades", SQLBuilder.OrderBy.ASC, "catalog_id")
    // Two-column key of config_choice then _id, which the builder joins into the name
    // shades_cc_search_config_choice__id_idx.
    val ccSearchIndexSql = IndexSqlBuilder.buildIndexSql("shades_cc_search", SQLBuilder.OrderBy.ASC, "config_choice", "_id")
}
