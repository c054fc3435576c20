/*
 * Holds one composite ascending index on photo_versions, keyed by fileable_type then fileable_id,
 * and named photo_versions_fileable_type_fileable_id_idx.
 */
package app.cache.tables2

import app.cache.index.IndexSqlBuilder
import app.database.sql.SQLBuilder

object PhotoVersionIndexes
{
    // ========================================================================
    // SQL
    // ========================================================================

    val fileableIndexSql = IndexSqlBuilder.buildIndexSql("photo_versions", SQLBuilder.OrderBy.ASC, "fileable_type", "fileable_id")
}
