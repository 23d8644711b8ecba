package map;

import android.content.Context;

/**
 * Map bounds helper of the family map, made with the presenter's context.
 */
public class BoundsHelper {

    private final Context context;

    public BoundsHelper(Context context) {
        this.context = context;
    }
}
