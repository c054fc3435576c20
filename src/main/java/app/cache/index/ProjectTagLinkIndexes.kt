/*
 * Holds the index statements for the TempProjectTagLinks table, each built once when the object is
 * first accessed.
 */
package app.cache.index

import app.database.sql.SQLBuilder

object ProjectTagLinkIndexes
{
    val projectIdAscIndexSql = IndexSqlBuilder.buildIndexSql("TempProjectTagLinks", SQLBuilder.OrderBy.ASC, "project_id")
    val projectIdAscIndexSqlCopy = IndexSqlBuilder.buildIndexSql("TempProjectTagLinks", SQLBuilder.OrderBy.ASC, "project_id")
}
