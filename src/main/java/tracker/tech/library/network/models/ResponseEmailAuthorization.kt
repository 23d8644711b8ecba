package tracker.tech.library.network.models

/**
 * Reply of the dashboard login: the access token for later requests.
 */
data class ResponseEmailAuthorization(
    val token: String
)
