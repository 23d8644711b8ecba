/*
 * Holds driving data for one response: a list of coordinates plus incident counts, a driving style
 * value and a maximum speed. getLatLngList logs the raw list and then turns each stored
 * Coordinates into a map LatLng point, keeping their order. The numeric fields have plain getters
 * and setters. Locations has no setter and no direct getter, so code outside this class reaches it
 * only through that conversion.
 */
package tracker.tech.library.network.models;

import tracker.location.model.Coordinates;

import com.google.android.gms.maps.model.LatLng;

import app.core.Logger;

import java.util.ArrayList;
import java.util.List;

public class ResponceDriverInfo {
    private final static String TAG = "ResponceDriverInfo";

    private List<Coordinates> Locations;
    private int CriticalIncidents;
    private int DrivingStyle;
    private int IncidentBoost;
    private int IncidentBraking;
    private double MaxSpeed;

    public List<LatLng> getLatLngList(){
        Logger.debug(TAG, "getLatLngList(): " + Locations);
        final List<LatLng> latLngs = new ArrayList<>();
        // A null Locations gives an empty, non-null list, so callers can iterate over the result
        // without a null check; for example, three stored coordinates give three LatLng points in
        // the same order.
        if (Locations != null) {
            for (final Coordinates coordinates:Locations) {
                latLngs.add(new LatLng(coordinates.getLatitude(), coordinates.getLongitude()));
            }
        }
        return latLngs;
    }

    public int getCriticalIncidents() {
        return CriticalIncidents;
    }

    public int getDrivingStyle() {
        return DrivingStyle;
    }

    public int getIncidentBoost() {
        return IncidentBoost;
    }

    public int getIncidentBraking() {
        return IncidentBraking;
    }

    public double getMaxSpeed() {
        return MaxSpeed;
    }

    public void setCriticalIncidents(int criticalIncidents) {
        CriticalIncidents = criticalIncidents;
    }

    public void setDrivingStyle(int drivingStyle) {
        DrivingStyle = drivingStyle;
    }

    public void setIncidentBoost(int incidentBoost) {
        IncidentBoost = incidentBoost;
    }

    public void setIncidentBraking(int incidentBraking) {
        IncidentBraking = incidentBraking;
    }

    public void setMaxSpeed(double maxSpeed) {
        MaxSpeed = maxSpeed;
    }
}
