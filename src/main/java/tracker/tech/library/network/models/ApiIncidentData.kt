/*
 * Gson model grouping five incident kinds, each read from its own snake_case JSON key.
 */
package tracker.tech.library.network.models

import com.google.gson.annotations.SerializedName

/**
 * Every kind is nullable, so an absent key leaves that entry null.
 */
data class ApiIncidentData(
    @SerializedName("top_speed")
    val topSpeed: Incident?,
    @SerializedName("traffic_jam")
    val trafficJam: Incident?,
    @SerializedName("incident_braking")
    val incidentBraking: Incident?,
    @SerializedName("incident_boost")
    val incidentBoost: Incident?,
    @SerializedName("over_speed")
    val overSpeed: Incident?
)
