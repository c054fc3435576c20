/*
 * Reads one long column from a DataResult row, chosen by the private selector value: columnTwelve
 * reads column 12 and columnEleven reads column 11.
 */
package app.datalayer.cached

import app.datalayer.DataResult
import app.function.Function2

class LongColumnMapper private constructor(private val value: Int) : Function2<DataResult, Long> {
    override fun apply(r: DataResult): Long = when (value) {
        0 -> r.getLong(12)
        1 -> r.getLong(11)
        else -> throw NullPointerException()
    }

    companion object {
        val columnTwelve: LongColumnMapper = LongColumnMapper(0)
        val columnEleven: LongColumnMapper = LongColumnMapper(1)
    }
}
