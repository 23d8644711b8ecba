package app.analytics.bridge;

import android.os.Bundle;

/**
 * Receives an event name with its parameters bundle.
 */
public interface AnalyticsEventListener {
    void onEvent(String name, Bundle bundle);
}
