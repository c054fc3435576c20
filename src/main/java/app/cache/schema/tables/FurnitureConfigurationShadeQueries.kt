package app.cache.schema.tables

import app.cache.index.IndexSqlBuilder
import app.database.sql.SQLBuilder

/**
 * All three values use furniture_configuration_shade, ascending, on configuration_id.
 */
internal object FurnitureConfigurationShadeQueries {

    val shadeByConfigurationId = IndexSqlBuilder.buildIndexSql(
        table = "furniture_configuration_shade",
        orderByType = SQLBuilder.OrderBy.ASC,
        "configuration_id"
    )

    val shadeIdByConfigurationId = IndexSqlBuilder.buildIndexSql(
        table = "furniture_configuration_shade",
        orderByType = SQLBuilder.OrderBy.ASC,
        "configuration_id"
    )

    /**
     * Built with buildIndexSql like the others.
     */
    val deleteByConfigurationId = IndexSqlBuilder.buildIndexSql(
        table = "furniture_configuration_shade",
        orderByType = SQLBuilder.OrderBy.ASC,
        "configuration_id"
    )
}
