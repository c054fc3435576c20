/*
 * Holds index SQL for user_capture under five names, each built by IndexSqlBuilder with the same
 * arguments: ascending on project_id. Each value is computed once, when the object is first
 * accessed, and is then kept as a plain value.
 */
package app.cache.schema.tables

import app.cache.index.IndexSqlBuilder
import app.database.sql.SQLBuilder

internal object UserCaptureQueries {

    val userCaptureSort = IndexSqlBuilder.buildIndexSql(
        "user_capture",
        SQLBuilder.OrderBy.ASC,
        "project_id"
    )

    val userCaptureWhereProjectId = IndexSqlBuilder.buildIndexSql(
        "user_capture",
        SQLBuilder.OrderBy.ASC,
        "project_id"
    )

    val userCaptureWhereProjectIdAndType = IndexSqlBuilder.buildIndexSql(
        "user_capture",
        SQLBuilder.OrderBy.ASC,
        "project_id"
    )

    val userCaptureHeightWhereId = IndexSqlBuilder.buildIndexSql(
        "user_capture",
        SQLBuilder.OrderBy.ASC,
        "project_id"
    )

    val userCaptureWasEdited = IndexSqlBuilder.buildIndexSql(
        "user_capture",
        SQLBuilder.OrderBy.ASC,
        "project_id"
    )

}
