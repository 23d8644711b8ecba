package tracker.tech.library.network.models

import com.google.gson.annotations.SerializedName

/**
 * A named place of a user, as listed under "Places" of a LastLocation.
 */
data class UserPlace(
    @SerializedName("Name") val name: String?,
    @SerializedName("Latitude") val latitude: Double,
    @SerializedName("Longitude") val longitude: Double
)

/**
 * The places of a user as the API lists them (see ApiPlace), less those without coordinates.
 */
fun List<ApiPlace>.asUserPlaces(): List<UserPlace> =
    mapNotNull { p -> if (p.lat != null && p.lng != null) UserPlace(p.name, p.lat, p.lng) else null }
