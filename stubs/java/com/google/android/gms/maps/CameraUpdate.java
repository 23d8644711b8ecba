// Stand-in for Google Maps' CameraUpdate (play-services-maps): the Maps SDK draws through the Play
// services app, which these machines lack. It keeps where the camera is to go.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
    }

    /** Stand-in accessor: the point the camera centres on (the bounds' centre for a bounds update). */
    public LatLng getTarget() {
        return target;
    }

    /** Stand-in accessor: the zoom level, or NaN for a bounds update. */
    public float getZoom() {
        return zoom;
    }

    /** Stand-in accessor: the area to fit, or null. */
    public LatLngBounds getBounds() {
        return bounds;
    }
}
