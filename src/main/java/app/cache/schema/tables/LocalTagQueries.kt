/*
 * Names the local_tag table and two of its columns, and holds two index SQL values built with the
 * same arguments: ascending on category then name.
 */
package app.cache.schema.tables

import app.cache.index.IndexSqlBuilder
import app.database.sql.SQLBuilder

internal object LocalTagQueries {

    const val LOCAL_TAG_TABLE = "local_tag"
    const val NAME = "name"
    const val CATEGORY = "category"

    val localTagSort = IndexSqlBuilder.buildIndexSql(
        "local_tag",
        SQLBuilder.OrderBy.ASC,
        "category",
        "name"
    )

    val localTagSelect = IndexSqlBuilder.buildIndexSql(
        "local_tag",
        SQLBuilder.OrderBy.ASC,
        "category",
        "name"
    )
}
