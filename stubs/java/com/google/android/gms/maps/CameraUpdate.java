// Stand-in for Google Maps' CameraUpdate (play-services-maps): the Maps SDK draws through the Play
// services app, which these machines lack. It keeps where the camera is to go.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int width;
    private final int height;
    private final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int width, int height, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
        this.padding = padding;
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

    /** Stand-in accessor: the view width given with the bounds, or 0 for the map's own size. */
    public int getWidth() {
        return width;
    }

    /** Stand-in accessor: the view height given with the bounds, or 0 for the map's own size. */
    public int getHeight() {
        return height;
    }

    /** Stand-in accessor: the padding in pixels around the bounds. */
    public int getPadding() {
        return padding;
    }
}
