/*
 * Holds index SQL for furniture_configuration_shade under three names, each built by
 * IndexSqlBuilder with the same arguments: ascending on configuration_id. All three are computed
 * once, when the object is first accessed.
 */
package app.cache.schema.tables

import app.cache.index.IndexSqlBuilder
import app.database.sql.SQLBuilder

internal object FurnitureConfigurationShadeQueries {

    val shadeByConfigurationId = IndexSqlBuilder.buildIndexSql(
        "furniture_configuration_shade",
        SQLBuilder.OrderBy.ASC,
        "configuration_id"
    )

    val shadeIdByConfigurationId = IndexSqlBuilder.buildIndexSql(
        "furniture_configuration_shade",
        SQLBuilder.OrderBy.ASC,
        "configuration_id"
    )

    val deleteByConfigurationId = IndexSqlBuilder.buildIndexSql(
        "furniture_configuration_shade",
        SQLBuilder.OrderBy.ASC,
        "configuration_id"
    )
}
