package app.util

import com.talrerel.osmose.tools.kotlin.extensions.delegates.properties.views.lazyView

/**
 * A lazy value for objects used on the main thread only, so its first read is not synchronized.
 */
fun <T> lazyAndroid(initializer: () -> T): Lazy<T> = lazyView(initializer)
