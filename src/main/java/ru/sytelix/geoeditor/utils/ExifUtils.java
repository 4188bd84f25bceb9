package ru.sytelix.geoeditor.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.media.ExifInterface;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;

public class ExifUtils {

    private static final String[] GPS_TAGS = {
            ExifInterface.TAG_GPS_LATITUDE,
            ExifInterface.TAG_GPS_LATITUDE_REF,
            ExifInterface.TAG_GPS_LONGITUDE,
            ExifInterface.TAG_GPS_LONGITUDE_REF,
    };

    /**
     * Null when the file can't be read.
     */
    @Nullable
    public static ExifInterface getExif(@NonNull String path) {
        try {
            return new ExifInterface(path);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Writes the location into the file, or removes it for a null location. False when there is
     * no EXIF or the file can't be saved.
     */
    public static boolean setLatLngToExif(@Nullable ExifInterface exif, @Nullable LatLng latLng) {
        if (exif == null) {
            return false;
        }
        if (latLng != null) {
            exif.setLatLong(latLng.latitude, latLng.longitude);
        } else {
            for (String tag : GPS_TAGS) {
                exif.setAttribute(tag, null);
            }
        }
        try {
            exif.saveAttributes();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
