/*
 * Holds ascending index statements for the accessories table and its accessories_cc_search table,
 * each built once when the object is first accessed.
 */
package app.cache.tables2

import app.cache.index.IndexSqlBuilder
import app.database.sql.SQLBuilder

object AccessoryIndexes
{
    // ========================================================================
    // SQL
    // ========================================================================

    val catalogIdIndexSql = IndexSqlBuilder.buildIndexSql("accessories", SQLBuilder.OrderBy.ASC, "catalog_id")
    // The builder joins the table and column names with underscores, giving CREATE INDEX IF NOT
    // EXISTS accessories_cc_search_config_choice__id_idx ON accessories_cc_search(config_choice
    // ASC,_id ASC).
    val ccSearchIndexSql = IndexSqlBuilder.buildIndexSql("accessories_cc_search", SQLBuilder.OrderBy.ASC, "config_choice", "_id")
}
