/*
 * Holds a latitude and longitude pair and exposes both through read-only getters.
 */
package tracker.location.model;

public class Coordinates {
    private double latitude;
    private double longitude;

    public double getLatitude() {
        return latitude;
    }
    public double getLongitude() {
        return longitude;
    }
}
