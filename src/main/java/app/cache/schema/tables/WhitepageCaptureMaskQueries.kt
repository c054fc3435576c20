/*
 * Holds index SQL for whitepage_capture_mask under three names, each built with the same
 * arguments: ascending on capture_id, computed once on first access.
 */
package app.cache.schema.tables

import app.cache.index.IndexSqlBuilder
import app.database.sql.SQLBuilder

internal object WhitepageCaptureMaskQueries {

    val maskSort = IndexSqlBuilder.buildIndexSql(
        "whitepage_capture_mask",
        SQLBuilder.OrderBy.ASC,
        "capture_id"
    )

    val maskWhereCapture = IndexSqlBuilder.buildIndexSql(
        "whitepage_capture_mask",
        SQLBuilder.OrderBy.ASC,
        "capture_id"
    )

    val maskWhereCaptureType = IndexSqlBuilder.buildIndexSql(
        "whitepage_capture_mask",
        SQLBuilder.OrderBy.ASC,
        "capture_id"
    )


}
