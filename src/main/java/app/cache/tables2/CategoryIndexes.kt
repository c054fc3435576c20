/*
 * Holds three single-column ascending index statements for the categories table, one each for
 * parent_id, catalog_id and main_category, built on first access.
 */
package app.cache.tables2

import app.cache.index.IndexSqlBuilder
import app.database.sql.SQLBuilder

object CategoryIndexes
{
    // ========================================================================
    // SQL
    // ========================================================================

    val parentIdIndexSql = IndexSqlBuilder.buildIndexSql("categories", SQLBuilder.OrderBy.ASC, "parent_id")
    val catalogIdIndexSql = IndexSqlBuilder.buildIndexSql("categories", SQLBuilder.OrderBy.ASC, "catalog_id")
    // The resulting index is named categories_main_category_idx.
    val mainCategoryIndexSql = IndexSqlBuilder.buildIndexSql("categories", SQLBuilder.OrderBy.ASC, "main_category")
}
