/*
 * Captures a platform Location as a serializable snapshot whose fields carry JSON names for Gson.
 * The position is stored as a GeoJSON point, alongside optional accuracy, altitude, speed and
 * bearing. The Location constructor fills the fields, and getLatLng converts the point into a
 * map-library LatLng. equals and hashCode both cover all five fields, so they stay consistent with
 * each other.
 */
package tracker.location.model;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ExpandedLocation implements Serializable {
    @SerializedName("geojson")
    private GeoJsonPoint geoJson;

    @SerializedName("accuracy")
    private Float accuracy;

    @SerializedName("altitude")
    private Double altitude;

    @SerializedName("speed")
    private Float speed;

    @SerializedName("bearing")
    private Float bearing;
    
    /**
     * Leaves every field null, the same state the Location constructor produces when given null.
     */
    public ExpandedLocation() {

    }

    public Float getAccuracy() {
        return accuracy;
    }

    public Double getAltitude() {
        return altitude;
    }

    public Float getBearing() {
        return bearing;
    }

    public GeoJsonPoint getGeoJson() {
        return geoJson;
    }

    /**
     * Returns null when no point is set, for example after the no-argument constructor. Otherwise
     * it reads the point's longitude-first array and builds LatLng in its latitude-first order.
     */
    public LatLng getLatLng() {
        if (geoJson == null) {
            return null;
        } else {
            return new LatLng(geoJson.getLatitude(), geoJson.getLongitude());
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ExpandedLocation that = (ExpandedLocation) o;

        // Each nullable field matches when both sides are null or both are equal. Float.equals
        // compares bit patterns, so 0.0f and -0.0f count as different.
        if (geoJson != null ? !geoJson.equals(that.geoJson) : that.geoJson != null) {
            return false;
        }
        if (accuracy != null ? !accuracy.equals(that.accuracy) : that.accuracy != null) {
            return false;
        }
        if (speed != null ? !speed.equals(that.speed) : that.speed != null) {
            return false;
        }
        if (bearing != null ? !bearing.equals(that.bearing) : that.bearing != null) {
            return false;
        }
        return altitude != null ? altitude.equals(that.altitude) : that.altitude == null;

    }

    public Float getSpeed() {
        return speed;
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, with a null field contributing 0, so equal
        // snapshots give equal hashes.
        int result = geoJson != null ? geoJson.hashCode() : 0;
        result = 31 * result + (accuracy != null ? accuracy.hashCode() : 0);
        result = 31 * result + (speed != null ? speed.hashCode() : 0);
        result = 31 * result + (bearing != null ? bearing.hashCode() : 0);
        result = 31 * result + (altitude != null ? altitude.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // The GeoJSON point is printed under the label "location".
        return "ExpandedLocation{" +
                "location=" + geoJson +
                ", accuracy=" + accuracy +
                ", speed=" + speed +
                ", bearing=" + bearing +
                ", altitude=" + altitude +
                '}';
    }

    /**
     * A null Location returns early and leaves an all-null snapshot.
     */
    public ExpandedLocation(Location location) {
        if (location == null) {
            return;
        }
        geoJson = new GeoJsonPoint(location);
        // Accuracy is copied every time, but altitude, speed and bearing stay null unless the
        // Location reports having them. A null in those fields therefore means the value was not
        // measured, not that it was zero.
        accuracy = location.getAccuracy();
        if (location.hasAltitude()) {
            altitude = location.getAltitude();
        }
        if (location.hasSpeed()) {
            speed = location.getSpeed();
        }
        if (location.hasBearing()) {
            bearing = location.getBearing();
        }
    }
}
