/*
 * Forwards errors from a quote job to SenderQuote's error handling, together with the process
 * manager key.
 */
package app.sender

import app.sender.SenderControllerImpl.ProcessManagers
import io.reactivex.functions.Consumer

class QuoteErrorHandler(
    private val owner: SenderQuote,
    private val processManager: ProcessManagers
) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        SenderQuote.reportProcessingError(owner, processManager, throwable)
    }
}
