/*
 * Opens a database file of its own through CacheManager and checks how executeInTransaction nests.
 * Inner calls join the outer transaction, so their rows commit together. An exception thrown
 * inside an inner call rolls back every row written since the outer call began. count reads the
 * row total of the tags table after each case.
 */
package app.database

import app.binding.lookup.CacheManager
import app.database.sql.DBResult
import app.database.sql.TypedValues
import app.database2.SqlDatabase
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CatalogCacheTransactionTest {

    private fun openCache(): CacheManager {
        val cacheManager = CacheManager()
        // A file of its own: the application, started before each test, may already have made
        // catalog_cache.db with its tags table
        SqlDatabase(RuntimeEnvironment.getApplication(), cacheManager, "transactions_test.db", 127, false)
        // The SqlDatabase object is not kept, and the test reaches the file only through
        // cacheManager.database() from here on.
        cacheManager.database().execSQL("CREATE TABLE tags (_id INTEGER PRIMARY KEY, name VARCHAR)")
        return cacheManager
    }

    private fun count(cacheManager: CacheManager): Long =
        cacheManager.database().query("SELECT COUNT(*) FROM tags", DBResult.DataType.LONG).use {
            // COUNT(*) gives exactly one row, so a single moveToNext reaches it.
            it.moveToNext()
            it.asLongOrZero(0)
        }

    private fun tag(id: Long) = TypedValues().apply {
        putLong("_id", id)
        putString("name", "tag $id")
    }

    @Test
    fun nestedTransactionsCommitOnceAndRollBackTogether() {
        val cacheManager = openCache()

        cacheManager.executeInTransaction {
            cacheManager.database().insert("tags", tag(1))
            cacheManager.executeInTransaction { cacheManager.database().insert("tags", tag(2)) }
        }
        // Rows 1 and 2, from the outer and the nested call, both remain after the outer call
        // returns.
        assertEquals(2L, count(cacheManager))

        try {
            cacheManager.executeInTransaction {
                cacheManager.database().insert("tags", tag(3))
                cacheManager.executeInTransaction {
                    cacheManager.database().insert("tags", tag(4))
                    // The exception leaves both calls and is caught outside, after the rollback.
                    throw IllegalStateException("write failed")
                }
            }
        } catch (expected: IllegalStateException) {
        }
        // The failure inside the nested call undoes the outer call's row too.
        assertEquals(2L, count(cacheManager))
    }
}
