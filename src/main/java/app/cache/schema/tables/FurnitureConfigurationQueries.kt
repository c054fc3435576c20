/*
 * Holds index SQL for furniture_configuration under five names, all built with the same arguments:
 * ascending on furniture_id. IndexSqlBuilder is called six times when the object first
 * initialises, the extra call being in the init block.
 */
package app.cache.schema.tables

import app.cache.index.IndexSqlBuilder
import app.database.sql.SQLBuilder

internal object FurnitureConfigurationQueries {

    val sortedByFurnitureId = IndexSqlBuilder.buildIndexSql(
        "furniture_configuration",
        SQLBuilder.OrderBy.ASC,
        "furniture_id"
    )

    val whereByFurnitureId = IndexSqlBuilder.buildIndexSql(
        "furniture_configuration",
        SQLBuilder.OrderBy.ASC,
        "furniture_id"
    )

    val pobByFurnitureId = IndexSqlBuilder.buildIndexSql(
        "furniture_configuration",
        SQLBuilder.OrderBy.ASC,
        "furniture_id"
    )

    val sortedByItemId = IndexSqlBuilder.buildIndexSql(
        "furniture_configuration",
        SQLBuilder.OrderBy.ASC,
        "furniture_id"
    )

    /**
     * Kotlin runs this block in declaration order, after sortedByItemId is set and before
     * indexByFurnitureId.
     */
    init {
        // Built once, result not kept
        IndexSqlBuilder.buildIndexSql(
            "furniture_configuration",
            SQLBuilder.OrderBy.ASC,
            "furniture_id"
        )
    }

    val indexByFurnitureId = IndexSqlBuilder.buildIndexSql(
        "furniture_configuration",
        SQLBuilder.OrderBy.ASC,
        "furniture_id"
    )
}
