/*
 * Tracks the device for geofencing through the fused location provider, switching one shared
 * LocationRequest between moving, stationary and passive profiles and recording the active profile
 * in the static requestMode. start must run first: it creates the fused client, starts the GPS
 * status listener (whose setup also assigns the LocationManager that the GNSS callback uses),
 * begins moving-mode polling and requests activity recognition updates. Fixes arrive in the
 * LocationCallback, which drops invalid ones and forwards the rest to the geofence manager with
 * their source and formatted time. stop undoes polling, the GPS listener and activity recognition,
 * in that order.
 */
package app.geofence;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationServices;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;

import app.core.Logger;
import app.core.Preferences;
import app.core.TimeUtil;
import app.location2.GpsStatusListener;
import app.location.LocationChecks;
import app.location.ServiceLocator;

import tracker.tech.library.broadcast.ActivityRecognitionService;

public class LocationService extends LocationServiceBase {
	private final static String TAG = "LocationService";
	/**
	 * Static, so it is shared by every instance; the start*Updates methods set it to 2 for moving,
	 * 1 for stationary and 0 for passive.
	 */
	public static int requestMode = 0;
	/**
	 * A single request, created by whichever start*Updates method runs first and then changed in
	 * place on each mode switch, which is why every mode sets all five of priority, interval,
	 * fastest interval, displacement and max wait time.
	 */
	private LocationRequest request;
	private FusedLocationProviderClient fusedClient=null;
	/**
	 * Assigned only in startGpsStatusListener and cleared in stopGpsStatusListener;
	 * setupGnssCallback and stopLocationPolling both rely on it being set.
	 */
	private LocationManager locationManager;

	@SuppressWarnings("deprecation")
	private LocationCallback locationCallback;
	private GpsStatusListener gpsListener;
	private GnssStatus.Callback gnssCallback;
	private int retryCount;
	private int sampleRate;

	public LocationService(Context context, Preferences preferences, GeofenceManager geofenceManager) {
		super(context, preferences, geofenceManager);
		// One result can carry several fixes when batching is on (moving mode allows up to 210 s
		// of delay), so each location is handled in turn.
		locationCallback = new LocationCallback() {
			@Override
			public void onLocationResult(LocationResult locationResult) {
				if (locationResult == null) { return; }
				for (Location location : locationResult.getLocations()) {
					// A fix is dropped if either coordinate is exactly 0.0, so a reading of (48.1,
					// 0.0) is logged and never reaches the geofence manager.
					if ((location == null) || (location.getLatitude() == 0.0) || (location.getLongitude() == 0.0)) {
						Logger.logError(TAG, "Invalid Location received in onLocationChanged: " + ((location != null) ? location.toString() : "null"), null);
						continue;
					}
					// getLocationSource starts the GPS status listener if it is not yet running, so the
					// first valid fix can be what registers it.
					geofenceManager.onLocationChanged(location, getLocationSource(), TimeUtil.formatTime(location.getTime()));
				}

				Logger.debug(TAG, "OnLocationResult: locations: size = " + locationResult.getLocations().size());
				// Runs once per result after the loop, even when every fix in it was dropped.
				ServiceLocator.getInstance().locationHandler.onLocationsReceived();
			}
		};
		// The constructor resets the stored mode to 0 and reads the sample rate once; a later
		// preference change is not seen here.
		preferences.setMode(0);
		sampleRate = preferences.getSampleRate();
		retryCount = 0;
	}

	/**
	 * Builds an equal PendingIntent on every call (same target class and request code), so the
	 * intent passed to removeActivityUpdates matches the one registered in
	 * startActivityRecognition.
	 */
	private PendingIntent createActivityPendingIntent() {
		Logger.info("LocationService", "getActivityRecognitionPendingIntent");
		Intent intent = new Intent(context, ActivityRecognitionService.class);
		// FLAG_MUTABLE: activity recognition fills the detected activity into this intent (apps
		// targeting Android 12 or later must declare mutability for every PendingIntent).
		int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
		int requestCode = 77; // keep consistent for update/cancel
		return PendingIntent.getBroadcast(context, requestCode, intent, flags);
	}

	private String getLocationSource() {
		startGpsStatusListener();
		// Null only when creating the listener threw; without fine-location permission the
		// listener exists but was never registered.
		return (gpsListener != null) ? gpsListener.getLocationSource() : null;
	}

	/**
	 * Does nothing below API 24. Any callback from an earlier call is unregistered first, so
	 * repeated mode switches do not stack registrations.
	 */
	private void setupGnssCallback() {
		try {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
				return;
			}

			if (gnssCallback != null) {
				locationManager.unregisterGnssStatusCallback(gnssCallback);
				gnssCallback = null;
				Logger.info(TAG, "GnssStatusCallback unregistered successfully");
			}

			// Kept in the field so stopLocationPolling can unregister the same object later.
			gnssCallback = ServiceLocator.getInstance().getGnssStatusCallback();
			if (gnssCallback != null) {
				if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
					return;
				}
				boolean registered = locationManager.registerGnssStatusCallback(gnssCallback);
				Logger.info(TAG, "GnssStatusCallback registered: " + registered);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.logError(TAG, "Exception occurred while setupGNSSRawMeasurements: "+e,e);
		}
	}

	private void startActivityRecognition() {
		try {
			// 60000 ms gives a 60-second activity detection interval.
			ActivityRecognition.getClient(context).requestActivityUpdates(60000L, createActivityPendingIntent()); //DETECTION INTERVAL
			Logger.info("My Log", "Create ActivityRecognition with interval - 60");
		} catch (Exception exception) {
			Logger.logError(TAG, "Exception occurred while startActivityRecognition: "+exception, exception);
		}
	}

	private void startGpsStatusListener() {
		// The guard lets this run on every fix at no cost after the first success or failure.
		if (gpsListener != null) { return; }
		try {
			locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			// The listener is assigned before the permission check, so when permission is missing
			// later calls still return early and never retry registration.
			gpsListener = new GpsStatusListener(locationManager);
			if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
				Logger.logError(TAG, "Could not start Listen For GPS Status: ACCESS_FINE_LOCATION permission unavailable", null);
				return;
			}
			if (!locationManager.addGpsStatusListener(gpsListener)) {
				Logger.warn(TAG, "GpsStatusListener could NOT be added successfully");
			}
		} catch (Exception exception) {
			Logger.logError(TAG, "Exception occurred while start Listen For GPS Status: " + exception.getMessage(), exception);
		}
	}
	
	
	@SuppressLint("MissingPermission")
	private void startLocationPolling() {
		try {
			if (LocationChecks.isLocationEnabled(context)) {
				setupGnssCallback();
				if ((ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED)) {
						fusedClient.requestLocationUpdates(request, locationCallback, null);
						Logger.info(TAG, "FusedLocation Updates Initiated!");
				}
			} else {
				Logger.logError(TAG, "Could not initiate startLocationPolling: locationEnabled: " + LocationChecks.isLocationEnabled(context), null);
			}
		} catch (Exception exception) {
			Logger.logError(TAG, "Exception occurred while startLocationPolling: " + exception.getMessage(), exception);
		}
	}

	private void stopActivityRecognition() {
		try {
			ActivityRecognition.getClient(context).removeActivityUpdates(createActivityPendingIntent());
		} catch (Exception exception) {
			Logger.logError(TAG, "Exception occurred while stopActivityRecognition: "+exception, exception);
		}
	}

	private void stopGpsStatusListener() {
		// Checking locationManager makes a second stop call a no-op.
		if (locationManager != null){
			locationManager.removeGpsStatusListener(gpsListener);
			locationManager = null;
			gpsListener = null;
		}

	}
	private void stopLocationPolling() {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				if (gnssCallback != null){
					// Uses locationManager, so it has to run before stopGpsStatusListener clears
					// that field; stop keeps this order.
					locationManager.unregisterGnssStatusCallback(gnssCallback);
					Logger.info(TAG, "GnssStatusCallback unregistered successfully");
					gnssCallback = null;
				}
			}
			fusedClient.removeLocationUpdates(locationCallback);
		} catch (Exception exception) {
			Logger.logError(TAG, "Exception occurred while stopLocationPolling: " + exception, exception);
		}
	}

	@Override
	public void startMovingUpdates() {
		if (request == null) { request = LocationRequest.create(); }
		requestMode = 2; //MODE_HIGH_ACCURACY_MOVING;

		// Records when movement began, for the stop reporting reset below.
		stopStore.setMovingStartTime(TimeUtil.currentTime());
		
		request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		// Fixes every 35 s (never faster than 25 s), only after 60 m of movement, and batched for
		// up to 210 s, which is six intervals.
		request.setInterval(35000L); // 35 seconds
		request.setFastestInterval(25000L); // 25 seconds
		request.setSmallestDisplacement(60f);
		request.setMaxWaitTime(210000L); // 3.5 minutes
		stopReporter.reset();
		startLocationPolling();
	}

	@Override
	public void startPassiveUpdates() {
		if (request == null) { request = LocationRequest.create(); }
		requestMode = 0; //MODE_PASSIVE;
		// No-power priority only receives fixes that other apps' requests produce.
		request.setPriority(LocationRequest.PRIORITY_NO_POWER); // 105
		request.setInterval(180000L); // 3 minutes
		request.setFastestInterval(120000L); // 2 minutes
		request.setSmallestDisplacement(0f);
		// A zero max wait time turns batching off, so each fix is delivered as it comes.
		request.setMaxWaitTime(0L);
		startLocationPolling();
	}

	@Override
	public void startStationaryUpdates() {
		if (request == null) { request = LocationRequest.create(); }
		stopReporter.reset();
		// Entering stationary mode starts a new stop period: the reporter is reset and the stop
		// start time is stamped.
		stopStore.setStopStartTime(TimeUtil.currentTime());
		requestMode = 1;
		request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY); //PRIORITY_HIGH_ACCURACY
		request.setInterval(50000L); // 50 seconds
		request.setFastestInterval(30000L); // 30 seconds
		request.setSmallestDisplacement(0f);
		request.setMaxWaitTime(0L);
		startLocationPolling();
	}

	@Override
	public void start() {
		// Created once and needed before startMovingUpdates, which polls with it; so is the
		// locationManager that startGpsStatusListener assigns and the GNSS callback registers with.
		if (fusedClient == null) { fusedClient = LocationServices.getFusedLocationProviderClient(context); }
		startGpsStatusListener();
		startMovingUpdates();
		startActivityRecognition();

	}

	@Override
	public void stop() {
		// Polling is removed before the GPS listener, because unregistering the GNSS callback
		// needs the locationManager that stopGpsStatusListener then clears.
		stopLocationPolling();
		stopGpsStatusListener();
		stopActivityRecognition();
	}
}
