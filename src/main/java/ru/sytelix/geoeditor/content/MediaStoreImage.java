/*
 * Holds one image record: a numeric id, a file path, a date and an optional location. getPath
 * never returns null.
 */
package ru.sytelix.geoeditor.content;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;

public class MediaStoreImage {
    private int id;
    @Nullable
    private String path;
    private long date;
    @Nullable
    private LatLng latLng;

    public MediaStoreImage(int id, @Nullable String path, long date, double latitude, double longitude){
        this.id = id;
        this.path = path;
        this.date = date;
        // A location is created only when both coordinates are non-zero. For example, (0, 37.6) or
        // (55.7, 0) leaves latLng null.
        if(latitude != 0 && longitude != 0) {
            latLng = new LatLng(latitude, longitude);
        }
    }

    public int getId(){
        return id;
    }

    @NonNull
    public String getPath(){
        return (path == null) ? "" : path;
    }

    public long getDate(){
        return date;
    }

    @Nullable
    public LatLng getLatLng(){
        return latLng;
    }

    public void setLatLng(@Nullable LatLng latLng){
        this.latLng = latLng;
    }
}
