/*
 * The client is built on the first client() call, under lazy's default synchronized mode. The same
 * client is returned every time after that.
 */
package sdk.http

import okhttp3.OkHttpClient

/**
 * Holds the one HTTP client that the app's direct requests share (connection pool and threads).
 */
object HttpClientHolder {
    private val client: OkHttpClient by lazy { OkHttpClient() }

    @JvmStatic
    fun client(): OkHttpClient = client
}
