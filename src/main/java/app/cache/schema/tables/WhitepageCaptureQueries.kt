/*
 * Holds index SQL for whitepage_capture under six names, each built by IndexSqlBuilder with the
 * same arguments: ascending on project_id. The values are computed in source order when the object
 * is first accessed and never change afterwards, so giving one name a different index means
 * changing its own arguments here.
 */
package app.cache.schema.tables

import app.cache.index.IndexSqlBuilder
import app.database.sql.SQLBuilder

internal object WhitepageCaptureQueries {

    val whitepageSort = IndexSqlBuilder.buildIndexSql(
        "whitepage_capture",
        SQLBuilder.OrderBy.ASC,
        "project_id"
    )

    val whitepageWherePosition = IndexSqlBuilder.buildIndexSql(
        "whitepage_capture",
        SQLBuilder.OrderBy.ASC,
        "project_id"
    )

    val whitepageWhereId = IndexSqlBuilder.buildIndexSql(
        "whitepage_capture",
        SQLBuilder.OrderBy.ASC,
        "project_id"
    )

    val whitepageWherePositionWithProject = IndexSqlBuilder.buildIndexSql(
        "whitepage_capture",
        SQLBuilder.OrderBy.ASC,
        "project_id"
    )

    val whitepageHeightWhereId = IndexSqlBuilder.buildIndexSql(
        "whitepage_capture",
        SQLBuilder.OrderBy.ASC,
        "project_id"
    )

    val whitepageWherePositionWithProjectWithType = IndexSqlBuilder.buildIndexSql(
        "whitepage_capture",
        SQLBuilder.OrderBy.ASC,
        "project_id"
    )

}
