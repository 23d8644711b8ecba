package app.analytics.bridge;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import app.breadcrumb.BreadcrumbRegistrar;
import app.breadcrumb.BreadcrumbSink;

import app.core.Logger;

/**
 * Turns analytics events into breadcrumbs. Events that arrive before register() are dropped.
 */
public class FirebaseBreadcrumbLogger implements AnalyticsEventListener, BreadcrumbRegistrar {
    private BreadcrumbSink breadcrumbSink;

    /**
     * Gives {"name":name,"parameters":{...}}, with each bundle value stored as it is.
     */
    private static String buildEventJson(String name, Bundle bundle) throws JSONException {
        JSONObject event = new JSONObject();
        JSONObject parameters = new JSONObject();
        for (String key : bundle.keySet()) {
            parameters.put(key, bundle.get(key));
        }
        event.put("name", name);
        event.put("parameters", parameters);
        return event.toString();
    }

    @Override
    public void onEvent(String name, Bundle bundle) {
        BreadcrumbSink sink = this.breadcrumbSink;
        if (sink != null) {
            try {
                // The "$A$:" prefix sits in front of the JSON text of each breadcrumb.
                sink.record("$A$:" + buildEventJson(name, bundle));
            } catch (JSONException unused) {
                // An event that can't be serialized is logged and skipped, not thrown.
                Logger.warn("FirebaseBreadcrumbLogger", "Unable to serialize Firebase Analytics event to breadcrumb.");
            }
        }
    }

    @Override
    public void register(BreadcrumbSink breadcrumbSink) {
        // A later call replaces the earlier sink.
        this.breadcrumbSink = breadcrumbSink;
        Logger.debug("FirebaseBreadcrumbLogger", "Registered Firebase Analytics event receiver for breadcrumbs");
    }
}
