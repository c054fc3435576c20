/*
 * Runs nested transactions on one SQL database. A ReentrantLock makes other threads wait, and
 * transactionDepth tracks nesting inside the thread that holds the lock. database must be assigned
 * before any call, and runInTransaction casts it to SqlDatabase.
 */
package app.database

import app.database2.SqlDatabase
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

abstract class TransactionalDatabase : DatabaseCallbacks {
    @JvmField
    var database: DatabaseDriver? = null
    private var transactionDepth = 0

    private val lock = ReentrantLock()

    override fun runInTransaction(action: () -> Unit) {
        lock.withLock<Unit> {
            // Only the outermost holder of the lock opens, commits and closes the SQL transaction.
            try {
                if (lock.holdCount == 1) {
                    (getDatabase() as SqlDatabase)
                            .dbInternal().beginTransaction()
                    transactionDepth = 1
                } else {
                    transactionDepth++
                }
                action()
                // Worked example: the outer call sets depth to 1, and a nested call raises it to 2
                // and lowers it back to 1 on success, so the outer call marks success. If the
                // nested action throws and the outer action catches the exception, depth stays 2.
                // Success is then never marked before endTransaction.
                if (lock.holdCount == 1) {
                    if (transactionDepth == 1) {
                        (getDatabase() as SqlDatabase)
                                .dbInternal().setTransactionSuccessful()
                    }
                } else {
                    transactionDepth--
                }
            } finally {
                // This sits in finally, so the outermost call reaches endTransaction even when its
                // action throws.
                if (lock.holdCount == 1) {
                    (getDatabase() as SqlDatabase)
                            .dbInternal().endTransaction()
                }
            }
        }
    }

    fun getDatabase(): DatabaseDriver = database!!
}
