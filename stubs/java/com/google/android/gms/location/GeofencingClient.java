// Stand-in for Play services' GeofencingClient (play-services-location). Geofencing needs the
// Play services app, which these machines lack; this stand-in watches the added geofences with
// Android's LocationManager and sends the PendingIntent with a GeofencingEvent on each crossing.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Adds and removes geofences. */
public class GeofencingClient {

    /** Geofences of the whole app, by the PendingIntent they report to. */
    private static final Map<PendingIntent, Watch> watches = new HashMap<>();

    private final Context context;
    private final LocationManager locationManager;

    GeofencingClient(Context context) {
        this.context = context.getApplicationContext();
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        synchronized (watches) {
            Watch watch = watches.get(pendingIntent);
            if (watch == null) {
                watch = new Watch(pendingIntent);
                try {
                    List<String> providers = locationManager.getAllProviders();
                    for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER}) {
                        if (providers.contains(provider)) {
                            locationManager.requestLocationUpdates(provider, 0L, 0f, watch, Looper.getMainLooper());
                        }
                    }
                } catch (SecurityException e) {
                    locationManager.removeUpdates(watch);
                    return Tasks.forException(e);
                }
                // Lives only in this process's static map, so the geofences end with the process;
                // real Play services keeps them past the app's process, and caps an app at 100.
                watches.put(pendingIntent, watch);
            }
            watch.add(request);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeGeofences(PendingIntent pendingIntent) {
        Watch watch;
        synchronized (watches) {
            watch = watches.remove(pendingIntent);
        }
        if (watch != null) {
            locationManager.removeUpdates(watch);
        }
        return Tasks.forResult(null);
    }

    /** The geofences reporting to one PendingIntent, with whether the device was last inside each. */
    private class Watch implements LocationListener {
        private final PendingIntent pendingIntent;
        private final List<Fence> fences = new ArrayList<>();

        Watch(PendingIntent pendingIntent) {
            this.pendingIntent = pendingIntent;
        }

        synchronized void add(GeofencingRequest request) {
            for (Geofence geofence : request.getGeofences()) {
                // A geofence with the request id of an existing one replaces it.
                for (int i = fences.size() - 1; i >= 0; i--) {
                    if (fences.get(i).geofence.getRequestId().equals(geofence.getRequestId())) {
                        fences.remove(i);
                    }
                }
                fences.add(new Fence(geofence, request.getInitialTrigger()));
            }
        }

        @Override
        public synchronized void onLocationChanged(Location location) {
            long now = SystemClock.elapsedRealtime();
            for (int i = fences.size() - 1; i >= 0; i--) {
                Fence fence = fences.get(i);
                // An expired fence is dropped only when a fix arrives, while real Play services
                // removes it at its expiry time.
                if (fence.expiresAt >= 0 && now >= fence.expiresAt) {
                    fences.remove(i);
                    continue;
                }
                float[] distance = new float[1];
                Location.distanceBetween(fence.geofence.getLatitude(), fence.geofence.getLongitude(),
                        location.getLatitude(), location.getLongitude(), distance);
                boolean inside = distance[0] <= fence.geofence.getRadius();
                int transition = inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
                boolean report;
                if (fence.inside == null) {
                    // The first fix after adding reports only what the initial trigger asks for.
                    report = (fence.initialTrigger & transition) != 0;
                } else {
                    report = fence.inside != inside;
                }
                fence.inside = inside;
                if (report && (fence.geofence.getTransitionTypes() & transition) != 0) {
                    send(fence.geofence, transition, location);
                }
            }
        }

        private void send(Geofence geofence, int transition, Location location) {
            // Carries only the transition and the fix, not which geofence was crossed; real
            // GeofencingEvent also lists the triggering geofences.
            Intent event = GeofencingEvent.toIntent(transition, location);
            try {
                pendingIntent.send(context, 0, event);
            } catch (PendingIntent.CanceledException e) {
                removeGeofences(pendingIntent);
            }
        }
    }

    private static class Fence {
        final Geofence geofence;
        final int initialTrigger;
        final long expiresAt;
        Boolean inside;

        Fence(Geofence geofence, int initialTrigger) {
            this.geofence = geofence;
            this.initialTrigger = initialTrigger;
            this.expiresAt = geofence.getExpirationDuration() < 0 ? -1
                    : SystemClock.elapsedRealtime() + geofence.getExpirationDuration();
        }
    }
}
