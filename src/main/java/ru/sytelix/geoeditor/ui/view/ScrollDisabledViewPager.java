/*
 * A flag is checked before each touch path to gate the pager's swipe. While it is false, both
 * overrides return false without calling the base class, so touches are neither taken nor consumed
 * and go back up to the parent view.
 */
package ru.sytelix.geoeditor.ui.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be switched off; while off it neither intercepts nor handles
 * touches.
 */
public class ScrollDisabledViewPager extends ViewPager {

    /**
     * Starts true, so swiping works until setEnableSwipe(false) is called.
     */
    private boolean mIsSwipeEnabled = true;

    public ScrollDisabledViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnableSwipe(boolean enable) {
        mIsSwipeEnabled = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return mIsSwipeEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mIsSwipeEnabled && super.onTouchEvent(event);
    }
}
