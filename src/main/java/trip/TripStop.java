package trip;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import model.TrackedLocation;

/**
 * A place where the device stays: the fix that opened it, when it opened, the radius that counts as
 * staying, and whether a geofence has been set on it.
 */
public class TripStop {

    private TrackedLocation center;
    private String startTime;
    private double radius;
    private boolean triggered;

    public TripStop(TrackedLocation center, String startTime, double radius) {
        this.center = center;
        this.startTime = startTime;
        this.radius = radius;
    }

    public TrackedLocation getCenter() {
        return center;
    }

    public String getStartTime() {
        return startTime;
    }

    public double getRadius() {
        return radius;
    }

    public boolean isTriggered() {
        return triggered;
    }

    public void setTriggered(boolean triggered) {
        this.triggered = triggered;
    }

    /**
     * Metres from the stop's center to the location.
     */
    public double distanceTo(Location location) {
        LatLng latLng = center.getLatLng();
        float[] results = new float[1];
        Location.distanceBetween(latLng.latitude, latLng.longitude,
                location.getLatitude(), location.getLongitude(), results);
        return results[0];
    }
}
