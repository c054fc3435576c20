/*
 * Helpers for the token exchange: value checks, basic-auth credentials, status checks and parsing
 * of the answer. parseBody calls checkResponse first, so a refused or failed answer throws before
 * the body is read.
 */
package app.auth

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import errors.ErrorCodeException
import errors.LoginException
import okhttp3.Credentials
import okhttp3.Response

/**
 * The pieces of the OAuth2 token requests: form values, basic authentication and the answers.
 */
object OAuthRequests {

    fun isPresent(value: String?): Boolean = !value.isNullOrBlank()

    /**
     * The server asks for the client credentials in a basic authentication header.
     */
    fun requiresBasicAuth(response: Response): Boolean = response.code() == 401

    /**
     * Missing credentials become empty strings, so the header is always built, even when both are
     * null.
     */
    fun basicAuth(clientId: String?, clientSecret: String?): String = Credentials.basic(clientId ?: "", clientSecret ?: "")

    /**
     * A refused token request: the login of [username] is no longer accepted.
     */
    fun checkResponse(response: Response, username: String?) {
        // Both statuses are treated as a refused login, and checked before the general success
        // test, so they never surface as ErrorCodeException.
        if (response.code() == 400 || response.code() == 401) {
            throw LoginException("Token refused for ${username ?: "client"}")
        }
        if (!response.isSuccessful) {
            throw ErrorCodeException(response.code(), response.message())
        }
    }

    /**
     * The json object of a successful answer.
     */
    fun parseBody(response: Response): Map<String, Any?> {
        checkResponse(response, null)
        // The body can be read only once; a missing body throws with the status code.
        val body = response.body()?.string() ?: throw ErrorCodeException(response.code(), "Empty token response")
        val values: Map<String, Any?> = Gson().fromJson(body, object : TypeToken<Map<String, Any?>>() {}.type)
        // Gson reads every json number as a double; the expiry is a whole number of seconds.
        return values.mapValues { (_, value) -> if (value is Double && value % 1.0 == 0.0) value.toInt() else value }
    }
}
