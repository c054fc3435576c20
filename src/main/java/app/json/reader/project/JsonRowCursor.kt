package app.json.reader.project

import app.datalayer.DataResult

/**
 * Basic implementation of DataResult for json based providers.
 */
abstract class JsonRowCursor
/**
 * The default constructor, will fill the row data
 */
: DataResult() {

    private val rows = ArrayList<Map<Int, Any?>>()
    private var position = -1

    // readRows is called from the base class init, before any subclass properties are initialized,
    // so implementations must rely only on values captured from outside.
    init {
        readRows(rows)
    }

    /**
     * Parse json and build rows for this cursor.
     * The rows list is already created and empty, so just need to add elements
     *
     * @param rows The list to populate
     */
    abstract fun readRows(rows: MutableList<Map<Int, Any?>>)

    /**
     * Bind one row to the given cursor
     *
     * @param cursor The cursor to fill
     * @param row The row
     */
    abstract fun bindRow(cursor: JsonRowCursor, row: Map<Int, Any?>)

    override fun dataSize(): Int {
        return rows.firstOrNull()?.size ?: 0
    }

    override fun moveToNextInternal(): Boolean {
        // Position starts at -1 so the first call lands on row 0. Once this returns false,
        // fillData must not be called.
        position++
        return position < rows.size
    }

    override fun fillData() {
        bindRow(this, rows[position])
    }

    fun putString(key: Int, value: Any?) {
        // A value of the wrong type throws ClassCastException; null is stored as null.
        data[key] = value as String?
    }

    fun putLong(key: Int, value: Any?) {
        data[key] = value as Long?
    }

    fun putFloat(key: Int, value: Any?) {
        data[key] = value as Float?
    }

    // After close the cursor stays empty; rows are not read again.
    override fun close() {
        rows.clear()
        position = -1
    }
}
