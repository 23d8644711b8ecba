package analytics

import analytics.facebook.toBundle
import analytics.purchase.Analyst
import android.content.Context
import android.os.Bundle
import android.os.SystemClock
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * An analytics back end: AppsFlyer, the purchase analysts and the pipeline implement it.
 *
 * The same name is also the screens' screen-and-event tracker: getInstance(context) gives the one
 * app-wide tracker, which hands screens and events on to Firebase Analytics.
 */
interface AnalyticsTracker : Analyst {

    fun logEventWithParams(event: String, params: Map<String, String>)

    /**
     * The app-wide tracker behind getInstance: events go to Firebase Analytics with their params
     * as a Bundle, plus the source the current screen was opened from; screens go as screen views.
     */
    class FirebaseTracker internal constructor(context: Context) : AnalyticsTracker {
        private val firebase = FirebaseAnalytics.getInstance(context.applicationContext)
        private var source: String? = null
        private val screenStarts = HashMap<String, Long>()

        override fun setEnabled(enabled: Boolean) {
            firebase.setAnalyticsCollectionEnabled(enabled)
        }

        override fun logEvent(event: String) {
            logEventWithParams(event, emptyMap())
        }

        override fun logEventWithParams(event: String, params: Map<String, String>) {
            val bundle = params.toBundle()
            source?.let { bundle.putString(PARAM_SOURCE, it) }
            firebase.logEvent(event, bundle)
        }

        fun trackEvent(event: String) = logEvent(event)

        fun track(event: String) = logEvent(event)

        /**
         * Logs a screen view. A new screen starts without a source until setSource is called.
         */
        fun startScreen(screen: String) {
            source = null
            screenStarts[screen] = SystemClock.elapsedRealtime()
            val bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screen)
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, screen)
            firebase.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)
        }

        fun logScreenView(screen: String) = startScreen(screen)

        fun trackScreen(screen: String) = startScreen(screen)

        fun trackScreenStart(screen: String) = startScreen(screen)

        /**
         * Logs the end of a screen with the time since its start, when it was started.
         */
        fun trackScreenEnd(screen: String) {
            val start = screenStarts.remove(screen) ?: return
            val params = mapOf(
                FirebaseAnalytics.Param.SCREEN_NAME to screen,
                PARAM_DURATION to (SystemClock.elapsedRealtime() - start).toString()
            )
            logEventWithParams(EVENT_SCREEN_END, params)
        }

        /**
         * The place the current screen was opened from; sent with the events that follow.
         */
        fun setSource(from: String?) {
            source = from
        }

        fun setFromSource(from: String?) = setSource(from)
    }

    companion object {
        private const val PARAM_SOURCE = "source"
        private const val PARAM_DURATION = "duration_ms"
        private const val EVENT_SCREEN_END = "screen_end"

        @Volatile
        private var instance: FirebaseTracker? = null

        @JvmStatic
        fun getInstance(context: Context): FirebaseTracker =
            instance ?: synchronized(this) {
                instance ?: FirebaseTracker(context).also { instance = it }
            }

        @JvmStatic
        fun get(context: Context): FirebaseTracker = getInstance(context)
    }
}
