/*
 * Error handler for where Rx takes an error Consumer: it hands each failure to the
 * ConfigurationLoader it holds.
 */
package app.ui.util

import io.reactivex.functions.Consumer

public class ConfigurationLoadErrorConsumer constructor(public val owner: ConfigurationLoader) : Consumer<Throwable> {

    override fun accept(error: Throwable) {
        // Sends the error back to the owner's onLoaded handler.
        this.owner.onLoaded(error)
    }
}
