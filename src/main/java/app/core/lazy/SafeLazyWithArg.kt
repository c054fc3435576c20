/*
 * Builds one value lazily from the first call's argument, with the same double-checked locking as
 * SafeLazy; the no-argument getters only read that value and throw until the first call has run.
 */
package app.core.lazy

/**
 * Holds one instance per process, built by [creator] from the argument of the first call that asks
 * for it; the arguments of later calls are not used.
 */
open class SafeLazyWithArg<T, A>(private val creator: (A) -> T) {
    @Volatile
    private var value: T? = null

    fun getInstance(arg: A): T {
        value?.let { return it }
        synchronized(this) {
            value?.let { return it }
            return creator(arg).also { value = it }
        }
    }

    /** Same as [getInstance]: builds the instance on the first call. */
    fun create(arg: A): T = getInstance(arg)

    /** The instance once built; throws before the first call that gives the argument. */
    fun getInstance(): T = value ?: throw IllegalStateException("Instance not created yet")

    /**
     * The JVM name keeps this property's getter from clashing with the no-argument getInstance().
     */
    @get:JvmName("instanceValue")
    val instance: T
        get() = getInstance()
}
