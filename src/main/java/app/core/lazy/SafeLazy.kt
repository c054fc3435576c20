/*
 * Builds one value lazily by double-checked locking: the volatile read skips the lock once the
 * value is set, and the second check inside the lock stops a second build.
 */
package app.core.lazy

/**
 * Holds one instance per process, built by [creator] on the first call that asks for it.
 */
open class SafeLazy<T>(private val creator: () -> T) {
    @Volatile
    private var value: T? = null

    fun getInstance(): T {
        value?.let { return it }
        synchronized(this) {
            value?.let { return it }
            return creator().also { value = it }
        }
    }
}
