/*
 * Holds index SQL for furniture_configuration_accessory under four names, each built by
 * IndexSqlBuilder with the same arguments: ascending on configuration_id.
 */
package app.cache.schema.tables

import app.cache.index.IndexSqlBuilder
import app.database.sql.SQLBuilder

internal object FurnitureConfigurationAccessoryQueries {

    /**
     * Each property calls buildIndexSql once, when the object initialises, so changing the table
     * or column here changes only this one value.
     */
    val sortedByConfigurationId = IndexSqlBuilder.buildIndexSql(
        "furniture_configuration_accessory",
        SQLBuilder.OrderBy.ASC,
        "configuration_id"
    )

    val whereByConfigurationId = IndexSqlBuilder.buildIndexSql(
        "furniture_configuration_accessory",
        SQLBuilder.OrderBy.ASC,
        "configuration_id"
    )

    val whereByConfigId = IndexSqlBuilder.buildIndexSql(
        "furniture_configuration_accessory",
        SQLBuilder.OrderBy.ASC,
        "configuration_id"
    )

    val selectByConfigurationId = IndexSqlBuilder.buildIndexSql(
        "furniture_configuration_accessory",
        SQLBuilder.OrderBy.ASC,
        "configuration_id"
    )

}
