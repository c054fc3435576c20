/*
 * Holds one three-column ascending index on option_items over item_reference, link_type and
 * furniture_reference in that key order, built when the object is first accessed.
 */
package app.cache.tables2

import app.cache.index.IndexSqlBuilder
import app.database.sql.SQLBuilder

object OptionItemIndexes
{
    // ========================================================================
    // SQL
    // ========================================================================

    val itemReferenceIndexSql = IndexSqlBuilder.buildIndexSql("option_items", SQLBuilder.OrderBy.ASC, "item_reference", "link_type", "furniture_reference")
}
