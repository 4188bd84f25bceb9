/*
 * Stand-in for Google Play services maps: the map a MapView hands out. It keeps the map type,
 * the camera and the listeners, and shows a marker's info window, framing the contents from the
 * InfoWindowAdapter the app sets, on its MapView; it draws no tiles and makes no gestures of its own.
 */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public final class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng latLng);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnInfoWindowLongClickListener {
        void onInfoWindowLongClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final MapView mMapView;
    private final UiSettings mUiSettings = new UiSettings();
    private int mMapType;
    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), 2);
    private OnCameraMoveListener mCameraMoveListener;
    private OnInfoWindowClickListener mInfoWindowClickListener;
    private OnInfoWindowLongClickListener mInfoWindowLongClickListener;
    private InfoWindowAdapter mInfoWindowAdapter;
    private Marker mInfoWindowMarker;
    private View mInfoWindow;

    GoogleMap(MapView mapView) {
        mMapView = mapView;
        setMapType(MAP_TYPE_NORMAL);
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public int getMapType() {
        return mMapType;
    }

    public void setMapType(int type) {
        mMapType = type;
        mMapView.setBackgroundColor(type == MAP_TYPE_HYBRID ? Color.rgb(46, 74, 46) : Color.rgb(232, 228, 216));
    }

    /**
     * Removes the markers; the stand-in keeps none but the one whose info window is shown.
     */
    public void clear() {
        if (mInfoWindowMarker != null) {
            hideInfoWindow(mInfoWindowMarker);
        }
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(this, options);
    }

    public void moveCamera(CameraUpdate update) {
        mCameraPosition = new CameraPosition(update.target, Float.isNaN(update.zoom) ? mCameraPosition.zoom : update.zoom);
        if (mCameraMoveListener != null) {
            mCameraMoveListener.onCameraMove();
        }
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    /**
     * The stand-in draws no location layer, on or off.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    /**
     * The stand-in makes no gestures, so this listener is never called.
     */
    public void setOnMapClickListener(OnMapClickListener listener) {
    }

    /**
     * The stand-in makes no gestures, so this listener is never called.
     */
    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
    }

    /**
     * The stand-in makes no gestures, so this listener is never called.
     */
    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        mCameraMoveListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mInfoWindowClickListener = listener;
    }

    public void setOnInfoWindowLongClickListener(OnInfoWindowLongClickListener listener) {
        mInfoWindowLongClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    public void showInfoWindow(Marker marker) {
        clear();
        FrameLayout window = new FrameLayout(mMapView.getContext());
        window.setBackgroundColor(Color.WHITE);
        window.setPadding(16, 16, 16, 16);
        window.addView(mInfoWindowAdapter.getInfoContents(marker));
        window.setOnClickListener(v -> mInfoWindowClickListener.onInfoWindowClick(marker));
        window.setOnLongClickListener(v -> {
            mInfoWindowLongClickListener.onInfoWindowLongClick(marker);
            return true;
        });
        mInfoWindowMarker = marker;
        mInfoWindow = window;
        mMapView.addView(window, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void hideInfoWindow(Marker marker) {
        if (marker == mInfoWindowMarker) {
            mMapView.removeView(mInfoWindow);
            mInfoWindowMarker = null;
            mInfoWindow = null;
        }
    }
}
