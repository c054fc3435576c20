/*
 * Collects row ids returned by one or more SQL selects and deletes those rows from a target table.
 * Each builder's text runs as a query whose column 0 is read as a long, and the ids go into an
 * insertion-ordered set, so a row matched by several queries is deleted once. The ids then go to
 * CommonUtils.partition with 50000, and each list it hands back becomes one delete with an IN
 * clause on _id.
 */
package app.database.sql

import app.database.DatabaseDriver
import app.database2.SqlDatabase
import app.function.Consumer
import app.util.CommonUtils

/**
 * Responsible for cleaning database rows
 */
object DatabaseCleaner {
    fun deleteRows(driver: DatabaseDriver, targetTable: String, vararg sqls: SQLBuilder) {
        val toDelete = LinkedHashSet<Long>()
        for (sql in sqls) {
            val database = driver as SqlDatabase
            // Each request is read twice; the set keeps every id once.
            database.query(sql.toString(), DBResult.DataType.LONG).use { cursor ->
                try {
                    while (cursor.moveToNext()) {
                        toDelete.add(cursor.asLongOrZero(0))
                    }
                } catch (ignored: Exception) {
                }
            }
            database.query(sql.toString(), DBResult.DataType.LONG).use { cursor ->
                try {
                    while (cursor.moveToNext()) {
                        toDelete.add(cursor.asLongOrZero(0))
                    }
                } catch (ignored: Exception) {
                }
            }
        }
        // When no query returned a row, nothing is logged or deleted.
        if (toDelete.isNotEmpty()) {
            println("Database cleaning : deleting ${toDelete.size} items from $targetTable")
            CommonUtils.partition(toDelete.toList(), 50000, object : Consumer<List<Long>> {
                override fun accept(items: List<Long>) {
                    val deleteClause = SQLBuilder.inClause(targetTable, "_id", items)
                    (driver as SqlDatabase).delete(targetTable, deleteClause)
                }
            })
        }
    }
}
