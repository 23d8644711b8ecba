package model;

import android.location.Location;

import tracker.location.model.HyperTrackLocation;

/**
 * The recorded location the tracker stores and reports: HyperTrackLocation under the name the
 * tracking classes use.
 */
public class TrackedLocation extends HyperTrackLocation {

    public TrackedLocation(Location location, String provider, int batteryLevel) {
        super(location, provider, batteryLevel);
    }
}
