/*
 * Holds one composite ascending index on shade_category_links, keyed by shade_id then
 * shade_category_id, which makes shade_id the leading column.
 */
package app.cache.tables2

import app.cache.index.IndexSqlBuilder
import app.database.sql.SQLBuilder

object ShadeCategoryLinkIndexes
{
    // ========================================================================
    // SQL
    // ========================================================================

    val shadeCategoryIndexSql = IndexSqlBuilder.buildIndexSql("shade_category_links", SQLBuilder.OrderBy.ASC, "shade_id", "shade_category_id")
}
