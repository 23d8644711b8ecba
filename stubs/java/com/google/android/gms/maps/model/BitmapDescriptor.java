// Stand-in for Google Maps' BitmapDescriptor (play-services-maps): the Maps SDK draws through the
// Play services app, which these machines lack. Nothing is drawn, so it keeps no image.
package com.google.android.gms.maps.model;

/** An image for a marker. */
public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
