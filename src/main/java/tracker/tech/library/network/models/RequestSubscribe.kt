/*
 * Request body carrying a single code string for subscribing.
 */
package tracker.tech.library.network.models

data class RequestSubscribe (
    val code: String
)
