/*
 * Lists places by name and routes taps and long presses on them. Each bind attaches a click
 * listener that reads the holder's position at tap time and picks a listener by the place's type.
 * A long press stores that position in selectedPosition and lets the view go on to the context
 * menu built by the holder. The host reads getSelectedPosition when a menu item is chosen, so the
 * long press must come before the menu selection.
 */
package adapters;

import android.content.Context;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import family.tracker.my.R;
import tracker.tech.library.network.models.Place;

/**
 * The user's places as a list. A tap goes to the place listener or, for a popular place, to the
 * popular-place listener; a long press remembers the row and opens its menu (101 delete, 102 edit).
 */
public class PlacesAdapter extends RecyclerView.Adapter<PlacesAdapter.PlaceHolder> {

    /** Told the position of the row that was tapped. */
    public interface PlaceClickListener {
        void onClick(int position);
    }

    private final List<Place> places;
    private final Fragment host;
    private final PlaceClickListener placeListener;
    private final PlaceClickListener popularPlaceListener;
    /**
     * Stays 0 until the first long press; after that it holds the last long-pressed row.
     */
    private int selectedPosition;

    /**
     * The context is not kept; rows are inflated with the host fragment's layout inflater.
     */
    public PlacesAdapter(List<Place> places, Context context, Fragment host,
                         PlaceClickListener placeListener, PlaceClickListener popularPlaceListener) {
        this.places = places;
        this.host = host;
        this.placeListener = placeListener;
        this.popularPlaceListener = popularPlaceListener;
    }

    /** The row last long-pressed, which the context menu acts on. */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public int getItemCount() {
        return places.size();
    }

    @Override
    public PlaceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PlaceHolder(host.getLayoutInflater().inflate(R.layout.item_place, parent, false));
    }

    @Override
    public void onBindViewHolder(PlaceHolder holder, int position) {
        Place place = places.get(position);
        holder.name.setText(place.getName());
        holder.itemView.setOnClickListener(v -> {
            // Read when the tap happens rather than taken from the bind-time position, so it
            // matches the row after items above it have moved.
            int row = holder.getAdapterPosition();
            if (places.get(row).getType() == Place.TypePlace.PopularPlace) {
                popularPlaceListener.onClick(row);
            } else {
                placeListener.onClick(row);
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            // Returning false leaves the long click unconsumed, so the view goes on to show the
            // context menu built in onCreateContextMenu.
            selectedPosition = holder.getAdapterPosition();
            return false;
        });
    }

    public class PlaceHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {
        TextView name;

        PlaceHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.place_name);
            itemView.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
            // Both items use group 0 and order 0, so they appear in the order added: delete, then
            // edit.
            menu.add(0, 101, 0, R.string.place_delete);
            menu.add(0, 102, 0, R.string.place_edit);
        }
    }
}
