package app.ui.util

import h1.c.h0.f

public class ErrorConsumer3 constructor(public val owner: ConfigurationLoader) : f<Throwable> {

    override fun accept(error: Throwable) {
        // Sends the error back to the owner's onLoaded handler.
        this.owner.onLoaded(error)
    }
}
