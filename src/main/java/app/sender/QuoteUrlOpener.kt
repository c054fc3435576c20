/*
 * Stores the URL from the SPI send as the manager's quoteId, then passes it on unchanged.
 */
package app.sender

import app.recap.process.CartProcessManager
import io.reactivex.functions.Function

class QuoteUrlOpener(private val quoteStore: CartProcessManager) : Function<String, String> {
    override fun apply(urlToOpen: String): String {
        quoteStore.quoteId = urlToOpen
        return urlToOpen
    }
}
