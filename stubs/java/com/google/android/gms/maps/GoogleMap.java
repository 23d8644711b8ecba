// Stand-in for Google Maps' GoogleMap (play-services-maps). The real map draws through the Play
// services app, which these machines lack; this stand-in draws nothing and keeps what the app hands
// it (markers, the last camera move, the info-window adapter, UI settings) where a run or a test
// can read it.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {

    /** Told when a camera animation ends or is cut short. */
    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    /** Gives the view shown for a marker's info window (or its contents); null for the default. */
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    /** Map types: plain roads, or satellite images. */
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    private int mapType = MAP_TYPE_NORMAL;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private CameraUpdate camera;
    private final UiSettings uiSettings = new UiSettings();
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private Marker infoWindowMarker;
    private View infoWindowView;
    private CancelableCallback pendingCallback;
    private Runnable pendingFinish;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        return new Circle();
    }

    /** Removes every marker. */
    public void clear() {
        markers.clear();
        infoWindowMarker = null;
        infoWindowView = null;
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, 0, null);
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        animateCamera(update, 0, callback);
    }

    /**
     * Moves the camera at once and tells the callback after durationMs on the main thread, as the
     * animation would end then. A running animation is cut short first (its callback gets onCancel).
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        stopAnimation();
        camera = update;
        if (callback != null) {
            pendingCallback = callback;
            pendingFinish = () -> {
                pendingCallback = null;
                pendingFinish = null;
                callback.onFinish();
            };
            handler.postDelayed(pendingFinish, Math.max(0, durationMs));
        }
    }

    /** Stops a running camera animation; its callback gets onCancel. */
    public void stopAnimation() {
        if (pendingFinish != null) {
            handler.removeCallbacks(pendingFinish);
            CancelableCallback callback = pendingCallback;
            pendingCallback = null;
            pendingFinish = null;
            callback.onCancel();
        }
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        this.infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        this.onInfoWindowClickListener = listener;
    }

    public void setMapType(int type) {
        this.mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    // ---- stand-in accessors: what the real map would draw ----

    /** The markers now on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    /** The last camera move asked for, or null. */
    public CameraUpdate getCamera() {
        return camera;
    }

    /** A tap on the marker: its info window opens, built through the adapter. */
    public void clickMarker(Marker marker) {
        if (!markers.contains(marker)) {
            return;
        }
        View view = null;
        if (infoWindowAdapter != null) {
            view = infoWindowAdapter.getInfoWindow(marker);
            if (view == null) {
                view = infoWindowAdapter.getInfoContents(marker);
            }
        }
        infoWindowMarker = marker;
        infoWindowView = view;
    }

    /** A tap on the shown info window. */
    public void clickInfoWindow() {
        if (infoWindowMarker != null && onInfoWindowClickListener != null) {
            onInfoWindowClickListener.onInfoWindowClick(infoWindowMarker);
        }
    }

    /** The view the adapter gave for the shown info window (null: the default window). */
    public View getInfoWindowView() {
        return infoWindowView;
    }

    /** Called by Marker.remove. */
    public void removeMarker(Marker marker) {
        markers.remove(marker);
        if (infoWindowMarker == marker) {
            infoWindowMarker = null;
            infoWindowView = null;
        }
    }
}
