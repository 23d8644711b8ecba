package analytics.purchase

/**
 * What the application keeps as its analyst (MainApplication.analyst): it can be switched on and
 * off and takes plain events. Every AnalyticsTracker is also an Analyst.
 */
interface Analyst {
    fun setEnabled(enabled: Boolean)

    fun logEvent(event: String)
}
