package app.cache.schema.tables

import app.cache.index.IndexSqlBuilder
import app.database.sql.SQLBuilder

internal object UserCaptureQueries {

    /**
     * All five values use user_capture, ascending, on project_id alone, including the ones named
     * for type, height or edited.
     */
    val userCaptureSort = IndexSqlBuilder.buildIndexSql(
        table = "user_capture",
        orderByType = SQLBuilder.OrderBy.ASC,
        "project_id"
    )

    val userCaptureWhereProjectId = IndexSqlBuilder.buildIndexSql(
        table = "user_capture",
        orderByType = SQLBuilder.OrderBy.ASC,
        "project_id"
    )

    val userCaptureWhereProjectIdAndType = IndexSqlBuilder.buildIndexSql(
        table = "user_capture",
        orderByType = SQLBuilder.OrderBy.ASC,
        "project_id"
    )

    val userCaptureHeightWhereId = IndexSqlBuilder.buildIndexSql(
        table = "user_capture",
        orderByType = SQLBuilder.OrderBy.ASC,
        "project_id"
    )

    val userCaptureWasEdited = IndexSqlBuilder.buildIndexSql(
        table = "user_capture",
        orderByType = SQLBuilder.OrderBy.ASC,
        "project_id"
    )

}
