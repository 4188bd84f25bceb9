/*
 * Stand-in for Google Play services location (it needs the Play services app): hands out the
 * fused location client.
 */
package com.google.android.gms.location;

import android.content.Context;

public final class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
