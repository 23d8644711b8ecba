/*
 * Maps a statistics JSON object onto private nullable fields, with @field: putting each
 * SerializedName key on the backing Java field where Gson reads it. Callers see only the computed
 * *Safe getters, which are evaluated again on every read.
 */
package tracker.tech.library.network.models

import com.google.gson.annotations.SerializedName

/**
 * Data class for statistics data
 * Any field can be null; the *Safe properties fall back to zero.
 *
 */
data class ResponseStatistics(
    @field:SerializedName("stay_at_place") private val stayAtPlace: Double?,
    @field:SerializedName("walk_dist") private val walkDist: Double?,
    @field:SerializedName("run_dist") private val runDist: Double?,
    @field:SerializedName("cycl_dist") private val cyclDist: Double?,
    @field:SerializedName("drive_dist") private val driveDist: Double?,
    @field:SerializedName("max_speed") private val maxSpeed: Double?,
    @field:SerializedName("drive_time") private val driveTime: Double?,
    @field:SerializedName("traffic_jam") private val trafficJam: Double?,
    @field:SerializedName("incident_braking")
    private val incidentBraking: Int?,
    @field:SerializedName("incident_boost") private val incidentBoost: Int?,
    @field:SerializedName("call_phone") private val callPhone: Int?,
    @field:SerializedName("time_together") private val timeTogether: Double?,
    @field:SerializedName("spend_at_home") private val spendAtHome: Double?,
    @field:SerializedName("spend_at_office") private val spendAtOffice: Double?,
) {
    /**
     * Example: a reply without "stay_at_place" leaves stayAtPlace null, so this reads 0.0, the
     * same value a real zero would give.
     */
    val stayAtPlaceSafe: Double
        get() = stayAtPlace ?: 0.0

    val walkDistSafe: Double
        get() = walkDist ?: 0.0

    val runDistSafe: Double
        get() = runDist ?: 0.0

    val cyclDistSafe: Double
        get() = cyclDist ?: 0.0

    val driveDistSafe: Double
        get() = driveDist ?: 0.0

    /**
     * A missing max_speed also yields 0.0, so callers cannot tell absent data from a reported
     * zero.
     */
    val maxSpeedSafe: Double
        get() = maxSpeed ?: 0.0

    val driveTimeSafe: Double
        get() = driveTime ?: 0.0

    val trafficJamSafe: Double
        get() = trafficJam ?: 0.0

    /**
     * The incident and call counts are Int, so their fallback is the integer 0 rather than 0.0.
     */
    val incidentBrakingSafe: Int
        get() = incidentBraking ?: 0

    val incidentBoostSafe: Int
        get() = incidentBoost ?: 0

    val callPhoneSafe: Int
        get() = callPhone ?: 0

    val timeTogetherSafe: Double
        get() = timeTogether ?: 0.0

    /**
     * Like every getter here, this returns a present value unchanged, with no rounding or unit
     * conversion.
     */
    val spendAtHomeSafe: Double
        get() = spendAtHome ?: 0.0

    val spendAtOfficeSafe: Double
        get() = spendAtOffice ?: 0.0
}
