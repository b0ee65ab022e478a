// Stand-in for Google Maps' GoogleMap: keeps its markers, camera position and listeners; draws nothing.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2f);
    private int mapType = MAP_TYPE_NORMAL;
    private OnMapClickListener clickListener;
    private OnMapLoadedCallback loadedCallback;
    private boolean shown;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        markers.clear();
    }

    /** Moves the camera at once; the callback, if any, is told the move finished. */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        cameraPosition = update.position;
        if (callback != null) callback.onFinish();
    }

    public void stopAnimation() {
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    /** Called back once, on the main thread, when the MapView has been shown (resumed). */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        loadedCallback = callback;
        if (shown) postLoaded();
    }

    // Stand-in only: the markers now on the map.
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    // Stand-in only: a tap on the map at point, as a test would make it.
    public void performClick(LatLng point) {
        if (clickListener != null) clickListener.onMapClick(point);
    }

    void onShown() {
        if (shown) return;
        shown = true;
        postLoaded();
    }

    private void postLoaded() {
        final OnMapLoadedCallback callback = loadedCallback;
        loadedCallback = null;
        if (callback != null) new Handler(Looper.getMainLooper()).post(callback::onMapLoaded);
    }
}
