package auth

/**
 * Gives the access token that authenticates requests to the app's API server, or null before the
 * device has one.
 */
interface AccessTokenProvider {
    fun getAccessToken(): String?
}
