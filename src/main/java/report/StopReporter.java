package report;

import android.content.Context;

import app.core.Logger;
import events.LocationEvent;
import model.TrackedLocation;
import storage.EventStoreImpl;

/**
 * Queues recorded locations in the event store, from which they are uploaded. The same reading
 * twice in a row is queued once, until reset() starts afresh.
 */
public class StopReporter {

    private static final String TAG = "StopReporter";

    private final Context context;
    private TrackedLocation lastReported;

    public StopReporter(Context context) {
        this.context = context.getApplicationContext();
    }

    public synchronized void report(TrackedLocation location, String time, int batteryLevel) {
        if (location == null || location.equals(lastReported)) {
            return;
        }
        EventStoreImpl.getInstance(context).add(new LocationEvent(location));
        lastReported = location;
        Logger.info(TAG, "Queued location of " + time + ", battery " + batteryLevel + "%");
    }

    public synchronized void reset() {
        lastReported = null;
    }
}
