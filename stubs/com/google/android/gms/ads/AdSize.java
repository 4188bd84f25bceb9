/*
 * Stand-in for Google Mobile Ads: a banner's size.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {

    /**
     * Always 50 dp here; the real smart banner's height depends on the screen.
     */
    public static final AdSize SMART_BANNER = new AdSize(50);

    private final int mHeightDp;

    private AdSize(int heightDp) {
        mHeightDp = heightDp;
    }

    public int getHeightInPixels(Context context) {
        return Math.round(mHeightDp * context.getResources().getDisplayMetrics().density);
    }
}
