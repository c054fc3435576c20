/*
 * Holds one composite ascending index on furniture_variants_link, keyed by variant_id then
 * furniture_id. The column order fixes both the key order and the index name.
 */
package app.cache.tables2

import app.cache.index.IndexSqlBuilder
import app.database.sql.SQLBuilder

object FurnitureVariantLinkIndexes
{
    // ========================================================================
    // SQL
    // ========================================================================

    val variantFurnitureIndexSql = IndexSqlBuilder.buildIndexSql("furniture_variants_link", SQLBuilder.OrderBy.ASC, "variant_id", "furniture_id")
}
