/*
 * Fills a row's data array from a database cursor, converting column i by the DataType at index i.
 * Subclasses must also be a SqlDatabase.CursorHolder, because fillData() casts itself to one, and
 * must supply grabNumber() for numeric columns.
 */
package app.database.sql

import app.database2.SqlDatabase
import app.datalayer.DataResult
import java.io.File
import java.math.BigDecimal

abstract class DBResult(private val dataTypes: Array<out DataType>) : DataResult() {

    enum class DataType {
        BIG_DECIMAL,
        BOOLEAN,
        DOUBLE,
        FILE,
        FLOAT,
        INT,
        LONG,
        STRING
    }

    override fun dataSize(): Int {
        return dataTypes.size
    }

    override fun fillData() {
        for ((index, type) in dataTypes.withIndex()) {
            when (type) {
                DBResult.DataType.STRING ->
                    data[index] = (this as SqlDatabase.CursorHolder).cursor.getString(index)
                DBResult.DataType.FILE -> {
                    // A stored path becomes a File only if that file exists when it is read;
                    // otherwise, or for NULL, the value is null.
                    data[index] = ((this as SqlDatabase.CursorHolder).cursor.getString(index))?.let { File(it) }?.let {
                        if (it.exists()) it else null
                    }
                }
                DBResult.DataType.BOOLEAN ->
                    data[index] = (this as SqlDatabase.CursorHolder).cursor.let { if (it.isNull(index)) null else it.getLong(index) > 0 }
                DBResult.DataType.LONG ->
                    data[index] = (this as SqlDatabase.CursorHolder).cursor.let { if (it.isNull(index)) null else it.getLong(index) }
                // FLOAT, DOUBLE, INT and BIG_DECIMAL all convert from grabNumber(), so a null
                // there gives null.
                DBResult.DataType.FLOAT ->
                    data[index] = grabNumber(index)?.toFloat()
                DBResult.DataType.DOUBLE ->
                    data[index] = grabNumber(index)?.toDouble()
                DBResult.DataType.INT ->
                    data[index] = grabNumber(index)?.toInt()
                DBResult.DataType.BIG_DECIMAL ->
                    data[index] = grabNumber(index)
                else -> throw IllegalArgumentException("Unsupported data type : $type")
            }
        }
    }

    protected abstract fun grabNumber(index: Int): BigDecimal?
}
