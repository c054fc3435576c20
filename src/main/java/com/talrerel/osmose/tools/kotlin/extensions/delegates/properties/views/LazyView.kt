package com.talrerel.osmose.tools.kotlin.extensions.delegates.properties.views

/**
 * A view looked up on first read. Views are only touched on the main thread, so the lookup takes
 * no lock.
 */
fun <T> lazyView(initializer: () -> T): Lazy<T> = lazy(LazyThreadSafetyMode.NONE, initializer)
