/*
 * Holds two ascending index statements for tag_links: a composite one keyed by taggable_type then
 * taggable_id, and a single-column one on tag_id.
 */
package app.cache.tables2

import app.cache.index.IndexSqlBuilder
import app.database.sql.SQLBuilder

object TagLinkIndexes
{
    // ========================================================================
    // SQL
    // ========================================================================

    val taggableIndexSql = IndexSqlBuilder.buildIndexSql("tag_links", SQLBuilder.OrderBy.ASC, "taggable_type", "taggable_id")
    // Produces CREATE INDEX IF NOT EXISTS tag_links_tag_id_idx ON tag_links(tag_id ASC).
    val tagIdIndexSql = IndexSqlBuilder.buildIndexSql("tag_links", SQLBuilder.OrderBy.ASC, "tag_id")
}
