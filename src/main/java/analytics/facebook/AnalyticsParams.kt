package analytics.facebook

import android.os.Bundle

/**
 * Event params as the Bundle that the Facebook app-events logger takes.
 */
object AnalyticsParams {
    @JvmStatic
    fun fromMap(params: Map<String, String>): Bundle {
        val bundle = Bundle()
        for ((key, value) in params) {
            bundle.putString(key, value)
        }
        return bundle
    }
}

fun Map<String, String>.toBundle(): Bundle = AnalyticsParams.fromMap(this)
