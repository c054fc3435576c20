/*
 * Holds the ascending catalog_id index statement for catalog_lang_links, producing CREATE INDEX IF
 * NOT EXISTS catalog_lang_links_catalog_id_idx ON catalog_lang_links(catalog_id ASC).
 */
package app.cache.tables2

import app.cache.index.IndexSqlBuilder
import app.database.sql.SQLBuilder

object CatalogLangLinkIndexes
{
    // ========================================================================
    // SQL
    // ========================================================================

    val catalogIdIndexSql = IndexSqlBuilder.buildIndexSql("catalog_lang_links", SQLBuilder.OrderBy.ASC, "catalog_id")
}
