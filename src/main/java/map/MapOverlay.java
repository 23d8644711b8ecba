package map;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import family.tracker.my.R;
import places.PlaceLabel;

/**
 * Info window of the family map: a place marker shows its name; a member marker shows the battery
 * level (its title) and how long ago the location was taken (its snippet); a marker without a
 * title (the user's own) shows an empty window.
 */
public class MapOverlay implements GoogleMap.InfoWindowAdapter {

    private final Context context;

    public MapOverlay(Context context) {
        this.context = context;
    }

    /** Null: the map's own frame is kept around getInfoContents. */
    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        TextView snippet = new TextView(context);
        if (marker.getTag() instanceof PlaceLabel || marker.getTitle() == null) {
            title.setText(marker.getTitle());
            snippet.setVisibility(View.GONE);
        } else {
            title.setText(context.getString(R.string.map_battery, marker.getTitle()));
            snippet.setText(marker.getSnippet());
        }
        layout.addView(title);
        layout.addView(snippet);
        return layout;
    }
}
