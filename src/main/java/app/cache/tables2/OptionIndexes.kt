/*
 * Holds one three-column ascending index on options, keyed by option_item_id, then
 * variant_reference, then shade_references, with each column sorted ascending.
 */
package app.cache.tables2

import app.cache.index.IndexSqlBuilder
import app.database.sql.SQLBuilder

object OptionIndexes
{
    // ========================================================================
    // SQL
    // ========================================================================

    val optionReferenceIndexSql = IndexSqlBuilder.buildIndexSql("options", SQLBuilder.OrderBy.ASC, "option_item_id", "variant_reference", "shade_references")
}
