/*
 * Restarts location tracking when the device leaves a geofence. onReceive parses the geofencing
 * event from the intent and logs and drops an intent that carries none. It calls startTracking on
 * the location service only for an exit transition; enter and dwell transitions do nothing.
 */
package tracker.tech.library.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import app.core.Logger;
import app.location.ServiceLocator;

/**
 * Receives the crossings of the geofence set on a long stop: leaving it starts tracking again.
 */
public class GeofenceTransitionService extends BroadcastReceiver {

    private static final String TAG = "GeofenceTransition";

    @Override
    public void onReceive(Context context, Intent intent) {
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        if (event == null) {
            Logger.warn(TAG, "No geofencing event in " + intent);
            return;
        }
        if (event.getGeofenceTransition() == Geofence.GEOFENCE_TRANSITION_EXIT) {
            Logger.info(TAG, "Stop left at " + event.getTriggeringLocation());
            ServiceLocator.getInstance().locationService.startTracking();
        }
    }
}
