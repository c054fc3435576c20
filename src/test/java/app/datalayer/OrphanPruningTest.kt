/*
 * Checks that post-processing a catalog deletes a structure no furniture uses. It inserts two
 * structure rows and one furniture row pointing at the first, runs the post-processor, and reads
 * back which of the two ids remain. The rows go into the shared cache database, so the finally
 * block deletes all three whatever the outcome.
 */
package app.datalayer

import app.database.CatalogsInCache
import app.database.sql.DBResult
import app.database.sql.SQLBuilder
import app.database.sql.TypedValues
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The post-processing of a catalog downloaded from cached JSON dumps deletes the rows that nothing
 * downloaded uses: here a structure that no furniture stands on.
 */
@RunWith(RobolectricTestRunner::class)
class OrphanPruningTest {

    @Test
    fun cachedJsonPostProcessingDeletesStructuresThatNoFurnitureUses() {
        CatalogsInCache.attachDataLayer()
        val cacheManager = DataLayer.instance.cacheManager()
        val database = cacheManager.database()
        cacheManager.executeInTransaction {
            // Structure 901 is kept by furniture 9001's structure_id below. Structure 902 has no
            // furniture referring to it, so it is the one expected to go.
            database.insert("structures", TypedValues().apply { putLong("_id", 901); putString("name", "used") })
            database.insert("structures", TypedValues().apply { putLong("_id", 902); putString("name", "orphan") })
            database.insert("furnitures", TypedValues().apply { putLong("_id", 9001); putLong("structure_id", 901) })
        }
        try {
            // blockingAwait holds the test until the post-processing completes, so the query below
            // reads the pruned table.
            DataPostProcessor(DataLayer.instance).postProcessDatabase(true, false).blockingAwait()

            val left = ArrayList<Long>()
            database.query("SELECT _id FROM structures WHERE _id IN (901, 902)", DBResult.DataType.LONG).use {
                while (it.moveToNext()) left.add(it.asLongOrZero(0))
            }
            // Had the orphan survived, the list would read [901, 902].
            assertEquals(listOf(901L), left)
        } finally {
            cacheManager.executeInTransaction {
                database.delete("furnitures", SQLBuilder.equalsLong("furnitures", "_id", 9001))
                database.delete("structures", SQLBuilder.equalsLong("structures", "_id", 901))
                database.delete("structures", SQLBuilder.equalsLong("structures", "_id", 902))
            }
        }
    }
}
