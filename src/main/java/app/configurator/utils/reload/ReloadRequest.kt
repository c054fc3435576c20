/*
 * Functional interface, so a lambda returning the cancelled state can serve as a ReloadRequest.
 */
package app.configurator.utils.reload

/**
 * Asked while a part's files are downloading: true once the load that started the download was
 * cancelled, so the download stops.
 */
fun interface ReloadRequest {
    fun isCancelled(): Boolean
}
