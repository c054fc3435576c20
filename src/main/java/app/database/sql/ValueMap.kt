package app.database.sql

import java.io.Serializable
import java.math.BigDecimal

/**
 * This class is used as a value-wrapping map allowing type-safe get.
 *
 * [normalized] is to be set when the values contain numbers or booleans (also inside lists and maps),
 * which are then converted to [BigDecimal].
 */
class ValueMap(values: Map<String, Any?>, normalized: Boolean) : Serializable {
    internal val values: MutableMap<String, Any?>

    init {
        // The given map is used as is and, when normalized, rewritten in place, so the caller's
        // map changes too and must be mutable.
        this.values = values as MutableMap<String, Any?>
        if (normalized) {
            normalizeValue(this.values)
        }
    }

    /**
     * @param id identifier of the requested value
     * @param default value returned if [id] is not found, or cannot be converted to a boolean value
     * @return associated value as a boolean
     */
    fun getBooleanOr(id: String, default: Boolean): Boolean {
        val value = getBigDecimal(id)
        // Any non-zero number reads as true; BigDecimal.toInt truncates, so 0.5 reads as false.
        return value?.let { it.toInt() != 0 } ?: default
    }

    /**
     * @param id identifier of the requested value
     * @return associated value as a boolean
     */
    fun getBoolean(id: String): Boolean {
        return getBooleanOr(id, false)
    }

    /**
     * @param id identifier of the requested value
     * @return associated value as a double (if found)
     */
    fun getDoubleOrNull(id: String): Double? {
        return getBigDecimal(id)?.toDouble()
    }

    /**
     * @param id   identifier of the requested value
     * @return associated value as a double (default zero)
     */
    @Suppress("MemberVisibilityCanBePrivate")
    fun getDoubleOrZero(id: String): Double {
        return getDoubleOr(id, BigDecimal.ZERO)
    }

    /**
     * @param id   identifier of the requested value
     * @return associated value as a float (if found)
     */
    fun getFloatOrNull(id: String): Float? {
        return getBigDecimal(id)?.toFloat()
    }

    /**
     * @param id identifier of the requested long
     * @return associated value as a long (if found)
     */
    fun getLongOrNull(id: String): Long? {
        return getBigDecimal(id)?.toLong()
    }

    /**
     * @param id identifier of the requested long
     * @return associated value as a long (default zero)
     */
    fun getLongOrZero(id: String): Long {
        return getLongOr(id, 0)
    }

    /**
     * @param id identifier of the requested value
     * @return associated map (empty if not found)
     */
    fun <T> getMap(id: String): Map<String, T> {
        return values[id] as Map<String, T>? ?: HashMap()
    }

    /**
     * @param id identifier of the requested list of maps
     * @param T type of the map values
     * @return associated list of maps (empty if not found)
     */
    fun <T> getMapList(id: String): List<Map<String, T>> {
        return (values[id] as List<Map<String, T>>?) ?: listOf()
    }

    /**
     * @param id identifier of the requested numbers list
     * @return a list of [BigDecimal] (empty if not found)
     */
    fun getBigDecimalList(id: String): List<BigDecimal> {
        return (values[id] as List<BigDecimal>?) ?: listOf()
    }

    /**
     * @param id identifier of the wanted string
     * @return [String] contained in this storage, null if not found
     */
    fun getRawString(id: String): String? {
        // Non-string values are turned into text through toString, so a normalized number comes
        // back in BigDecimal form.
        return values[id]?.let { it as? String ?: it.toString() }
    }

    /**
     * @param id identifier of the wanted string list
     * @return list of strings contained in this storage, empty if not found
     */
    fun getStringList(id: String): List<String> {
        return (values[id] as List<String>?) ?: listOf()
    }

    /**
     * @param id identifier of the wanted string
     * @return [String] contained in this storage, empty if not found
     */
    fun getString(id: String): String {
        return getStringOr(id, "")
    }

    /**
     * @param id identifier of the wanted string
     * @return Non-null, non-blank [String] contained in this storage, `null` if not found
     */
    fun getNonBlankString(id: String): String? {
        val raw = getRawString(id)
        // Blank strings count as absent, like a missing key.
        return if (raw?.isBlank() == true) null else raw
    }

    fun getStringOrNull(id: String): String? = getRawString(id)

    internal fun containsKey(key: String): Boolean {
        return values.containsKey(key)
    }

    /**
     * @param id identifier of the requested value
     * @param defaultValue value returned in case of not found
     * @return associated value as a double, [defaultValue] if not found
     */
    @Suppress("MemberVisibilityCanBePrivate")
    fun getDoubleOr(id: String, defaultValue: BigDecimal): Double {
        return (getBigDecimal(id) ?: defaultValue).toDouble()
    }

    /**
     * @param id identifier of the requested long
     * @param default long returned in case of not found
     * @return associated value as a long, [default] if not found
     */
    fun getLongOr(id: String, default: Long): Long {
        return getBigDecimal(id)?.toLong() ?: default
    }

    /**
     * @param id identifier of the wanted string
     * @param defaultValue string returned in case of not found
     * @return [String] contained in this storage, [defaultValue] if not found
     */
    @Suppress("MemberVisibilityCanBePrivate")
    fun getStringOr(id: String, defaultValue: String): String {
        // A blank stored string yields defaultValue, so getString returns "" both for missing and
        // blank entries.
        return getRawString(id)?.let { if (it.isBlank()) defaultValue else it } ?: defaultValue
    }

    /**
     * @param id identifier of the requested value
     * @return associated value as a big-decimal.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    fun getBigDecimal(id: String): BigDecimal? {
        // Text values are parsed into a number and passed through a double, so they can lose
        // precision; values that are neither text nor BigDecimal make the cast fail.
        return values[id].let { raw ->
            if (raw is CharSequence) {
                raw.toString().toDoubleOrNull()?.let(::BigDecimal)
            } else {
                raw
            }
        } as BigDecimal?
    }

    /**
     * Transforms any value from the [values] map into [BigDecimal], [String], lists or maps.
     *
     * @param toConvert value to normalize
     * @return normalized value
     */
    private fun normalizeValue(toConvert: Any?): Any? {
        val out: Any?
        when {
            toConvert == null ||
                    toConvert is CharSequence ->
                out = toConvert
            toConvert is Number ->
                // Read from the number's text, without trailing zeros: 5.0 gives 5 and 0.1 gives 0.1.
                out = BigDecimal(toConvert.toString()).stripTrailingZeros().let { if (it.scale() < 0) it.setScale(0) else it }
            toConvert is Boolean ->
                out = BigDecimal(if (toConvert) 1 else 0)
            toConvert is List<*> -> {
                // Lists are copied into a new list; maps below are changed in place, so the stored
                // values are altered.
                val list = mutableListOf<Any?>()
                toConvert.forEach { item -> list += (normalizeValue(item)) }
                out = list
            }
            toConvert is Map<*, *> -> {
                val children = toConvert as MutableMap<Any, Any?>
                children.entries.forEach { entry -> entry.setValue(normalizeValue(entry.value)) }
                out = children
            }
            else ->
                throw IllegalArgumentException("Unknown toConvert type : " + toConvert.javaClass.simpleName)
        }
        return out
    }
}
