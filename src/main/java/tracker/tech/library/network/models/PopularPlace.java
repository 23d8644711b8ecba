/*
 * Mutable coordinate pair plus a numeric time, all doubles that default to 0.0. Place's first
 * constructor copies the latitude and longitude and ignores the time.
 */
package tracker.tech.library.network.models;

public class PopularPlace {
    private double Latitude;
    private double Longitude;
    private double Time;

    public double getLatitude() {
        return Latitude;
    }

    public double getLongitude() {
        return Longitude;
    }

    public double getTime() {
        return Time;
    }

    public void setLatitude(double Latitude) {
        this.Latitude = Latitude;
    }

    public void setLongitude(double Longitude) {
        this.Longitude = Longitude;
    }

    public void setTime(double Time) {
        this.Time = Time;
    }
}
