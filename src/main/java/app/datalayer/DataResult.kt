/*
 * Holds the current row of a row-based query in one array, data, and offers typed getters over its
 * slots. A subclass gives the column count through dataSize, moves its cursor in
 * moveToNextInternal and writes the row through fillData. Callers only call moveToNext, which runs
 * those two steps in order. The array is created once, on first access, so dataSize must already
 * return the right count by then, and every later row reuses that same array.
 */
package app.datalayer

import com.google.common.base.Optional
import java.io.Closeable
import java.io.File
import java.math.BigDecimal

/**
 * Wrapper for a row-based query result.
 * Always call moveToNext to get the value of the next row or false if empty.
 *
 * <pre>`while( resultSet.moveToNext() ) {
 * long someId = resultSet.asLongOrZero( 0 );
 * ...
 * }`</pre>
 *
 */
abstract class DataResult : Closeable {
  val data: Array<Any?> by lazy { arrayOfNulls<Any>(dataSize()) }

  abstract fun dataSize(): Int

  /**
   * The as... getters cast the slot to the exact boxed type, so a slot that holds an Integer makes
   * this throw ClassCastException. A null slot yields the stated default.
   */
  fun asLongOrZero(index: Int): Long {
    return data[index] as Long? ?: 0L
  }

  fun asOptLong(index: Int): Optional<Long> {
    return Optional.fromNullable(data[index] as Long?)
  }

  fun asLongOrNull(index: Int): Long? {
    return data[index] as Long?
  }

  fun asIntOrZero(index: Int): Int {
    return data[index] as Int? ?: 0
  }

  fun asOptString(index: Int): Optional<String> {
    return Optional.fromNullable(data[index] as String?)
  }

  fun asBigDecimalOrNull(index: Int): BigDecimal? {
    return data[index] as BigDecimal?
  }

  /**
   * compareTo ignores scale, so a stored 0.00 also returns null, where equals would have kept it.
   * A null slot stays null.
   */
  fun asBigDecimalNoZero(index: Int): BigDecimal? {
    val bigDecimal: BigDecimal? = data[index] as BigDecimal?
    return if (bigDecimal?.compareTo(BigDecimal.ZERO) == 0) null else bigDecimal
  }

  fun asOptBigDecimal(index: Int): Optional<BigDecimal> {
    return Optional.fromNullable(asBigDecimalOrNull(index))
  }

  fun asOptBigDecimalNoZero(index: Int): Optional<BigDecimal> {
    return Optional.fromNullable(asBigDecimalNoZero(index))
  }

  fun asBigDecimalOrZero(index: Int): BigDecimal {
    return data[index] as BigDecimal? ?: BigDecimal.ZERO
  }

  /**
   * Null and zero both fall back: with defaultValue 5, a stored 0 returns 5 and a stored 12
   * returns 12.
   */
  fun asLongOrDefaultNoZero(index: Int, defaultValue: Long): Long {
    val value = asLongOrZero(index)
    return if (value != 0L) value else defaultValue
  }

  /**
   * fillData runs only after moveToNextInternal reports a row, so once this returns false the
   * array keeps whatever the last fill left in it.
   */
  fun moveToNext(): Boolean {
    if (moveToNextInternal()) {
      fillData()
      return true
    }
    return false
  }

  abstract fun moveToNextInternal(): Boolean

  abstract fun fillData()

  fun asStringOrEmpty(index: Int): String {
    return data[index] as String? ?: ""
  }

  fun asStringOrNull(index: Int): String? {
    return data[index] as String?
  }

  fun asFloatOrZero(index: Int): Float {
    return data[index] as Float? ?: 0f
  }

  fun asFloatOrNull(index: Int): Float? {
    return data[index] as Float?
  }

  fun asFloatOrNullNoZero(index: Int): Float? {
    val floatValue: Float? = data[index] as Float?
    return if (floatValue == 0f) null else floatValue
  }

  fun asBoolOrFalse(index: Int): Boolean {
    return data[index] as Boolean? ?: false
  }

  fun asDoubleOrNull(index: Int): Double? {
    return data[index] as Double?
  }

  fun asOptFile(index: Int): Optional<File> {
    return Optional.fromNullable(data[index] as File?)
  }

  // The same getters under the names the row readers call them by.
  fun getLong(index: Int): Long = (data[index] as Number?)?.toLong() ?: 0L

  /**
   * Unlike the as... getters, the get... numeric getters accept any Number and convert it. An
   * Integer 7 gives 7L and a Double 2.9 gives 2 after truncation. Null gives null here and zero in
   * the non-null variants.
   */
  fun getLongOrNull(index: Int): Long? = (data[index] as Number?)?.toLong()

  fun getOptionalLong(index: Int): Optional<Long> = Optional.fromNullable(getLongOrNull(index))

  fun getInt(index: Int): Int = (data[index] as Number?)?.toInt() ?: 0

  fun getFloat(index: Int): Float = (data[index] as Number?)?.toFloat() ?: 0f

  fun getFloatOrNull(index: Int): Float? = (data[index] as Number?)?.toFloat()

  fun getDouble(index: Int): Double = (data[index] as Number?)?.toDouble() ?: 0.0

  fun getNullableDouble(index: Int): Double? = (data[index] as Number?)?.toDouble()

  fun getBoolean(index: Int): Boolean = asBoolOrFalse(index)

  fun getString(index: Int): String = asStringOrEmpty(index)

  fun getStringOrNull(index: Int): String? = asStringOrNull(index)

  fun getNullableString(index: Int): String? = asStringOrNull(index)

  fun getOptionalString(index: Int): Optional<String> = asOptString(index)

  /**
   * The values of the current row, one slot per column.
   */
  fun getRow(): Array<Any?> = data
}
