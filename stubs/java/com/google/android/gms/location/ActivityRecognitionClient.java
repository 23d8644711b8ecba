// Stand-in for Play services' ActivityRecognitionClient (play-services-location). Activity
// recognition needs the Play services app, which these machines lack; this stand-in judges the
// activity from the speed of the fixes Android's LocationManager reports (measured, or else worked
// out from the last two fixes) and sends it to the PendingIntent as an ActivityRecognitionResult.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

/** Periodic activity updates. */
public class ActivityRecognitionClient {

    /** Running updates of the whole app, by the PendingIntent they report to. */
    private static final Map<PendingIntent, Detector> detectors = new HashMap<>();

    private final Context context;
    private final LocationManager locationManager;

    ActivityRecognitionClient(Context context) {
        this.context = context.getApplicationContext();
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Reports about every detectionIntervalMillis; a PendingIntent already in use gets the new interval. */
    public Task<Void> requestActivityUpdates(long detectionIntervalMillis, PendingIntent callbackIntent) {
        removeActivityUpdates(callbackIntent);
        Detector detector = new Detector(callbackIntent);
        try {
            locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, detectionIntervalMillis, 0f, detector, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            return Tasks.forException(e);
        }
        synchronized (detectors) {
            detectors.put(callbackIntent, detector);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeActivityUpdates(PendingIntent callbackIntent) {
        Detector detector;
        synchronized (detectors) {
            detector = detectors.remove(callbackIntent);
        }
        if (detector != null) {
            locationManager.removeUpdates(detector);
        }
        return Tasks.forResult(null);
    }

    private class Detector implements LocationListener {
        private final PendingIntent callbackIntent;
        private Location previous;

        Detector(PendingIntent callbackIntent) {
            this.callbackIntent = callbackIntent;
        }

        @Override
        public void onLocationChanged(Location location) {
            // A speed the fix measured counts as sure; one worked out from two fixes as half sure.
            float speed;
            int confidence;
            if (location.hasSpeed()) {
                speed = location.getSpeed();
                confidence = 100;
            } else if (previous != null && location.getTime() > previous.getTime()) {
                speed = previous.distanceTo(location) * 1000f / (location.getTime() - previous.getTime());
                confidence = 50;
            } else {
                previous = location;
                return;
            }
            previous = location;
            int type;
            if (speed < 0.5f) {
                type = DetectedActivity.STILL;
            } else if (speed < 2.5f) {
                type = DetectedActivity.WALKING;
            } else if (speed < 4f) {
                type = DetectedActivity.RUNNING;
            } else if (speed < 8f) {
                type = DetectedActivity.ON_BICYCLE;
            } else {
                type = DetectedActivity.IN_VEHICLE;
            }
            ActivityRecognitionResult result = new ActivityRecognitionResult(new DetectedActivity(type, confidence));
            try {
                callbackIntent.send(context, 0, result.toIntent());
            } catch (PendingIntent.CanceledException e) {
                removeActivityUpdates(callbackIntent);
            }
        }
    }
}
