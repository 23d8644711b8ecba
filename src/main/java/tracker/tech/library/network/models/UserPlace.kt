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
