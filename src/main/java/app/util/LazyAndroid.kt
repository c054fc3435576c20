package app.util

/**
 * A lazy value for objects used on the main thread only, so its first read is not synchronized.
 */
fun <T> lazyAndroid(initializer: () -> T): Lazy<T> = lazy(LazyThreadSafetyMode.NONE, initializer)
