/*
 * Serializes a position as a GeoJSON Point, keeping the coordinates array in
 * longitude-then-latitude order as the GeoJSON standard requires. The getters read positions in
 * that array directly. equals and hashCode depend only on the coordinates, not on the type string.
 */
package tracker.location.model;

import android.location.Location;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Arrays;

public class GeoJsonPoint implements Serializable{
    @SerializedName("type")
    private String type;

    // Stored as [longitude, latitude]
    @SerializedName("coordinates")
    private double[] coordinates;

    /**
     * A null Location leaves type and coordinates null. In that state the getters throw
     * NullPointerException, and equals returns false against every other instance.
     */
    public GeoJsonPoint (Location location) {
        if (location == null) {
            return;
        }

        type = "Point";
        coordinates = new double[2];
        coordinates[0] = location.getLongitude();
        coordinates[1] = location.getLatitude();
    }

    public double getLatitude() {
        return coordinates[1];
    }
    public double getLongitude() {
        return coordinates[0];
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o == null || o.getClass() != this.getClass()) {
            return false;
        }
        if (coordinates == null) {
            return false;
        } else {
            GeoJsonPoint geoJsonLocation = (GeoJsonPoint) o;
            if (geoJsonLocation.coordinates == null) {
                return false;
            } else {
                // Both doubles are compared with ==, so a NaN coordinate never matches anything.
                return coordinates[0] == geoJsonLocation.coordinates[0] && coordinates[1] == geoJsonLocation.coordinates[1];
            }
        }
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode returns 0 for a null array.
        return Arrays.hashCode(coordinates);
    }

    @Override
    public String toString() {
        return "GeoJSONLocation{" +
                "type='" + type + '\'' +
                ", coordinates=" + Arrays.toString(coordinates) +
                '}';
    }
}
