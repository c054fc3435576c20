/*
 * Pairs a table name with the rows to insert into it, one TypedValues per row.
 */
package app.database.sql

class TableRows(
        val tableName: String,
        val contentValuesList: List<TypedValues>
)
