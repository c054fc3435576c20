/*
 * Map step for a quote response that stores the returned id on the cart process manager, rejects a
 * null id, logs a SEND_QUOTE event and passes the id on.
 */
package app.sender

import app.analytics.Analytics
import app.analytics.Analytics2
import app.recap.process.CartProcessManager
import io.reactivex.functions.Function

class QuoteIdHandler(private val quoteStore: CartProcessManager) : Function<String, String> {
    override fun apply(quoteId: String): String {
        quoteStore.quoteId = quoteId
        if (quoteId == null) {
            throw NullPointerException("The quote id was not correctly generated.")
        }
        Analytics.sendBasicEvent(Analytics2.EventActions.SEND_QUOTE)
        return quoteId
    }
}
