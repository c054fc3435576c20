/*
 * An answer with no "sessionID" entry fails the stream with IllegalStateException, so no project
 * is sent without a session.
 */
package api.connexion

import io.reactivex.functions.Function

/**
 * Reads the session token out of the connector's answer to the authentication; the project is
 * then sent under this session.
 */
object SpiUrlMapper : Function<Map<String, Any>, String> {
    private const val SESSION_KEY = "sessionID"

    override fun apply(authentication: Map<String, Any>): String =
        authentication[SESSION_KEY]?.toString()
            ?: throw IllegalStateException("The connector opened no session")
}
