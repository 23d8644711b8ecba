/*
 * Tracks whether GPS satellites currently contribute to location fixes, and reports this as the
 * "gps" or "non_gps" source string. The flag starts false, changes only inside onGpsStatusChanged,
 * and getLocationSource reads it.
 */
package app.location2;

import android.annotation.SuppressLint;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.LocationManager;

import java.util.Iterator;

import app.core.Logger;

public class GpsStatusListener implements GpsStatus.Listener {

    private LocationManager locationManager;
    private boolean gpsActive;

    public GpsStatusListener(LocationManager locationManager) {
        this.locationManager = locationManager;
    }

    public String getLocationSource() {
        return gpsActive ? "gps" : "non_gps";
    }

    @Override
    public void onGpsStatusChanged(int event) {
        // Without a LocationManager every event is ignored, so the source keeps its last value.
        if (locationManager != null) {
            try {
                @SuppressLint("MissingPermission") GpsStatus gpsStatus = locationManager.getGpsStatus(null);
                switch (event) {
                    case GpsStatus.GPS_EVENT_FIRST_FIX:
                        gpsActive = true;
                        break;
                    case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                        // With no satellites reported the previous state is kept
                        Iterable<GpsSatellite> satellites = gpsStatus.getSatellites();
                        // The flag ends true as soon as any satellite is used in a fix; each
                        // unused satellite seen before that sets it false, so with three
                        // satellites where only the third is used it still ends true.
                        for (Iterator<GpsSatellite> it = satellites.iterator(); it
                                .hasNext(); ) {
                            GpsSatellite gpsSatellite = it.next();
                            if (gpsSatellite.usedInFix()) {
                                gpsActive = true;
                                break;
                            }
                            gpsActive = false;
                        }
                        break;
                    case GpsStatus.GPS_EVENT_STARTED:
                        gpsActive = false;
                        break;
                    case GpsStatus.GPS_EVENT_STOPPED:
                        gpsActive = false;
                        break;
                    // Other events, like starting or stopping, clear the flag until a fix or a
                    // used satellite is seen.
                    default:
                        gpsActive = false;
                        break;
                }
            } catch (Exception e) {
                // A failure is logged and leaves the flag unchanged.
                Logger.logError("GPSStatusListener", e.getMessage(), e);
            }

        }
    }
}
