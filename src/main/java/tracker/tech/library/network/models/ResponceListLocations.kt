/*
 * Describes one segment of a location timeline (a stop, a trip or a status entry such as loading
 * or error) and turns its fields into display text. The time helpers print startTime or endTime
 * with a timestamp pattern and cut out the hour and minute. The duration helpers fall back to the
 * current time when the location list is empty. The distance, speed and duration strings add units
 * from Android string resources read through the passed Context. Most methods use locations!!, so
 * locations must be set before they are called.
 */
package tracker.tech.library.network.models

import android.content.Context
import com.google.android.gms.maps.model.LatLng
import family.tracker.my.R
import java.text.SimpleDateFormat
import java.util.Date

data class ResponceListLocations(
    val type: String,
    val distance: Double,
    val motionType: Int,
    val startTime: Date?,
    val endTime: Date?,
    var place: String?,
    var locations: List<ApiLocation>?,
    val topSpeed: Incident?,
    val trafficJam: Incident?,
    val incidentBraking: Incident?,
    val incidentBoost: Incident?,
    val overSpeed: Incident?
) {

    /**
     * Known segment type values that can be compared with the type field; they are var, so any
     * code can reassign them.
     */
    companion object {
        var SEGMENT_TYPE_STOP = "stop"
        var SEGMENT_TYPE_TRIP = "trip"
        var SEGMENT_TYPE_LOCATION_VOID = "location_void"
        var SEGMENT_TYPE_NO_INFORMATION = "no_information"
        var SEGMENT_TYPE_LOADING = "Loading Placeline..."
        var SEGMENT_TYPE_ERROR = "Error"
        var SEGMENT_TYPE_NO_ACTIVITY = "No Placeline Activity"

//        "stop" -- остановка
//        "trip" -- движение/проезд
    }

    fun formatTime(date: Date?): String {
        if (date == null) return ""
        // A new formatter is built on each call; the 'T' and 'Z' are literal characters in the
        // pattern.
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        return format.format(date)
    }

    fun getStringFromDate(date: Date?): String {
        return if (date == null) {
            ""
        } else {
            formatTime(date)
        }
    }

    fun getTimeinterval(): String {
        return if (locations!!.isNotEmpty()) {
            val start = getStringFromDate(startTime)
            val end = getStringFromDate(endTime)
            // Characters 11 to 15 of the formatted text are the HH:mm part, so a segment gives
            // text like "09:15-10:40".
            val startTime = start.substring(11, 16)
            val endTime = end.substring(11, 16)
            "${startTime}-${endTime}"
        } else {
            ""
        }
    }

    fun getTimeintervalStart(): String {
        return if (locations!!.isNotEmpty()) {
            val start = getStringFromDate(startTime)
            val startTime = start.substring(11, 16)
            startTime
        } else {
            ""
        }
    }

    fun getDistanceAndDuration(): String {
        return "  |  $distance"
    }

    /**
     * With no locations, this and getStartedLongAtString both return the current time, so the
     * duration comes out near zero.
     */
    fun getEndLongAtString(): Long {
        return if (locations!!.isNotEmpty()) {
            endTime!!.time
        } else {
            System.currentTimeMillis()
        }
    }

    /**
     * Takes the last element of locations, so the list must be non-empty.
     */
    fun getLastLatLng(): LatLng {
        return locations!![locations!!.size - 1].latLng
    }

    fun getLatLngList(): List<LatLng> {
        val list: ArrayList<LatLng> = ArrayList()
        locations!!.forEach {
            list.add(it.latLng)
        }
        return list
    }

    fun getLengthInKmString(context: Context): String {
        val value = distance
        // The switch to kilometres starts at 1100 m, so 1500 shows as 1.5 with the km text, while
        // 900 shows as 900 with the meter text.
        val valueUI: String = if (value >= 1100) {
            String.format(
                "%1\$.1f " + context.getString(R.string.distance_km_text),
                value / 1000
            )
        } else {
            value.toInt().toString() + " " + context.getString(R.string.meter)
        }
        return valueUI
    }

    fun getMaxSpeedString(context: Context): String {
        return if (topSpeed != null) {
            // Multiplies by 3.6, the factor from m/s to km/h, so a value of 10 shows as 36.0.
            String.format(
                "%1\$.1f " + context.getString(R.string.distance_km_in_hout_text),
                topSpeed.value * 3.6
            )
        } else {
            "-"
        }
    }

    fun getMidSpeedString(context: Context): String {
        val result = "-"
        val distance = distance
        // The duration is whole minutes, so the formula below gives km/h: 6000 m over 30 min is
        // 200 m/min, times 60 and divided by 1000, which is 12.0.
        val duration = getTimeIntervalDuration().toDouble()
        return if (duration == 0.0 || distance == 0.0) {
            result
        } else {
            String.format(
                "%1\$.1f " + context.getString(R.string.distance_km_in_hout_text),
                (distance / duration) * 60 / 1000
            )
        }
    }

    /**
     * Returns the current time instead of startTime when there are no locations.
     */
    fun getStartedAtString(): Date? {
        return if (locations!!.isNotEmpty()) {
            startTime
        } else {
            Date()
        }
    }

    fun getStartedLongAtString(): Long {
        return if (locations!!.isNotEmpty()) {
            startTime!!.time
        } else {
            System.currentTimeMillis()
        }
    }

    /**
     * Integer division truncates to whole minutes, so 150000 ms becomes 2.
     */
    fun getTimeIntervalDuration(): Long {
        return (getEndLongAtString() - getStartedLongAtString()) / (60 * 1000)
    }

    fun getTimeIntervalDurationString(context: Context): String {
        var value = getTimeIntervalDuration()
        // 60 minutes or more splits into hours and minutes: 125 gives 2 h 5 min.
        if (value >= 60) {
            val hours = value / 60
            value %= 60
            return "$hours ${context.getString(R.string.hour_stat)} $value ${context.getString(R.string.minute_stat)}"
        } else {
            value %= 60
            // Durations under one minute show as a bare "0" with no unit.
            return if (value < 1) "0"
            else "$value ${context.getString(R.string.minute_stat)}"
        }
    }
}
