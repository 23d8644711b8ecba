/*
 * Pairs a JSON value with the ids of its related locations.
 */
package tracker.tech.library.network.models

import com.google.gson.annotations.SerializedName

data class Incident(
    @SerializedName(value = "locations")
    val locationIds: List<Long>,
    @SerializedName(value = "value")
    val value: Double
)
