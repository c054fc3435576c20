package unnamed

import java.lang.reflect.Constructor

/**
 * Builds a new throwable from [e] through a reflected constructor.
 * [kind] selects the constructor shape: 0 = (message, cause), 1 = (cause),
 * 2 = (message) plus initCause, 3 = () plus initCause.
 * Returns null when the construction fails.
 */
class ThrowableFactory(private val kind: Int, private val constructor: Any) : Function1<Throwable, Throwable?> {
    override fun invoke(e: Throwable): Throwable? {
        // This cast sits outside runCatching, so a constructor that is not a Constructor throws
        // instead of returning null.
        val target = constructor as Constructor<*>
        val result = when (kind) {
            0 -> runCatching { target.newInstance(e.message, e) as Throwable }
            1 -> runCatching { target.newInstance(e) as Throwable }
            2 -> runCatching {
                val instance = target.newInstance(e.message) as Throwable
                // The cause is attached afterwards because this constructor shape takes no cause
                // argument.
                instance.also { it.initCause(e) }
            }
            3 -> runCatching {
                val instance = target.newInstance() as Throwable
                instance.also { it.initCause(e) }
            }
            else -> throw NullPointerException()
        }
        // Any failure inside the branch gives null, including a failed cast to Throwable or an
        // initCause rejection.
        return result.getOrNull()
    }
}
