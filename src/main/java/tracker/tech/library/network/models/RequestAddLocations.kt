/*
 * Request body wrapping a batch of location points for upload.
 */
package tracker.tech.library.network.models

data class RequestAddLocations(
    val locations: List<RequestLocation>
)
