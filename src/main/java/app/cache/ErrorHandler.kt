/*
 * Turns a download error into a policy. [classify] first unwraps executor wrappers, then tests the
 * cause against a fixed order of rules where the first match wins. It returns the chosen policy
 * together with the unwrapped cause. The result depends only on the error, the caller's two
 * arguments and the interrupt state of the calling thread.
 */
package app.cache

import app.ui.util.DebugUtils
import errors.ErrorCodeException
import errors.StorageFullException
import java.io.IOException
import java.io.InterruptedIOException
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException

/**
 * Decides what the downloads do with an error: stop with it, drop it quietly (a cancelled run),
 * skip the file and go on, or try again.
 */
object ErrorHandler {

    enum class ErrorPolicy {
        /** The run fails with the error. */
        ERROR,

        /** The run was stopped on purpose: nothing is reported. */
        SILENCE,

        /** The file is marked as failed and the run goes on. */
        LOG_AND_CONTINUE,

        /** As [LOG_AND_CONTINUE], and the file goes in the debug report of the failed downloads. */
        DEBUG_LOG_AND_CONTINUE,

        /** The same work is tried again. */
        RETRY
    }

    /** The policy chosen ([first]) for the error to pass on ([second]). */
    class Decision(var first: ErrorPolicy, var second: Throwable)

    /** Tries of a download after the first one. */
    private const val MAX_RETRIES = 3

    /**
     * @param fileDownload whether the error comes from the download of a file, which can be
     * skipped when the server does not have it
     * @param retryCount the retries already made, or -1 when the work cannot be tried again
     */
    @JvmStatic
    fun classify(error: Throwable, fileDownload: Boolean, retryCount: Int): Decision {
        val cause = unwrap(error)
        val policy = when {
            // An InterruptedIOException counts as a stop only when the thread is interrupted.
            // Otherwise, being an IOException, it falls to the retry rule, so a plain socket
            // timeout is retried.
            cause is InterruptedException || cause is CancellationException ||
                (cause is InterruptedIOException && Thread.currentThread().isInterrupted) -> ErrorPolicy.SILENCE
            // This is checked before the retry rule, so running out of storage is never retried.
            cause is StorageFullException -> ErrorPolicy.ERROR
            // Only client errors of a file download are skipped. A 500, or a 404 outside a file
            // download, goes on to the later rules.
            fileDownload && cause is ErrorCodeException && cause.errorCode in 400..499 ->
                if (DebugUtils.isDebugDownloadEnabled) ErrorPolicy.DEBUG_LOG_AND_CONTINUE else ErrorPolicy.LOG_AND_CONTINUE
            // With MAX_RETRIES at 3, retryCount 0, 1 and 2 give RETRY, 3 gives ERROR, and -1 never
            // retries.
            cause is IOException && retryCount in 0 until MAX_RETRIES -> ErrorPolicy.RETRY
            else -> ErrorPolicy.ERROR
        }
        return Decision(policy, cause)
    }

    @JvmStatic
    fun handle(error: Throwable, fileDownload: Boolean, retryCount: Int): Decision =
        classify(error, fileDownload, retryCount)

    /** The error a wrapper of the executors stands for. */
    private fun unwrap(error: Throwable): Throwable {
        var current = error
        // A wrapper with no cause is kept as it is, and nested wrappers are all peeled:
        // ExecutionException(ExecutionException(IOException)) yields the IOException.
        while (current is ExecutionException && current.cause != null) {
            current = current.cause!!
        }
        return current
    }
}
