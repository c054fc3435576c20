/*
 * Inserts every row of each TableRows into the manager's database, running all inserts inside the
 * block passed to manager.execute.
 */
package app.binding.lookup

import app.database.sql.TableRows

/**
 * Save the given [inserts] into the given [context]'s database.
 */
internal class InsertRowsTask(private val context: CacheManager.Task, private val inserts: List<TableRows>) :
    Runnable {
    override fun run() {
        context.manager.execute {
            for (rows in inserts) {
                for (values in rows.contentValuesList) {
                    val insertedRow = context.manager.driver().insert(rows.tableName, values)
                    // A result of zero or less counts as a failure; the exception names the store
                    // and stops any remaining inserts.
                    if (insertedRow <= 0) {
                        throw IllegalStateException("No rows inserted ! " + context.store.name)
                    }
                }
            }
        }
    }
}
