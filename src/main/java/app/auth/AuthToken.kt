/*
 * Holds an OAuth2 token pair with an absolute expiry time and trades the refresh token for a new
 * pair. refresh posts a refresh_token grant to the site's /oauth/token endpoint. If OAuthRequests
 * says the first response needs Basic auth, it retries once with that header. It then builds a
 * fresh AuthToken from the parsed body.
 */
package app.auth

import okhttp3.FormBody
import okhttp3.Request
import sdk.http.HttpClientHolder

/**
 * expiresIn is in seconds, so 3600 gives an expiresAt of the current time plus 3,600,000 ms.
 */
class AuthToken(expiresIn: Long, val refreshToken: String, val accessToken: String) {
    /**
     * Unixtime in milliseconds
     */
    val expiresAt: Long = System.currentTimeMillis() + (expiresIn * 1000)

    fun refresh(client: OAuth2Client): AuthToken {
        val authPassword = client.password
        val authUsername = client.username
        val clientId = client.clientId
        val clientSecret = client.clientSecret
        val site = client.site

        val basicRequest = FormBody.Builder()
                .addEncoded("grant_type", "refresh_token")
                .add("refresh_token", this.refreshToken)
        if (OAuthRequests.isPresent(clientId))
            basicRequest.add("client_id", clientId)
        if (OAuthRequests.isPresent(clientSecret))
            basicRequest.add("client_secret", clientSecret)

        val request = Request.Builder()
                .url("$site/oauth/token")
                .post(basicRequest.build())
                .build()

        var response = HttpClientHolder.client().newCall(request).execute()
        try {
            if (OAuthRequests.requiresBasicAuth(response)) {
                // basicRequest is built again so the retry sends the same grant fields as the
                // first request.
                response = HttpClientHolder.client()
                        .newCall(Request.Builder()
                                .url("$site/oauth/token")
                                .post(basicRequest.build()).addHeader("Authorization", OAuthRequests.basicAuth(clientId, clientSecret))
                                .build()
                        )
                        .execute()
                OAuthRequests.checkResponse(response, authUsername)
            }
            val body = OAuthRequests.parseBody(response)

            // A missing or non-Int expires_in throws here instead of returning a token.
            return AuthToken(expiresIn = (body["expires_in"] as Int?)!!.toLong(), refreshToken = body["refresh_token"] as String, accessToken = body["access_token"] as String)
        } finally {
            // This runs on both the return and any exception, so the body of the last assigned
            // response is always closed.
            response.body()?.close()
        }
    }
}
