/*
 * Static helpers that read the ad ids from string resources, format days and measure the screen
 * for the current configuration, and keep MediaStore image rows in step with a photo's location or
 * removal. They share no state and read everything from the Context they are given.
 */
package ru.sytelix.geoeditor.utils;

import android.content.ContentValues;
import android.content.Context;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.os.ConfigurationCompat;

import com.google.android.gms.maps.model.LatLng;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import ru.sytelix.geoeditor.R;

public class ApplicationUtils {

    @NonNull
    public static String getAdMobAppId(@NonNull Context context) {
        return context.getString(R.string.admob_app_id);
    }

    @NonNull
    public static String getInterstitialUnitId(@NonNull Context context) {
        return context.getString(R.string.admob_interstitial_unit_id);
    }

    /**
     * The day of the timestamp, as the date headers of the gallery show it.
     */
    @NonNull
    public static String getMessagesFormattedDate(@NonNull Context context, long timestamp) {
        // Uses the long style of the first configured locale, so the header text follows the
        // device language rather than a fixed pattern.
        return DateFormat.getDateInstance(DateFormat.LONG, getCurrentLocale(context)).format(new Date(timestamp));
    }

    public static int getScreenWidth(@NonNull Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static float convertDpToPixels(@NonNull Context context, int dp) {
        // Multiplies by the display density: 8 dp at density 2.0 gives 16.0 pixels, and the float
        // is left for the caller to round.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    @NonNull
    public static Locale getCurrentLocale(@NonNull Context context) {
        // The first locale in the configuration's list is the user's top preference.
        return ConfigurationCompat.getLocales(context.getResources().getConfiguration()).get(0);
    }

    /**
     * Sets the location of the photo's MediaStore row, or clears it for a null location. Returns
     * true when a row was changed.
     */
    public static boolean saveLatLngToMediaStore(@NonNull Context context, @NonNull String path, @Nullable LatLng latLng) {
        ContentValues values = new ContentValues();
        // A null value is stored as SQL NULL, which clears the column rather than writing zero.
        values.put(MediaStore.Images.Media.LATITUDE, latLng == null ? null : latLng.latitude);
        values.put(MediaStore.Images.Media.LONGITUDE, latLng == null ? null : latLng.longitude);
        // Rows are matched on the DATA column equal to the path, passed as a selection argument; a
        // path with no row gives false.
        return context.getContentResolver().update(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values,
                MediaStore.Images.Media.DATA + " = ?", new String[]{path}) > 0;
    }

    public static boolean deleteFromMediaStore(@NonNull Context context, @NonNull String path) {
        return context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Images.Media.DATA + " = ?", new String[]{path}) > 0;
    }
}
