package map;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Info-window adapter that adds nothing of its own: the map's plain window (a marker's title and
 * snippet, none for a marker without a title) is shown.
 */
public class EmptyOverlay implements GoogleMap.InfoWindowAdapter {

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }
}
