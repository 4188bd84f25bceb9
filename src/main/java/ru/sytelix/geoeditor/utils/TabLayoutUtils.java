/*
 * Reaches the tab views through the TabLayout's first child, taken as the strip holding one view
 * per tab, to enable or disable them all or fetch one by position.
 */
package ru.sytelix.geoeditor.utils;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;

public class TabLayoutUtils {

    public static void  enableTabs(TabLayout tabLayout, Boolean enable) {
        ViewGroup tabStrip = getTabViewGroup(tabLayout);
        if (tabStrip != null) {
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                View tabView = tabStrip.getChildAt(i);
                if (tabView != null) {
                    tabView.setEnabled(enable);
                }
            }
        }
    }

    public static View getTabView(TabLayout tabLayout, int position) {
        ViewGroup tabStrip = getTabViewGroup(tabLayout);
        // Out-of-range positions give null, as does a layout whose strip cannot be found.
        if (tabStrip != null && tabStrip.getChildCount() > position) {
            return tabStrip.getChildAt(position);
        }
        return null;
    }

    private static ViewGroup getTabViewGroup(TabLayout tabLayout) {
        ViewGroup viewGroup = null;
        // Null when the layout is null, has no children, or its first child is not a ViewGroup;
        // enableTabs then does nothing.
        if (tabLayout != null && tabLayout.getChildCount() > 0) {
            View view = tabLayout.getChildAt(0);
            if (view != null && view instanceof ViewGroup) {
                viewGroup = (ViewGroup) view;
            }
        }
        return viewGroup;
    }
}
