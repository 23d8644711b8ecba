/*
 * Holds a user's last reported position together with battery level, name, icon, time, a single
 * place string and a list of UserPlace entries. Gson maps the annotated fields to capitalized JSON
 * keys such as UserId, Latitude and Places. bitmap and bearing have neither annotation nor
 * constructor argument. They stay null until their setters are called, so getBitmap and getBearing
 * may return null.
 */
package tracker.tech.library.network.models;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LastLocation {
    @Expose
    @SerializedName("UserId")
    private String userId;
    @Expose
    @SerializedName("Latitude")
    private double latitude;
    @Expose
    @SerializedName("Longitude")
    private double longitude;
    @Expose
    @SerializedName("Battery")
    private double battery;
    @Expose
    @SerializedName("Name")
    private String name;
    @Expose
    @SerializedName("Place")
    private String place;
    @Expose
    @SerializedName("Icon")
    private String icon;
    @Expose
    @SerializedName("Time")
    private String time;

    private Bitmap bitmap;

    @Expose
    @SerializedName("Places")
    private List<UserPlace> places;

    private Float bearing;

    /**
     * Sets place to null explicitly and leaves places, bitmap and bearing unset. The argument
     * order is latitude then longitude, the same order getPosition passes to LatLng.
     */
    public LastLocation(String id, double latitude, double longitude, double battery, String name, String icon, String time) {
        this.userId = id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.battery = battery;
        this.name = name;
        this.place = null;
        this.icon = icon;
        this.time = time;
    }

    /**
     * Boxes the primitive field, so the returned Double is never null.
     */
    public Double getBattery() {
        return battery;
    }

    /**
     * Builds a new LatLng on every call. LatLng clamps latitude to -90..90 and wraps longitude
     * into -180..180, so a stored longitude of 190 comes back here as -170 but stays 190 in
     * getLongitude.
     */
    public LatLng getPosition() {
        return new LatLng(latitude, longitude);
    }

    /**
     * Lists every field except bitmap. places is printed through the list's own toString.
     */
    @Override
    public String toString() {
        return "LastLocation{" +
                "userId='" + userId + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", battery=" + battery +
                ", name='" + name + '\'' +
                ", place='" + place + '\'' +
                ", icon='" + icon + '\'' +
                ", time='" + time + '\'' +
                ", places=" + places +
                ", bearing=" + bearing +
                '}';
    }

    public Float getBearing() {
        return bearing;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getIcon() {
        return icon;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public String getPlace() {
        return place;
    }

    public List<UserPlace> getPlaces() {
        return places;
    }

    public String getTime() {
        return time;
    }

    public String getUserId() {
        return userId;
    }

    public void setBattery(double battery) {
        this.battery = battery;
    }

    public void setBearing(Float bearing) {
        this.bearing = bearing;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public void setPlaces(List<UserPlace> places) {
        this.places = places;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Returns null regardless of the object's state, as do getTitle and getZIndex below; no field
     * backs any of the three.
     */
    public String getSnippet() {
        return null;
    }

    public String getTitle() {
        return null;
    }

    public Float getZIndex() {
        return null;
    }
}
