/*
 * Implements all three ViewPager.OnPageChangeListener callbacks as no-ops, so a subclass overrides
 * only the callbacks it needs.
 */
package ru.sytelix.geoeditor.ui.callback;

import android.support.v4.view.ViewPager;

public class EmptyPageChangeListener implements ViewPager.OnPageChangeListener {

    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(final int position) {

    }

    @Override
    public void onPageScrollStateChanged(final int state) {

    }
}
