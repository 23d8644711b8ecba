package app.analytics.bridge;

import android.os.Bundle;

/**
 * Takes an analytics event: its name and its parameters.
 */
public interface AnalyticsEventSink {
    void logEvent(String name, Bundle bundle);
}
