/*
 * Holds the accessory_zone create-table SQL and an ascending index SQL on object_type then
 * object_id.
 */
package app.cache.schema.accessory

import app.cache.index.IndexSqlBuilder
import app.database.sql.SQLBuilder

internal object AccessoryZoneQueries {

    val createTableSql = TableSqlBuilder.createTableSql(tableName = "accessory_zone")

    val orderedQuery = IndexSqlBuilder.buildIndexSql(
        "accessory_zone",
        SQLBuilder.OrderBy.ASC,
        "object_type",
        "object_id"
    )
}
