/*
 * Holds the ascending parent_id index statement for shade_categories, producing CREATE INDEX IF
 * NOT EXISTS shade_categories_parent_id_idx ON shade_categories(parent_id ASC).
 */
package app.cache.tables2

import app.cache.index.IndexSqlBuilder
import app.database.sql.SQLBuilder

object ShadeCategoryIndexes
{
    // ========================================================================
    // SQL
    // ========================================================================

    val parentIdIndexSql = IndexSqlBuilder.buildIndexSql("shade_categories", SQLBuilder.OrderBy.ASC, "parent_id")
}
