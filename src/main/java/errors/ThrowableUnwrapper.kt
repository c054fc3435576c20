package errors

import java.util.concurrent.ExecutionException

/**
 * While the [Throwable] can be embedded inside another throwables, for our purpose we wanna unwrap
 * them and only have the primer Throwable.
 *
 * There are only a few Exceptions we are interested in unwrapping such as [ExecutionException]
 * an [RuntimeException].
 */
internal fun unwrap(errorParam: Throwable): Throwable {
    var e = errorParam
    var c: Class<out Throwable?> = e.javaClass
    // The loop compares exact classes, so subclasses of RuntimeException are returned as they are,
    // not unwrapped.
    while (c == RuntimeException::class.java || c == ExecutionException::class.java) {
        if (e.cause != null) {
            e = e.cause!!
            c = e.javaClass
        } else {
            // A bare wrapper with no cause is returned itself rather than lost.
            break
        }
    }
    return e
}
