/*
 * Sets up the app process at startup: when startup checks pass, it builds a purchase analyst that
 * sends events to Facebook and AppsFlyer analytics, then configures logging, Flurry, Cloudinary
 * and location tracking. AppsFlyer conversion data drives the rest: on a first launch it records
 * paid-user and hard-onboarding flags in AppPreferences and sends a GET request for A/B test
 * parameters, whose response toggles a test onboarding flag. The install status from the
 * conversion data is kept in status and appended to that request, so fetchAbTestParams relies on
 * status being set first.
 */
package family.tracker.my

import android.app.Application
import android.os.Bundle
import android.util.Log
import app.analytics.FacebookPurchaseAnalyst
import app.core.AppPreferences
import app.location.LocationFacade
import app.core.Logger
import analytics.AnalyticsAdapter
import analytics.appsflyer.AppsFlyerAnalytics
import analytics.facebook.FacebookAnalytics
import analytics.purchase.Analyst
import analytics.purchase.PurchaseGuard
import com.android.volley.Request
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.appsflyer.AppsFlyerConversionListener
import com.cloudinary.android.MediaManager
import com.flurry.android.FlurryAgent
import com.google.firebase.analytics.FirebaseAnalytics
import pipeline.AnalyticsBuilder
import startup.StartupChecks
import tracking.Tracker

open class MainApplication : Application() {

    /**
     * Assigned in onCreate only when StartupChecks.check passes, and read by trackEvent.
     */
    lateinit var analyst: Analyst

    private var instance: MainApplication? = null

    val tracker: Tracker
        get() = lazyTracker

    lateinit var status: String

    /**
     * Created on the first access of tracker; every later access returns the same instance.
     */
    private val lazyTracker: Tracker by lazy { Tracker() }

    val tag = "AppsFlyerTest"

    fun trackEvent(event: String) {
        analyst.logEvent(event)
    }

    fun fetchAbTestParams() {
        val queue = Volley.newRequestQueue(this)
        var uuid = AppPreferences.getInstance(this).deviceId
        // The device id is cut to its first 98 characters before it goes into the uid query
        // parameter.
        if (uuid.length > 98) {
            uuid = uuid.substring(0, 98)
        }
        // The base URL comes from the tracker.ab.url system property, with a built-in default when
        // the property is unset.
        val API_URL = StringBuilder()
                .append(System.getProperty("tracker.ab.url", "https://experiments.example/") + "backend/projects/")
                .append("YOUR_PROJECT_ID")
                .append("/params")
                .append("?uid=")
                .append(uuid).toString()

        val url = API_URL +
                "&install_source=" + status


        // Request a string response from the provided URL.
        val stringRequest = StringRequest(Request.Method.GET, url,
                { response -> handleSettingsResponse(this@MainApplication, response) },
                { error -> ignoreError(error) })
        queue.add(stringRequest)
    }

    /**
     * Conversion listener
     */
    private fun createConversionListener(prefs: AppPreferences) = object : AppsFlyerConversionListener {
        override fun onAppOpenAttribution(attributionData: Map<String, String>) {
            for (attrName in attributionData.keys) {
                Log.d("LOG_TAG", "attribute: $attrName = ${attributionData[attrName]}")
            }
        }

        override fun onAttributionFailure(errorMessage: String) {
            Log.d("LOG_TAG", "error onAttributionFailure : $errorMessage")
        }

        override fun onConversionDataFail(errorMessage: String) {
            Log.d("LOG_TAG", "error getting conversion data: $errorMessage")
        }

        override fun onConversionDataSuccess(conversionData: Map<String, Any>) {
            for (attrName in conversionData.keys) {
                Log.d(tag, "Conversion attribute: $attrName = ${conversionData[attrName]}")
            }

            // af_status and is_first_launch must be present, because a missing key makes !! throw
            // a NullPointerException.
            status = conversionData["af_status"]!!.toString()
            val firstLaunch = conversionData["is_first_launch"]!!.toString()

            // Flags are only ever set here and never cleared, so a paid-user flag set by either
            // onboarding_type or af_adset stays true.
            if (firstLaunch == "true") {

                if (conversionData.containsKey("onboarding_type")) {
                    if (conversionData["onboarding_type"] == "isPaidUser") {
                        prefs.appsFlyerPaidUser = true
                    }
                }

                if (conversionData.containsKey("af_adset")) {
                    if (conversionData["af_adset"] == "OB_Paid") {
                        prefs.appsFlyerPaidUser = true
                    }
                }

                // && binds tighter than ||, so either the media_source match or the campaign match
                // alone marks a hard-onboarding user.
                if (conversionData.containsKey("media_source") && conversionData["media_source"] == "hardonboarding"
                        || conversionData.containsKey("campaign") && conversionData["campaign"] == "HardOnboarding") {
                    prefs.onelinkCloseDelayUser = true
                    FirebaseAnalytics
                            .getInstance(applicationContext)
                            .logEvent("ApssflyerHardonboarding", Bundle())
                }

                // Runs after status is assigned above, because the request URL needs it.
                fetchAbTestParams()
            }
        }
    }

    private fun handleSettingsResponse(application: MainApplication, response: String) {
        if (response.length > 0) {
            // These are plain substring checks on the raw body; if both markers appear, the later
            // check wins and the flag ends up true.
            if (response.contains("\"typeob\":\"old\"")) {
                AppPreferences.getInstance(application).setTestRealOB(false)
            }
            if (response.contains("\"typeob\":\"new\"")) {
                AppPreferences.getInstance(application).setTestRealOB(true)
            }
        }
    }

    // Handles the error response by doing nothing.
    private fun ignoreError(error: VolleyError) {
        // Do nothing.
    }

    override fun onCreate() {
        super.onCreate()

        if (StartupChecks.check(this)) {
            val prefs = AppPreferences.getInstance(this)

            analyst = createAnalyst(prefs)

            prefs.incrementAppStartCounter()
        }

        Logger.setContext(applicationContext)

        instance = this

        // Flurry sessions resume if the app returns within 10000 ms.
        FlurryAgent.Builder()
                .withLogEnabled(true)
                .withCaptureUncaughtExceptions(true)
                .withContinueSessionMillis(10000)
                .build(this, "YOUR_FLURRY_API_KEY")
        // Cloudinary
        MediaManager.init(this)
        LocationFacade.startTracking(applicationContext)
        LocationFacade.setBackgroundTracking(true)
        LocationFacade.setTrackingEnabled(true)
    }

    /**
     * Config purchase analyst
     */
    private fun createAnalyst(prefs: AppPreferences): Analyst {
        // The listener writes into this same prefs instance when conversion data arrives.
        val conversionListener = createConversionListener(prefs)

        val analytics = AnalyticsBuilder()
                .add(FacebookPurchaseAnalyst(FacebookAnalytics(this, getString(R.string.facebook_app_id))))
                .add(AnalyticsAdapter(AppsFlyerAnalytics(this, getString(R.string.appsflyer_dev_key), conversionListener)))
                .build()
        // The guard is returned disabled.
        return PurchaseGuard(this, analytics).apply { setEnabled(false) }
    }
}
