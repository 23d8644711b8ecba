package pipeline

import analytics.AnalyticsTracker

/**
 * Joins several analytics back ends into one: every call goes to each of them, in the order added.
 */
class AnalyticsBuilder {
    private val trackers = mutableListOf<AnalyticsTracker>()

    fun add(tracker: AnalyticsTracker): AnalyticsBuilder {
        trackers.add(tracker)
        return this
    }

    fun build(): AnalyticsTracker {
        val all = trackers.toList()
        return object : AnalyticsTracker {
            override fun setEnabled(enabled: Boolean) = all.forEach { it.setEnabled(enabled) }

            override fun logEvent(event: String) = all.forEach { it.logEvent(event) }

            override fun logEventWithParams(event: String, params: Map<String, String>) =
                all.forEach { it.logEventWithParams(event, params) }
        }
    }
}
