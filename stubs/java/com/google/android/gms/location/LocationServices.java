// Stand-in for Play services' LocationServices (play-services-location). Fused location and
// geofencing need the Play services app, which these machines lack; the clients handed out here
// do their work through Android's LocationManager.
package com.google.android.gms.location;

import android.content.Context;

/** Entry point to the location clients. */
public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static GeofencingClient getGeofencingClient(Context context) {
        return new GeofencingClient(context);
    }
}
