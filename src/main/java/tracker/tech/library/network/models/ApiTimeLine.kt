/*
 * Holds one timeline entry read from JSON and converts it into a ResponceListLocations record. The
 * conversion takes the start time from createdAt, adds duration seconds to get the end time, and
 * maps the type to a motion code. It also copies the place name and incident metrics.
 */
package tracker.tech.library.network.models

import com.google.gson.annotations.SerializedName
import java.util.Date
import app.core.TimeUtil

data class ApiTimeLine(
    val id: Int,
    val user: Int,

    val type: String,
    val distance: String?,
    val duration: String?,

    @SerializedName("image_url")
    val imageUrl: String?,

    @SerializedName("created_at")
    val createdAt: String?,

    @SerializedName("updated_at")
    val updatedAt: String?,

    val locations: List<ApiLocation>,
    val place: ApiPlace?,

    @SerializedName("prev_created_at")
    val prevCreatedAt: String?,

    @SerializedName(value = "incident")
    val incidentData: ApiIncidentData?
)



fun ApiTimeLine.asResponseListLocations(): ResponceListLocations {
    return ResponceListLocations(
        this.type,
        this.distance?.toDouble() ?: 0.0,
        this.getMotionType(),
        this.getStartTime(),
        this.getEndTime(),
        this.place?.name,
        this.locations,
        this.incidentData?.topSpeed,
        this.incidentData?.trafficJam,
        this.incidentData?.incidentBraking,
        this.incidentData?.incidentBoost,
        this.incidentData?.overSpeed
    )
}


fun ApiTimeLine.getCreatedAtTime(): Date {
    return TimeUtil.parseDate(this.createdAt)
}

fun ApiTimeLine.getStartTime(): Date {
    return this.getCreatedAtTime()
}

fun ApiTimeLine.getEndTime(): Date? {
    // A null duration gives a null end time. Otherwise the text is parsed as a Long and narrowed
    // to Int, so non-numeric text throws.
    val duration = this.duration?.toLong()
    // createdAt is parsed even when duration is null.
    val createdAtTime = this.getCreatedAtTime()
    return duration?.let { TimeUtil.addSeconds(createdAtTime, it.toInt()) }
}


// Maps the API motion type name to its activity code; unknown types count as standing
fun ApiTimeLine.getMotionType(): Int {
    return when (this.type) {
        "ride" -> 8
        "run" -> 4
        "walk" -> 2
        "stand" -> 1
        "train" -> 32
        "plane" -> 64
        else -> 1
    }
}
