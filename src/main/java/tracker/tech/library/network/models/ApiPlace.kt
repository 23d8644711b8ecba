/*
 * Gson model of a saved place, where every field except id is nullable.
 */
package tracker.tech.library.network.models

import com.google.gson.annotations.SerializedName

/**
 * If user, lat or lng is missing, asPlace returns null; a missing radius becomes 80.0.
 */
data class ApiPlace(
    val id: Long,
    val user: Long?,
    val name: String?,
    val icon: Int?,
    val type: String?,
    @SerializedName("location_name")
    val locationName: String?,
    val lat: Double?,
    val lng: Double?,
    val radius: Double?
)
