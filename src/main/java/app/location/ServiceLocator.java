package app.location;

import android.content.Context;
import android.location.GnssStatus;

import java.util.ArrayList;
import java.util.List;

import app.core.AppPreferences;
import app.core.Logger;
import app.core.NotificationHelper;
import app.util.AppUtils;
import app.geofence.GeofenceManager;
import app.geofence.LocationServiceBase;
import events.LocationEvent;
import report.StopReporter;
import storage.EventStoreImpl;
import tracker.tech.library.network.FamilyNetworkManager;
import tracker.tech.library.service.ServiceTest;

/**
 * The parts of background tracking that the service, the tracker and the geofence manager share,
 * one set per process. LocationFacade.startTracking sets it up with the application context.
 */
public class ServiceLocator {

    private static final String TAG = "ServiceLocator";

    private static ServiceLocator instance;

    private final Context context;

    public final Components components = new Components();

    public final TrackingControl locationService = new TrackingControl();

    public final LocationHandler locationHandler = new LocationHandler();

    private GnssStatus.Callback gnssStatusCallback;

    private ServiceLocator(Context context) {
        this.context = context;
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new ServiceLocator(context.getApplicationContext());
        }
    }

    public static synchronized ServiceLocator getInstance() {
        if (instance == null) {
            throw new IllegalStateException("ServiceLocator.init has not run");
        }
        return instance;
    }

    /**
     * One callback for the process: logs the satellites used in the GNSS fix.
     */
    public synchronized GnssStatus.Callback getGnssStatusCallback() {
        if (gnssStatusCallback == null) {
            gnssStatusCallback = new GnssStatus.Callback() {
                @Override
                public void onFirstFix(int ttffMillis) {
                    Logger.info(TAG, "GNSS first fix after " + ttffMillis + " ms");
                }

                @Override
                public void onSatelliteStatusChanged(GnssStatus status) {
                    int used = 0;
                    for (int i = 0; i < status.getSatelliteCount(); i++) {
                        if (status.usedInFix(i)) {
                            used++;
                        }
                    }
                    Logger.debug(TAG, "GNSS satellites: " + status.getSatelliteCount() + ", used in fix: " + used);
                }
            };
        }
        return gnssStatusCallback;
    }

    /**
     * The geofence manager and stop reporter all trackers share.
     */
    public class Components {
        private GeofenceManager geofenceManager;
        private StopReporter stopReporter;

        public synchronized StopReporter getStopReporter() {
            if (stopReporter == null) {
                stopReporter = new StopReporter(context);
            }
            return stopReporter;
        }

        public synchronized GeofenceManager getGeofenceManager() {
            if (geofenceManager == null) {
                geofenceManager = new GeofenceManager(context, AppPreferences.getInstance(context), getStopReporter());
            }
            return geofenceManager;
        }

        /**
         * Tracking now runs in the foreground service: tells the user when location or the network
         * is off, as then nothing is recorded or sent.
         */
        public void onForegroundStarted() {
            if (!LocationChecks.isLocationSettingEnabled(context)) {
                NotificationHelper.showGpsDisabledNotification(context);
            } else if (!AppUtils.isNetworkAvailable(context)) {
                NotificationHelper.showNetworkDisabledNotification(context);
            }
        }
    }

    /**
     * Starts and stops the running tracker's location updates.
     */
    public class TrackingControl {

        /**
         * Tracking (again) in the foreground service, starting with the moving profile.
         */
        public void startTracking() {
            LocationFacade.startTracking(context);
        }

        /**
         * Stops the location updates; the service stays and a geofence exit starts them again.
         */
        public void stopTracking() {
            LocationServiceBase tracker = ServiceTest.Companion.getTracker();
            if (tracker != null) {
                tracker.stop();
            }
        }
    }

    /**
     * Hands what the tracker recorded on to the server.
     */
    public class LocationHandler {

        /**
         * Uploads the queued location events unless an upload is still running; the server's
         * answer removes them from the store.
         */
        public void onLocationsReceived() {
            FamilyNetworkManager network = FamilyNetworkManager.getInstance(context);
            if (!network.isReadyToSend()) {
                return;
            }
            List<LocationEvent> events = EventStoreImpl.getInstance(context).getAll();
            if (events.isEmpty()) {
                return;
            }
            network.sendEvents(network.toRequestLocations(events), new ArrayList<>(events));
        }
    }
}
