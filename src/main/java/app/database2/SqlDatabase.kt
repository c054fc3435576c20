/*
 * Adapts Android's SQLiteOpenHelper to the app's DatabaseDriver. The constructor registers itself
 * on the callbacks' TransactionalDatabase and then opens the writable database. That open
 * synchronously fires onCreate, onUpgrade and onOpen before mDatabase is assigned. Every statement
 * goes through dbInternal, which returns the database handed to the running callback and otherwise
 * the stored handle. Typed values are copied into ContentValues for inserts and updates, and
 * queries return cursor-backed DBResults.
 */
package app.database2

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.database.DatabaseCallbacks
import app.database.DatabaseDriver
import app.database.TransactionalDatabase
import app.database.sql.TableRows
import app.database.sql.DBResult
import app.database.sql.TypedValues
import java.math.BigDecimal

open class SqlDatabase(
    internal val pContext: Context,
    private val baseDatabase: DatabaseCallbacks,
    databaseName: String,
    databaseVersion: Int,
    private val useConstraints: Boolean,
) : SQLiteOpenHelper(pContext, databaseName, null, databaseVersion), DatabaseDriver {

    /**
     * Assigned only at the end of init, so it is unset while the open callbacks run.
     */
    private val mDatabase: SQLiteDatabase

    /**
     * Non-null only while onCreate, onOpen or onUpgrade is running.
     */
    internal var temporaryDatabase: SQLiteDatabase? = null

    /**
     * Maps are copied in the order boolean, double, integer, float, long, string, and put replaces
     * an existing key. A key present in both the integer and string maps therefore ends up with
     * the string value.
     */
    fun transferInContentValue(
        insertValues: TypedValues,
        values: ContentValues,
    ) {
        for ((key, data) in insertValues.booleanValues)
            values.put(key, data)
        for ((key, data) in insertValues.doubleValues)
            values.put(key, data)
        for ((key, data) in insertValues.integerValues)
            values.put(key, data)
        for ((key, data) in insertValues.floatValues)
            values.put(key, data)
        for ((key, data) in insertValues.longValues)
            values.put(key, data)
        for ((key, data) in insertValues.stringValues)
            values.put(key, data)
    }

    override fun execSQL(sqlStatement: String) {
        dbInternal().execSQL(sqlStatement)
    }

    // While a helper callback runs, statements go to the database it was handed.
    fun dbInternal(): SQLiteDatabase {
        return when (val temporary = temporaryDatabase) {
            null -> mDatabase
            else -> temporary
        }
    }

    /**
     * Schema creation is left to the callbacks, which issue their SQL through execSQL and so reach
     * this db.
     */
    override fun onCreate(db: SQLiteDatabase) {
        temporaryDatabase = db
        baseDatabase.onCreate()
        temporaryDatabase = null
    }

    override fun onOpen(db: SQLiteDatabase) {
        temporaryDatabase = db
        super.onOpen(db)
        // Foreign-key and recursive-trigger enforcement is turned on only for writable
        // connections, and only when useConstraints is set.
        if (!db.isReadOnly && useConstraints) {
            db.execSQL("PRAGMA foreign_keys=ON")
            db.execSQL("PRAGMA recursive_triggers=ON")
        }
        temporaryDatabase = null
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        temporaryDatabase = db
        // An upgrade is a full re-run of onCreate when the callbacks ask for one; otherwise the
        // schema is left untouched.
        if (baseDatabase.needsUpgrade(oldVersion, newVersion)) {
            onCreate(db)
        }
        temporaryDatabase = null
    }

    override fun query(
        sqlQuery: String,
        vararg dataTypes: DBResult.DataType,
    ): DBResult {
        // The array is copied, so a caller changing its vararg array afterwards does not alter the
        // result's types.
        return CursorResult(dbInternal(), sqlQuery, dataTypes.copyOf())
    }

    override fun insert(toInsert: List<TableRows>): List<Long> {
        // Ids are returned in table order, then row order; the capacity of 2 is only an initial
        // size.
        val rowIds = ArrayList<Long>(2)
        for (insertList in toInsert) {
            for (row in insertList.contentValuesList) {
                val values = android.content.ContentValues()
                transferInContentValue(row, values)
                // insertOrThrow raises an exception on failure instead of returning -1, so a later
                // row is not attempted after a failed one.
                rowIds.add(dbInternal().insertOrThrow(insertList.tableName, null, values))
            }
        }
        return rowIds
    }

    override fun insert(tableName: String, toInsert: TypedValues): Long {
        val values = android.content.ContentValues()
        transferInContentValue(toInsert, values)
        return dbInternal().insertOrThrow(tableName, null, values)
    }

    /**
     * The same where clause is applied to every row, and the counts add up: two rows each matching
     * 3 records give 6.
     */
    override fun update(toUpdate: List<TableRows>, whereClause: String): Int {
        var count = 0
        for (insertList in toUpdate) {
            for (row in insertList.contentValuesList) {
                val values = android.content.ContentValues()
                transferInContentValue(row, values)
                count += dbInternal().update(insertList.tableName, values, whereClause, null)
            }
        }
        return count
    }

    override fun delete(tableName: String, whereClause: String?): Int {
        // A null where clause deletes all rows in the table.
        return dbInternal().delete(tableName, whereClause, null)
    }

    init {
        @Suppress("LeakingThis")
        (baseDatabase as TransactionalDatabase).database = this
        this.mDatabase = this.writableDatabase
    }

    interface CursorHolder {
        val cursor: Cursor
    }

    /**
     * The query runs when the object is built; close must be called to release the cursor.
     */
    class CursorResult(
        database: SQLiteDatabase,
        sql: String,
        dataTypes: Array<out DBResult.DataType>,
    ) : DBResult(dataTypes), CursorHolder {

        override val cursor: Cursor = database.rawQuery(sql, null)

        override fun close() {
            cursor.close()
        }

        override fun moveToNextInternal(): Boolean {
            return cursor.moveToNext()
        }

        /**
         * Every non-null numeric column is read as a double, so a stored 0.1 yields the exact
         * binary value of that double rather than 0.1.
         */
        override fun grabNumber(index: Int): BigDecimal? {
            return when {
                cursor.isNull(index) -> null
                else -> BigDecimal(cursor.getDouble(index))
            }
        }
    }
}
