/*
 * Stand-in for Google Mobile Ads (not served here, and it needs the Play services app). No ad
 * server exists: nothing is ever loaded.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

    public static void initialize(Context context, String applicationId) {
    }
}
