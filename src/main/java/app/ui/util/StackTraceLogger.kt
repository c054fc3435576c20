/*
 * Throwable consumer that prints the stack trace to standard error.
 */
package app.ui.util

public object StackTraceLogger : (Throwable) -> Unit {

    override fun invoke(t: Throwable) {
        t.printStackTrace()
    }
}
