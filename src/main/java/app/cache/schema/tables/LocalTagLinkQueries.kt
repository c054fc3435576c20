/*
 * Names the local_tag_link table and its columns, and holds its index SQL: by taggable_type then
 * taggable_id, and by tag_id, with each pair built twice from the same arguments.
 */
package app.cache.schema.tables

import app.cache.index.IndexSqlBuilder
import app.database.sql.SQLBuilder

internal object LocalTagLinkQueries {

    /**
     * The index calls below repeat these names as literals, so renaming a constant does not change
     * them.
     */
    const val LOCAL_TAG_LINK_TABLE = "local_tag_link"
    const val TAGGABLE_TYPE = "taggable_type"
    const val TAGGABLE_ID = "taggable_id"
    const val TAG_ID = "tag_id"

    val localTagLinkByTaggable = IndexSqlBuilder.buildIndexSql(
        "local_tag_link",
        SQLBuilder.OrderBy.ASC,
        "taggable_type",
        "taggable_id"
    )

    val localTagLinkByTag = IndexSqlBuilder.buildIndexSql(
        "local_tag_link",
        SQLBuilder.OrderBy.ASC,
        "tag_id"
    )

    val localTagLinkByTaggableB = IndexSqlBuilder.buildIndexSql(
        "local_tag_link",
        SQLBuilder.OrderBy.ASC,
        "taggable_type",
        "taggable_id"
    )

    val localTagLinkByTagB = IndexSqlBuilder.buildIndexSql(
        "local_tag_link",
        SQLBuilder.OrderBy.ASC,
        "tag_id"
    )
}
