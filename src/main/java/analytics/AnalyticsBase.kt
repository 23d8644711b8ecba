package analytics

/**
 * A back end that can also be told whether an event goes on to Facebook.
 */
abstract class AnalyticsBase : AnalyticsTracker {
    abstract fun logEventWithParamsAndFlag(
        event: String, params: Map<String, String>, eventToFacebook: Boolean
    )
}
