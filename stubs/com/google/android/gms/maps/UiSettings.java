/*
 * Stand-in for Google Play services maps: the map's own controls. The stand-in map draws none.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
