/*
 * Supplies the gallery's two tabs, photos and albums, to a ViewPager, each with its own fragment
 * and a localized title. Any position other than TAB_ALBUMS falls back to the photos tab.
 */
package ru.sytelix.geoeditor.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import ru.sytelix.geoeditor.R;
import ru.sytelix.geoeditor.ui.fragment.GalleryAlbumsFragment;
import ru.sytelix.geoeditor.ui.fragment.GalleryPicturesFragment;

public class GalleryTabsPagerAdapter extends FragmentPagerAdapter {
    public static final int TAB_IMAGES = 0;
    public static final int TAB_ALBUMS = 1;

    private static final int TABS_COUNT = 2;

    @NonNull
    private final Context mContext;

    public GalleryTabsPagerAdapter(@NonNull Context context, @Nullable FragmentManager fm) {
        super(fm);
        mContext = context;
    }

    @Override
    @Nullable
    public Fragment getItem(int position) {
        switch (position) {
            case TAB_ALBUMS:
                return new GalleryAlbumsFragment();
            case TAB_IMAGES:
            default:
                return new GalleryPicturesFragment();
        }
    }

    @Override
    @NonNull
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case TAB_ALBUMS:
                return mContext.getString(R.string.gallery_tab_albums);
            case TAB_IMAGES:
            default:
                return mContext.getString(R.string.gallery_tab_images);
        }
    }

    @Override
    public int getCount() {
        return TABS_COUNT;
    }
}
