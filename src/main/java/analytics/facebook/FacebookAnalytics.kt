package analytics.facebook

import analytics.AnalyticsBase
import android.app.Application
import com.facebook.appevents.AppEventsLogger
import com.facebook.FacebookSdk
import com.facebook.LoggingBehavior

class FacebookAnalytics constructor(
    context: Application,
    appId: String
): AnalyticsBase() {
    val logger: AppEventsLogger

    /**
     * SDK setup and activateApp run only when FacebookSdk.isInitialized() returns false; the logger is created
     * either way.
     */
    init {
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(context)

            AppEventsLogger.activateApp(context)
        }

        logger = AppEventsLogger.newLogger(context)
    }

    /**
     * Only enabling calls addLoggingBehavior with APP_EVENTS; disabling does not reverse that call.
     */
    override fun setEnabled(enabled: Boolean) {
        if (enabled) {
            FacebookSdk.setIsDebugEnabled(true)

            FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS)
        } else {
            FacebookSdk.setIsDebugEnabled(false)
        }
    }

    override fun logEvent(event: String) {
        logger.logEvent(event)
    }

    override fun logEventWithParams(event: String, params: Map<String, String>) {
        logger.logEvent(event, params.toBundle())
    }

    override fun logEventWithParamsAndFlag(
        event: String, params: Map<String, String>, eventToFacebook: Boolean
    ) {
        // Logs exactly as logEventWithParams, whatever eventToFacebook is.
        logger.logEvent(event, params.toBundle())
    }
}
