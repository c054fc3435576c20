package app.auth

/**
 * The OAuth2 client of a server: its site and the credentials its tokens are asked with.
 */
class OAuth2Client(
    val site: String,
    val clientId: String?,
    val clientSecret: String?,
    val username: String?,
    val password: String?
)
