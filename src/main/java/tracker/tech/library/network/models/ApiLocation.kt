/*
 * Gson model of one stored location; latLng builds a map LatLng from lat and lng.
 */
package tracker.tech.library.network.models

import com.google.android.gms.maps.model.LatLng
import com.google.gson.annotations.SerializedName

data class ApiLocation(
    val id: Long,
    val lat: Double,
    val lng: Double,
    @SerializedName("location_name")
    val locationName: String?,
    @SerializedName("created_at")
    val createdAt: String
) {
    /**
     * The getter creates a new LatLng on every access.
     */
    val latLng: LatLng get() = LatLng(lat, lng)
}
