package app.location;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.core.AppPreferences;
import tracker.tech.library.service.ServiceTest;

/**
 * What the screens and the application use of background tracking: starting and stopping it, and
 * asking the user for the location permission and for location to be switched on.
 */
public class LocationFacade {

    /** Answered in onRequestPermissionsResult. */
    public static final int REQUEST_LOCATION_PERMISSION = 0;
    /** Answered in onActivityResult of the screen that called trackActivity. */
    public static final int REQUEST_LOCATION_SETTINGS_TRACKED = 1;
    /** Answered in onActivityResult of the screen that called requestLocationService. */
    public static final int REQUEST_LOCATION_SERVICE = 2;

    private static Context appContext;
    private static BroadcastReceiver locationListener;

    /**
     * Starts ServiceTest as a foreground service tracking the location, when a location permission
     * is held; the service itself stops when it may not track in the background.
     */
    public static void startTracking(Context context) {
        appContext = context.getApplicationContext();
        ServiceLocator.init(appContext);
        if (hasLocationPermission(appContext)) {
            Intent intent = new Intent(appContext, ServiceTest.class);
            intent.setAction("foreground");
            ContextCompat.startForegroundService(appContext, intent);
        }
    }

    private static void stopTracking() {
        if (appContext != null) {
            appContext.stopService(new Intent(appContext, ServiceTest.class));
        }
    }

    /**
     * Whether tracking may go on while no screen of the app is shown; off stops the service.
     */
    public static void setBackgroundTracking(boolean enabled) {
        if (!enabled) {
            stopTracking();
        }
    }

    /**
     * Stores whether tracking is on; off stops the service.
     */
    public static void setTrackingEnabled(boolean enabled) {
        AppPreferences.getInstance(appContext).setTrackingEnabled(enabled);
        if (!enabled) {
            stopTracking();
        }
    }

    /**
     * The tag this device's tracking goes by (its push token); nothing reads it, so it is not kept.
     */
    public static void setTag(String newTag) {
    }

    public static boolean hasLocationPermission(Context context) {
        return LocationChecks.hasLocationPermission(context);
    }

    public static boolean isLocationEnabled(Context context) {
        return LocationChecks.isLocationEnabled(context);
    }

    public static boolean isLocationServiceEnabled(Context context) {
        return LocationChecks.isLocationSettingEnabled(context);
    }

    /**
     * Asks for fine and coarse location (two results); with background true and foreground
     * location already granted, from Android 10 on, for background location alone (one result).
     */
    public static void requestLocationPermission(Activity activity, boolean background) {
        String[] permissions;
        if (background && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && hasLocationPermission(activity)) {
            permissions = new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION};
        } else {
            permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        }
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_LOCATION_PERMISSION);
    }

    /**
     * Opens the location settings.
     */
    public static void requestLocationService(Activity activity) {
        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_LOCATION_SERVICE);
    }

    /**
     * Location is off while the activity wants it: opens the location settings and starts tracking
     * as soon as location is switched on, until clearListener.
     */
    public static void trackActivity(Activity activity) {
        clearListener();
        final Context context = activity.getApplicationContext();
        locationListener = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (isLocationEnabled(context)) {
                    clearListener();
                    startTracking(context);
                }
            }
        };
        appContext = context;
        context.registerReceiver(locationListener, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_LOCATION_SETTINGS_TRACKED);
    }

    public static void clearListener() {
        if (locationListener != null) {
            appContext.unregisterReceiver(locationListener);
            locationListener = null;
        }
    }
}
