// Stand-in for Play services' GeofencingEvent (play-services-location): the crossing that the
// GeofencingClient stand-in puts into the intent it sends.
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;

/** One geofence crossing, read from the intent a geofence's PendingIntent delivers. */
public class GeofencingEvent {
    private static final String EXTRA_TRANSITION = "com.google.android.gms.location.GeofencingEvent.transition";
    private static final String EXTRA_LOCATION = "com.google.android.gms.location.GeofencingEvent.location";

    private final int transition;
    private final Location location;

    private GeofencingEvent(int transition, Location location) {
        this.transition = transition;
        this.location = location;
    }

    static Intent toIntent(int transition, Location location) {
        return new Intent()
                .putExtra(EXTRA_TRANSITION, transition)
                .putExtra(EXTRA_LOCATION, location);
    }

    /** The event the intent carries, or null when it carries none. */
    public static GeofencingEvent fromIntent(Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_TRANSITION)) {
            return null;
        }
        return new GeofencingEvent(intent.getIntExtra(EXTRA_TRANSITION, -1),
                (Location) intent.getParcelableExtra(EXTRA_LOCATION));
    }

    /** Geofence.GEOFENCE_TRANSITION_ENTER or GEOFENCE_TRANSITION_EXIT. */
    public int getGeofenceTransition() {
        return transition;
    }

    public Location getTriggeringLocation() {
        return location;
    }
}
