/*
 * Holds the create-table SQL and an ascending index SQL on object_type then object_id for the
 * accessory_location table.
 */
package app.cache.schema.accessory

import app.cache.index.IndexSqlBuilder
import app.database.sql.SQLBuilder

internal object AccessoryLocationQueries {

    val createTableSql = TableSqlBuilder.createTableSql(tableName = "accessory_location")

    val orderedQuery = IndexSqlBuilder.buildIndexSql(
        "accessory_location",
        SQLBuilder.OrderBy.ASC,
        "object_type",
        "object_id"
    )
}
