package app.geofence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationServices;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;

import battery.BatteryUtil;
import app.callback.LocationListener;
import app.core.DeviceUtils;
import app.core.Logger;
import app.core.Preferences;
import app.core.TimeUtil;
import app.location.LocationChecks;
import app.location.ServiceLocator;

import tracker.location.model.SdkError;
import tracker.location.model.SdkErrorCode;
import model.TrackedLocation;
import tracker.location.model.ValueHolder;

import report.StopReporter;

import trip.TripStop;

import tracker.tech.library.broadcast.GeofenceTransitionService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

/**
 * Turns location and activity updates into stored and reported fixes, and into stop detection that
 * adds one geofence after a long stay.
 */
public class GeofenceManager {

    private static final String TAG = "GeofenceManager";
    private Context context;
    private Preferences stopStore;
    private StopReporter stopReporter;
    private TripStop currentStop;
    private Location lastLocation;
    private PendingIntent geofencePendingIntent = null;
    private LocationCallback locationCallback;
    private FusedLocationProviderClient fusedClient;
    private GeofencingClient geofencingClient;
    private LocationRequest locationRequest;
    private List<LocationListener> listeners;
    PendingIntent transitionIntent = null;

    public GeofenceManager(Context context, Preferences stopStore,
                           StopReporter stopReporter) {
        this.context = context;
        this.stopStore = stopStore;
        this.stopReporter = stopReporter;
        this.fusedClient = LocationServices.getFusedLocationProviderClient(context);
        this.geofencingClient = LocationServices.getGeofencingClient(context);
    }

    /**
     * A confidence of -1 means no stored activity; the activity is applied only when both type and
     * confidence are present.
     */
    public TrackedLocation buildTrackedLocation(Location location, String provider,
                                        String activityType, int activityConfidence) {
        int batteryLevel = BatteryUtil.getBatteryLevel(context);
        TrackedLocation trackedLocation = new TrackedLocation(location, provider, batteryLevel);
        if (activityType != null && activityConfidence != -1) {
            trackedLocation.updateActivity(activityType, activityConfidence);
        }
        return trackedLocation;
    }

    /**
     * Shares one lock with getCurrentLocation and addStop. Fixes with an accuracy worse than 100 m
     * (100.0 still passes) are not stored, reported or used for stop detection. Errors are logged,
     * never thrown.
     */
    public synchronized void onLocationChanged(Location newLocation, String provider, String currentTime) {
        try {
            Logger.info(TAG, "onLocationChanged : Accuracy - " + newLocation.getAccuracy());
            TrackedLocation displayLocation = buildTrackedLocation(newLocation, provider,
                    stopStore.getHost(), stopStore.getMode());
            if (newLocation.getAccuracy() <= 100.0) {
                stopStore.setAccount(displayLocation);
                int batteryLevel = BatteryUtil.getBatteryLevel(context);
                stopReporter.report(displayLocation, currentTime, batteryLevel);
                updateStopDetection(newLocation, currentTime, displayLocation);
            }
        } catch (Exception e) {
            Logger.logError(TAG, "Exception occurred while onLocationChanged: " + e, e);
        }
    }

    /**
     * The stored location's activity changes only when none is stored or the type differs,
     * ignoring case; the store is updated every time.
     */
    public void onActivityChanged(String detectedActivityType, int confidence) {
        Logger.info(TAG, "Activity Changed: " + detectedActivityType + ", confidence: " + confidence);
        TrackedLocation lastDisplayLocation = stopStore.getAccount();
        String activityType = stopStore.getHost();
        if (lastDisplayLocation != null) {
            if (activityType == null || !activityType.equalsIgnoreCase(detectedActivityType)) {
                lastDisplayLocation.updateActivity(detectedActivityType, confidence);
            }
        }
        stopStore.setHostAndPort(detectedActivityType, confidence);
    }

    public void onPowerSaverModeChanged() {
        try {
            DeviceUtils.isPowerSaveModeOn(context);
        } catch (Exception e) {
            Logger.logError(TAG, "Exception occurred while onPowerSaverModeChanged: " + e, e);
        }
    }

    public void onReset() {
    }

    /**
     * Listeners wait in a list until the next success or error, and each round notifies and clears
     * the whole list once. A cached last fix is tried first; a one-shot request is the fallback.
     */
    public synchronized void getCurrentLocation(final Integer retryCount, LocationListener listener) {
        try {
            // These checks return before listener is added, so only listeners queued earlier
            // receive the error.
            if (!LocationChecks.hasBackgroundLocationPermission(context)) {
                Logger.logError(TAG, "Error occurred while getCurrentLocation. Code: 104", null);
                notifyError(new SdkError(SdkErrorCode.PERMISSIONS_NOT_REQUESTED));
                return;
            }
            if (!LocationChecks.isLocationSettingEnabled(context)) {
                Logger.logError(TAG, "Error occurred while getCurrentLocation. Code: 105", null);
                notifyError(new SdkError(SdkErrorCode.LOCATION_SETTINGS_DISABLED));
                return;
            }
            if (listeners == null) {
                listeners = new ArrayList<>();
            }
            // Duplicates are skipped, so a listener is called at most once per round.
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
            if (fusedClient == null) {
                fusedClient = LocationServices.getFusedLocationProviderClient(context);
            }
            // With neither fine nor coarse permission held this returns without notifying anyone,
            // and queued listeners stay queued.
            if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            fusedClient.getLastLocation().addOnCompleteListener(new OnCompleteListener<Location>() {
                @Override
                public void onComplete(Task<Location> task) {
                    Logger.info(TAG, "getLastLocation: onComplete ");
                    if (task.isSuccessful() && task.getResult() != null) {
                        lastLocation = task.getResult();
                        TrackedLocation displayLocation = buildTrackedLocation(lastLocation, "GPS",
                                stopStore.getHost(), stopStore.getMode());

                        int batteryLevel = BatteryUtil.getBatteryLevel(context);
                        // 300000 ms is 5 minutes; an older cached fix starts a fresh request
                        // instead of being reported.
                        if (Calendar.getInstance().getTimeInMillis() - lastLocation.getTime() < 300000L) {
                            stopReporter.report(displayLocation, TimeUtil.formatTime(lastLocation.getTime()), batteryLevel);
                            if (listeners != null && listeners.size() > 0) {
                                // The list is copied and nulled before the callbacks, so a
                                // listener that calls getCurrentLocation again starts a new list
                                // and is not called again in this loop.
                                List<LocationListener> tListener = new ArrayList<>();
                                tListener.addAll(listeners);
                                listeners = null;
                                for (LocationListener l : tListener) {
                                    l.onSuccess(new ValueHolder(displayLocation));
                                }
                            }
                        } else {
                            createLocationRequest();
                            startUpdateLocationOnce(retryCount);
                        }
                    } else {
                        createLocationRequest();
                        startUpdateLocationOnce(retryCount);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logError(TAG, "Exception occurred while getCurrentLocation: " + e, e);
            notifyError(new SdkError());
        }
    }

    //get location update once
    private void startUpdateLocationOnce(final Integer retryCount) {
        try {
            locationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    Logger.info(TAG, "onLocationResult: " + locationResult);
                    if (locationResult == null) {
                        return;
                    }

                    for (Location location : locationResult.getLocations()) {
                        // A latitude or longitude of exactly 0 counts as invalid: queued listeners
                        // get INVALID_LOCATION_RECEIVED and are cleared, and the fix is skipped.
                        if (location == null || location.getLatitude() == 0 || location.getLongitude() == 0) {
                            Logger.logError(TAG, "Invalid Location received in onLocationChanged: " + (location != null ? location.toString() : "null"), null);
                            notifyError(new SdkError(SdkErrorCode.INVALID_LOCATION_RECEIVED));
                            continue;
                        }
                        Logger.info(TAG, "Current Location Changed: " + location.toString());
                        // onLocationChanged applies the 100 m accuracy filter; the store and
                        // report below apply to every valid fix. A fix it already stored and
                        // reported is built the same here, so it is stored unchanged and queued once.
                        onLocationChanged(location, "GPS", TimeUtil.getCurrentTime());
                        TrackedLocation trackedLocation = buildTrackedLocation(location, "GPS", stopStore.getHost(), stopStore.getMode());

                        stopStore.setAccount(trackedLocation);
                        stopReporter.report(trackedLocation, TimeUtil.formatTime(location.getTime()), BatteryUtil.getBatteryLevel(context));

                        if (listeners != null && listeners.size() > 0) {
                            List<LocationListener> tListener = new ArrayList<>();
                            tListener.addAll(listeners);
                            listeners = null;
                            for (LocationListener l : tListener) {
                                l.onSuccess(new ValueHolder(trackedLocation));
                            }
                        }
                    }
                }
            };
            if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // locationRequest starts null, so createLocationRequest must run first, as both
            // callers do.
            fusedClient.requestLocationUpdates(locationRequest, locationCallback, null);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logError(TAG, "Exception occurred while startUpdateLocationOnce: " + e, e);
            notifyError(new SdkError());
        }

    }

    /**
     * Returns false when addGeofence skipped the add or an exception is thrown. An add that fails
     * later clears the stop's flag again, so a later fix of the stay tries once more.
     */
    synchronized public boolean addStop(TripStop stop) {
        try {
            return addGeofence(stop);
        } catch (Exception e) {
            Logger.logError(TAG, "Exception occurred while addStop: " + e, e);
            return false;
        }
    }

    private boolean addGeofence(TripStop currentStop) {
        // Without fine location permission no geofence is added.
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        Logger.info(TAG, "Geofence try add");
        geofencingClient.addGeofences(
                buildGeofencingRequest(currentStop),
                getGeofencePendingIntent()
        ).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void result) {
                currentStop.setTriggered(true);
                stopStore.setLocation(currentStop);
                Logger.info(TAG, "Geofence added successfully");
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Logger.warn(TAG, "Geofence added failure");
                currentStop.setTriggered(false);
                stopStore.setLocation(currentStop);
                // Tracking stopped for this geofence (mode 3) starts again, as leaving it would.
                if (LocationService.requestMode == 3) {
                    ServiceLocator.getInstance().locationService.startTracking();
                }
            }
        });
        return true;
    }

    /**
     * The first accurate fix opens a stop with radius 80.0. A fix more than 100.0 from the stop
     * opens a new stop. A stay of 4 hours or more adds one geofence.
     */
    private void updateStopDetection(Location location, String currentTime, TrackedLocation trackedLocation) {
        currentStop = stopStore.getLocation();
        if (currentStop == null) {
            currentStop = new TripStop(trackedLocation, currentTime, 80.0);
            stopStore.setLocation(currentStop);
        } else {
            double distance = currentStop.distanceTo(location);
            if (distance > 100.0F) {
                currentStop = new TripStop(trackedLocation, currentTime, 80.0);
                stopStore.setLocation(currentStop);
                // Tracking restarts on a move unless requestMode is 3, the mode in which tracking
                // stops once a geofence is added.
                if (LocationService.requestMode != 3) {
                    ServiceLocator.getInstance().locationService.startTracking();
                }
            } else {
                double hours = TimeUtil.hoursBetween(currentStop.getStartTime(), currentTime);
                //Create geofence
                if (hours >= 4.0 && !currentStop.isTriggered()) {
                    boolean success = addStop(currentStop);
                    if (success) {
                        if (LocationService.requestMode == 3) {
                            ServiceLocator.getInstance().locationService.stopTracking();
                        }
                        // The flag is also set in the add success callback; both paths save the
                        // same stop. The failure callback clears it again.
                        currentStop.setTriggered(true);
                        stopStore.setLocation(currentStop);
                    }
                }
            }
        }
    }

    /**
     * Clearing the saved stop means the next accurate fix opens a new one.
     */
    public void stop() {
        removeGeofence();
        stopStore.setLocation(null);
    }

    private void removeGeofence() {
        try {
            Logger.info(TAG, "Geofence try remove");
            // Uses the same cached PendingIntent that addGeofence registered with.
            geofencingClient.removeGeofences(getGeofencePendingIntent())
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void result) {
                            Logger.info(TAG, "Geofence remove successfully");
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Logger.warn(TAG, "Geofence remove failure");
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logError(TAG, "Exception occurred while removeGeofence: " + e, e);
        }
    }

    private GeofencingRequest buildGeofencingRequest(TripStop currentStop) {
        List<Geofence> geofenceList = new ArrayList<>();

        // Build the geofence object
        Geofence geofence = new Geofence.Builder()
                .setRequestId("123")
                .setCircularRegion(currentStop.getCenter().getLatLng().latitude, currentStop.getCenter().getLatLng().longitude, (float)currentStop.getRadius())
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_EXIT)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .build();

        geofenceList.add(geofence);
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();

        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        builder.addGeofences(geofenceList);
        return builder.build();
    }

    private void createLocationRequest() {
        // Built once; later calls keep the first request unchanged.
        if (locationRequest == null) {
            locationRequest = LocationRequest.create()
                    .setNumUpdates(1)
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setFastestInterval(0L)
                    .setInterval(1000L)
                    .setExpirationDuration(20000L);
        }
    }

    private PendingIntent getGeofencePendingIntent() {
        // Cached so that adding and removing always use the same PendingIntent.
        if (geofencePendingIntent != null) {
            return geofencePendingIntent;
        }
        Intent intent = new Intent(context, GeofenceTransitionService.class);
        geofencePendingIntent = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        return geofencePendingIntent;
    }

    /**
     * Calls onError once on each queued listener and clears the list; with nothing queued the
     * error is dropped.
     */
    private void notifyError(SdkError error) {
        if (listeners != null && listeners.size() > 0) {
            List<LocationListener> tListener = new ArrayList<>();
            tListener.addAll(listeners);
            // The list is nulled before the callbacks, so a listener that registers again inside
            // onError starts a new round.
            listeners = null;
            for (LocationListener l : tListener) {
                l.onError(error);
            }
        }
    }

}
