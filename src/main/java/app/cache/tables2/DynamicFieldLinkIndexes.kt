/*
 * Holds one composite ascending index on dynamic_field_link, keyed by fieldable_type then
 * fieldable_id, and named dynamic_field_link_fieldable_type_fieldable_id_idx.
 */
package app.cache.tables2

import app.cache.index.IndexSqlBuilder
import app.database.sql.SQLBuilder

object DynamicFieldLinkIndexes
{
    // ========================================================================
    // SQL
    // ========================================================================

    val fieldableIndexSql = IndexSqlBuilder.buildIndexSql("dynamic_field_link", SQLBuilder.OrderBy.ASC, "fieldable_type", "fieldable_id")
}
