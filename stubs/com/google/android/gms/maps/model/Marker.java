/*
 * Stand-in for Google Play services maps: a marker on the map. Its info window is shown by the
 * map that added it.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

    private final GoogleMap mHost;
    private final LatLng mPosition;
    private String mTitle;
    private String mSnippet;

    public Marker(GoogleMap host, MarkerOptions options) {
        mHost = host;
        mPosition = options.position;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getSnippet() {
        return mSnippet;
    }

    public void setSnippet(String snippet) {
        mSnippet = snippet;
    }

    public void showInfoWindow() {
        mHost.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        mHost.hideInfoWindow(this);
    }
}
