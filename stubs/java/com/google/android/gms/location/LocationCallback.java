// Stand-in for Play services' LocationCallback (play-services-location): what the
// FusedLocationProviderClient stand-in calls with each location update.
package com.google.android.gms.location;

/** Receives the location updates of a request. */
public abstract class LocationCallback {
    public abstract void onLocationResult(LocationResult locationResult);
}
