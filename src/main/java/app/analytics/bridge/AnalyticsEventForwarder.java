package app.analytics.bridge;

import android.os.Bundle;

import com.google.firebase.analytics.connector.AnalyticsConnector;

/**
 * Every event goes to the connector with "clx" as its first argument.
 */
public class AnalyticsEventForwarder implements AnalyticsEventSink {
    private final AnalyticsConnector connector;

    public AnalyticsEventForwarder(AnalyticsConnector analyticsConnector) {
        this.connector = analyticsConnector;
    }

    @Override
    public void logEvent(String name, Bundle bundle) {
        this.connector.logEvent("clx", name, bundle);
    }
}
