/*
 * Collects one row's column values in a separate map per value type, keyed by column name, for
 * insert calls to read.
 */
package app.database.sql

class TypedValues {
    /**
     * A key put through two different types stays in both maps, while a second put of the same
     * type replaces the first. A null value is stored as an entry, not left out.
     */
    val booleanValues: MutableMap<String, Boolean?> = mutableMapOf()
    val doubleValues: MutableMap<String, Double?> = mutableMapOf()
    val integerValues: MutableMap<String, Int?> = mutableMapOf()
    val floatValues: MutableMap<String, Float?> = mutableMapOf()
    val longValues: MutableMap<String, Long?> = mutableMapOf()
    val stringValues: MutableMap<String, String?> = mutableMapOf()

    fun putBoolean(key: String, value: Boolean?) {
        booleanValues.put(key, value)
    }

    fun putDouble(key: String, value: Double?) {
        doubleValues.put(key, value)
    }

    fun putInteger(key: String, value: Int?) {
        integerValues.put(key, value)
    }

    fun putFloat(key: String, value: Float?) {
        floatValues.put(key, value)
    }

    fun putLong(key: String, value: Long?) {
        longValues.put(key, value)
    }

    fun putString(key: String, value: String?) {
        stringValues.put(key, value)
    }

    // The same puts, chosen by the value's type.
    fun put(key: String, value: Boolean?) = putBoolean(key, value)

    /**
     * A bare null literal matches every put overload and will not compile, so use a typed put such
     * as putLong to store a null.
     */
    fun put(key: String, value: Double?) = putDouble(key, value)

    fun put(key: String, value: Int?) = putInteger(key, value)

    fun put(key: String, value: Float?) = putFloat(key, value)

    fun put(key: String, value: Long?) = putLong(key, value)

    fun put(key: String, value: String?) = putString(key, value)
}
