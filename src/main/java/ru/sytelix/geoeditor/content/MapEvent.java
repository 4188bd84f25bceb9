/*
 * Wraps one map position, which may be null, into an object other code can pass around.
 */
package ru.sytelix.geoeditor.content;

import android.support.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;

public class MapEvent {

    @Nullable
    private LatLng latLng;

    public MapEvent(@Nullable LatLng latLng){
        this.latLng = latLng;
    }

    @Nullable
    public LatLng getLatLng(){
        return latLng;
    }
}
