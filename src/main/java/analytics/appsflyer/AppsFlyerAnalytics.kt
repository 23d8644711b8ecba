/*
 * Forwards analytics events to the AppsFlyer SDK, which the constructor configures, initializes
 * with the id and conversion listener, and then starts. Every logging path, from logEvent through
 * logEventWithoutParams and logEventWithParams, ends in sendEvent, with an empty map when there
 * are no params. setEnabled only switches a Logcat line for each event, while the SDK's own debug
 * log stays off.
 */
package analytics.appsflyer

import analytics.AnalyticsTracker
import android.app.Application
import android.util.Log
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import java.lang.ref.WeakReference
import java.util.HashMap

class AppsFlyerAnalytics constructor(
    application: Application,
    id: String,
    conversionListener: AppsFlyerConversionListener
) : AnalyticsTracker {
    private val appsFlyer = AppsFlyerLib.getInstance()
    /**
     * Held weakly, so this tracker keeps no strong reference to the Application.
     */
    private val appRef = WeakReference(application)
    private var debugEnabled = false

    init {
        appsFlyer.setMinTimeBetweenSessions(0)
        appsFlyer.setDebugLog(false)
        appsFlyer.init(id, conversionListener, application)
        appsFlyer.start(application, id)
    }

    override fun setEnabled(enabled: Boolean) {
        this.debugEnabled = enabled
    }

    override fun logEvent(event: String) {
        logEventWithoutParams(event, false)
    }

    override fun logEventWithParams(event: String, params: Map<String, String>) {
        sendEvent(event, params, false)
    }

    fun sendEvent(event: String, params: Map<String, String>, isDebug: Boolean) {
        val application = appRef.get()

        // The application may already be gone; the event is then only logged locally
        if (application != null) {
            appsFlyer.logEvent(application, event, params)
        }

        if (debugEnabled) {
            Log.d("AppsFlyerAnalyst","log event: with name $event, and params $params")
        }
    }

    fun logEventWithoutParams(event: String, isDebug: Boolean) {
        logEventWithParams(event, HashMap())
    }
}
