/*
 * Holds single-column ascending index statements for the raw_long_1 and raw_string_1 columns of
 * TempRawData.
 */
package app.cache.index

import app.database.sql.SQLBuilder

object RawDataIndexes
{
    val rawLongIndexSql = IndexSqlBuilder.buildIndexSql("TempRawData", SQLBuilder.OrderBy.ASC, "raw_long_1")
    val rawStringIndexSql = IndexSqlBuilder.buildIndexSql("TempRawData", SQLBuilder.OrderBy.ASC, "raw_string_1")
}
