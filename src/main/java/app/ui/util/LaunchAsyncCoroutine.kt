package app.ui.util

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

/**
 * Runs a suspend [block] with [context], reporting thrown exceptions.
 *
 * @param onError callback to get thrown exceptions.
 */
private suspend fun CoroutineScope.launchAsync(
    context: CoroutineDispatcher,
    block: suspend CoroutineScope.() -> Unit,
    onError: ((Throwable) -> Unit)?,
) {
    try {
        // withContext rethrows whatever the block throws, including cancellation, so cancellation
        // also reaches onError or the wrapping exception.
        withContext(context, block)
    } catch (e: Throwable) {
        onError?.invoke(e)
        // Doomed to crash if no handler is provided.
        if (onError == null) {
            // Without a handler the failure is wrapped and rethrown, keeping the cause.
            throw IllegalStateException(
                "Exception occured without exception handling ! ",
                e,
            )
        }
    }
}
