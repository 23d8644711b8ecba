package listener;

import android.view.View;

/**
 * Told when a list row is clicked, with the row's adapter position.
 */
public interface ItemClickListener {
    void onItemClick(View view, int position);
}
