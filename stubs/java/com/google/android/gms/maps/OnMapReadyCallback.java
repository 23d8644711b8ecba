// Stand-in for Google Maps' OnMapReadyCallback (play-services-maps): the Maps SDK draws through the
// Play services app, which these machines lack.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
