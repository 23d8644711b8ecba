/*
 * Holds a family member's profile read from JSON. It builds a LastLocation only when a last
 * location is present, joining its coordinates and timestamp with the member's id, name, avatar
 * and battery fraction. It then attaches the member's converted places.
 */
package tracker.tech.library.network.models

import com.google.gson.annotations.SerializedName

data class FamilyMemberUser(
    val id: Long,
    val name: String?,
    val phone: String?,
    @SerializedName(value = "avatar_image") val avatarImage: ApiImage?,

    @SerializedName(value = "date_joined") val dateJoined: String,
    @SerializedName(value = "last_location") val lastLocation: ApiLocation?,

    @SerializedName(value = "sound_mode") val soundMode: String?,
    @SerializedName(value = "battery_percentage") val batteryPercent: Int?,
    val places: List<ApiPlace>?,
)

fun FamilyMemberUser.asLastLocation(): LastLocation? {
    return this.lastLocation?.let {
        LastLocation(
            this.id.toString(),
            it.lat,
            it.lng,
            this.getBatteryPercentOrDefault(),
            this.name,
            this.avatarImage?.image,
            it.createdAt
        ).apply { places = this@asLastLocation.places?.asUserPlaces() }
    }
}

/**
 * Turns a 0–100 percentage into a fraction, so 75 gives 0.75; a missing value gives -1.0.
 */
fun FamilyMemberUser.getBatteryPercentOrDefault(): Double {
    return this.batteryPercent?.let { it.toDouble() / 100 } ?: -1.0
}
