/*
 * Low-level SQL interface held by TransactionalDatabase. It covers raw statements, queries typed
 * by DBResult.DataType, and row insert, update and delete; delete accepts a null where clause.
 */
package app.database

import app.database.sql.DBResult
import app.database.sql.TableRows
import app.database.sql.TypedValues

interface DatabaseDriver {
    fun execSQL(sqlStatement: String)
    fun query(sqlQuery: String, vararg dataTypes: DBResult.DataType): DBResult
    fun insert(toInsert: List<TableRows>): List<Long>
    fun insert(tableName: String, toInsert: TypedValues): Long
    fun update(toUpdate: List<TableRows>, whereClause: String): Int
    fun delete(tableName: String, whereClause: String?): Int
}
