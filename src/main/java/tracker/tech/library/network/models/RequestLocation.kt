/*
 * Gson request body for one location point. Coordinates and the creation time are serialized under
 * the short JSON names. Both secondary constructors send the creation time through
 * TimeUtil.formatDate, so it always leaves in that one format.
 */
package tracker.tech.library.network.models

import android.location.Location
import com.google.gson.annotations.SerializedName
import app.core.TimeUtil
import java.util.Date

data class RequestLocation(
    @SerializedName("lat") val latitude: Double,
    @SerializedName("lng") val longitude: Double,
    @SerializedName("battery_percentage") val battery: Int,
    @SerializedName("radius") val radius: Double,
    @SerializedName("speed") val speed: Double,
    @SerializedName("motion_type") var motionType: String,
    @SerializedName("created_at") val createdAt: String
) {

    /**
     * Builds a point from an Android Location, using its accuracy as the radius and formatting its
     * fix time in milliseconds. The !! throws if formatDate returns null.
     */
    constructor(location: Location) : this(
        location.latitude,
        location.longitude,
        0,
        location.accuracy.toDouble(),
        location.speed.toDouble(),
        "0",
        TimeUtil.formatDate(Date(location.time))!!
    )

    // Re-formats the given creation time string into the request's date format
    constructor(
        latitude: Double,
        longitude: Double,
        battery: Int,
        createdAt: String?,
        radius: Double,
        speed: Double,
        motionType: String
    ) : this(
        latitude,
        longitude,
        battery,
        radius,
        speed,
        motionType,
        TimeUtil.formatDate(TimeUtil.parseDate(createdAt))!!
    )
}
