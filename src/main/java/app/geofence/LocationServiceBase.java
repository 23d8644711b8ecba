package app.geofence;

import android.content.Context;

import app.core.Preferences;
import app.location.ServiceLocator;
import report.StopReporter;

/**
 * A tracker: starts and stops location updates and switches between the moving, stationary and
 * passive request profiles. Fixes go to the GeofenceManager; the StopReporter is the one it
 * reports through.
 */
public abstract class LocationServiceBase {

    protected Context context;
    protected Preferences stopStore;
    protected GeofenceManager geofenceManager;
    protected StopReporter stopReporter;

    public LocationServiceBase(Context context, Preferences preferences, GeofenceManager geofenceManager) {
        this.context = context;
        this.stopStore = preferences;
        this.geofenceManager = geofenceManager;
        this.stopReporter = ServiceLocator.getInstance().components.getStopReporter();
    }

    public abstract void start();

    public abstract void stop();

    public abstract void startMovingUpdates();

    public abstract void startStationaryUpdates();

    public abstract void startPassiveUpdates();
}
