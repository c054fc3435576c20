/*
 * Functional interface with one progress callback, so callers can pass a lambda.
 */
package app.api.plan

fun interface ProgressListener {
    fun onProgress(doneSize: Long, nextSize: Long, stepCount: Int)
}
