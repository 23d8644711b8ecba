/*
 * Request body for a named place given by centre coordinates and radius.
 */
package tracker.tech.library.network.models

data class RequestAddPlace(
    val name: String,
    val lat: Double,
    val lng: Double,
    val radius: Double
)
