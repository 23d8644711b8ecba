// Stand-in for Google Maps' BitmapDescriptor (play-services-maps): the Maps SDK draws through the
// Play services app, which these machines lack. It keeps the image it was made from.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** An image for a marker: a bitmap, or a drawable resource id (0 when made from a bitmap). */
public final class BitmapDescriptor {
    private final Bitmap bitmap;
    private final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }

    /** Stand-in accessor: the bitmap given to fromBitmap, or null. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** Stand-in accessor: the resource id given to fromResource, or 0. */
    public int getResourceId() {
        return resourceId;
    }
}
