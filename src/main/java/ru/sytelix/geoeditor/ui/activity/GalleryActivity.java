/*
 * Shows the device's JPEG photos in a pager with an image tab and an album tab. It keeps two
 * selections, image paths and album folder paths, which the tab fragments read through the getters
 * and report back through onImageChecked and onAlbumChecked. The activity sends RxBus events
 * addressed by tab id to tell a tab to check all, uncheck, show an album or refresh. Menu actions
 * run a ProgressTask that saves a location, erases geotags or deletes files, and
 * onSuccessLocationSaved then updates the shared image list and the tabs. A chosen location panel
 * and an ad banner take turns in the strip above the pager, whose top margin is moved to make
 * room.
 */
package ru.sytelix.geoeditor.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import ru.sytelix.geoeditor.R;
import ru.sytelix.geoeditor.content.Event;
import ru.sytelix.geoeditor.content.Folder;
import ru.sytelix.geoeditor.content.MediaStoreImage;
import ru.sytelix.geoeditor.ui.adapter.GalleryTabsPagerAdapter;
import ru.sytelix.geoeditor.ui.callback.OnRequestUriPermissionListener;
import ru.sytelix.geoeditor.ui.fragment.MapFragment;
import ru.sytelix.geoeditor.ui.view.GalleryToolbar;
import ru.sytelix.geoeditor.ui.view.ScrollDisabledViewPager;
import ru.sytelix.geoeditor.utils.ApplicationUtils;
import ru.sytelix.geoeditor.utils.ProgressTask;
import ru.sytelix.geoeditor.utils.RxBus;
import ru.sytelix.geoeditor.utils.SafHelper;
import ru.sytelix.geoeditor.utils.TabLayoutUtils;

public class GalleryActivity extends BaseActivity implements GalleryToolbar.OnToolbarClickListener, View.OnClickListener,
        OnRequestUriPermissionListener {

    private static final String TAG = "GalleryActivity";
    /**
     * Milliseconds that animateBanner takes to grow or shrink the pager's top margin.
     */
    public static final int BANNER_ANIMATE_DURATION = 500;
    public static final int MENU_ANIMATE_DURATION = 200;
    /**
     * Intent extra read on a fresh start: a negative value opens the map fragment over the
     * gallery, any other value is the pager index to show.
     */
    public static final String EXTRA_TAB_ID = "tab_id";
    public static final int GALLERY_REQUEST_CODE = 1005;
    private static final String STATE_LAT_LNG = "lat_lng";
    private static final String STATE_PLACE = "place";
    private static final String STATE_CHECKED_IMAGES = "checked_images";
    private static final String STATE_CHECKED_ALBUMS = "checked_albums";
    private static final String STATE_TOTAL_IN_LIST = "total_in_list";
    private static final String STATE_TAB_ID = "tab_id";
    private static final String STATE_FOLDER = "folder";
    /**
     * Direction keys for animateBanner; any value other than ANIMATE_SHOW runs the hide animation.
     */
    private static final String ANIMATE_SHOW = "animate_show";
    private static final String ANIMATE_HIDE = "animate_hide";

    @NonNull private GalleryToolbar mToolbar;
    @NonNull private View mMenu;
    @NonNull private View mMenuItemShare;
    @NonNull private View mMenuItemSave;
    @NonNull private AdView mBanner;
    /**
     * mIsBannerLoaded holds the outcome of the ad's last load. mIsBannerVisible stops onAdLoaded
     * from replaying the show animation on later loads.
     */
    private boolean mIsBannerLoaded;
    private boolean mIsBannerVisible;
    @NonNull private InterstitialAd mInterstitialAd;
    @NonNull private TabLayout mTabLayout;
    @NonNull private View mTabLayoutDisabled;
    @NonNull private ScrollDisabledViewPager mPager;
    /**
     * Smart banner height in pixels, set in setBanner. setPlaceContainerHeight reads it so that
     * the location panel fills the same strip.
     */
    private int mBannerHeight;
    @NonNull private View mPlaceContainer;
    @NonNull private View mPlaceDeleteView;
    @NonNull private TextView mLatLngView;
    @NonNull private TextView mPlaceView;
    /**
     * The chosen location. While it is non-null the place panel replaces the banner and the save
     * menu item is shown.
     */
    @Nullable private LatLng mLatLng;
    @Nullable private String mPlace;
    /**
     * The album open in the image tab, or null when the image tab shows all images.
     */
    @Nullable private Folder mAlbum;

    /**
     * JPEG images from MediaStore, newest first, loaded once in onCreate. Tabs read this same
     * list, and geotag updates and deletions change it and its objects in place.
     */
    @NonNull private List<MediaStoreImage> mImages;

    /**
     * Paths of the checked images.
     */
    @NonNull private ArrayList<String> mCheckedImages;
    /**
     * Folder paths of the checked albums, compared with each image path cut at its last slash.
     */
    @NonNull private ArrayList<String> mCheckedAlbums;
    /**
     * Item count of the list that last reported a check change. The toolbar box is ticked when the
     * selection size equals it; for example 12 shown and 12 checked ticks it, 11 does not.
     */
    private int mTotal;
    /**
     * The running save, erase or delete task. It is kept so onActivityResult can resume it after
     * storage access is granted, and so its location can be read on success.
     */
    @Nullable private ProgressTask mSaveProgressTask;
    /**
     * Matched as a substring of MIME_TYPE, so image/jpeg passes and image/png is skipped.
     */
    public static final String MIME_TYPE_JPEG = "jpeg";

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the tab, both selections, the list total, the open album and the location, which
        // onCreate reads back to rebuild the same state.
        if (outState != null) {
            outState.putInt(STATE_TAB_ID, mPager.getCurrentItem());
            outState.putStringArrayList(STATE_CHECKED_IMAGES, mCheckedImages);
            outState.putStringArrayList(STATE_CHECKED_ALBUMS, mCheckedAlbums);
            outState.putInt(STATE_TOTAL_IN_LIST, mTotal);
            outState.putParcelable(STATE_FOLDER, mAlbum);
            outState.putParcelable(STATE_LAT_LNG, mLatLng);
            outState.putString(STATE_PLACE, mPlace);
            super.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        // The list is filled before the pager adapter exists, so tab fragments find it ready.
        // mTotal starts at all images until a tab reports or saved state replaces it.
        mImages = getImagesMediaStore();
        mTotal = mImages.size();

        mCheckedImages = new ArrayList<>();
        mCheckedAlbums = new ArrayList<>();

        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setDefaultTitle();
        mToolbar.setOnToolbarClickListener(this);

        mMenu = findViewById(R.id.gallery_menu);
        mMenu.setOnClickListener(this);
        findViewById(R.id.gallery_menu_erase_geotags).setOnClickListener(this);
        findViewById(R.id.gallery_menu_delete_files).setOnClickListener(this);
        mMenuItemShare = findViewById(R.id.gallery_menu_share);
        mMenuItemShare.setOnClickListener(this);
        mMenuItemSave = findViewById(R.id.gallery_menu_save);
        mMenuItemSave.setOnClickListener(this);

        mPlaceContainer = findViewById(R.id.gallery_place_container);
        mLatLngView = findViewById(R.id.gallery_latlng);
        mPlaceView = findViewById(R.id.gallery_place);
        mPlaceDeleteView = findViewById(R.id.gallery_place_cancel);
        mPlaceDeleteView.setOnClickListener(this);
        if (savedInstanceState != null) {
            mLatLng = savedInstanceState.getParcelable(STATE_LAT_LNG);
            mPlace = savedInstanceState.getString(STATE_PLACE);
        }

        // setBanner must run before setPlaceContainerHeight, which reads mBannerHeight, and before
        // setLatLng, which hides mBanner.
        setBanner();
        setInterstitial();

        mTabLayoutDisabled = findViewById(R.id.gallery_tabs_disabled);
        mTabLayout = findViewById(R.id.gallery_tabs);
        mTabLayout.setSelectedTabIndicatorColor(
                ResourcesCompat.getColor(getResources(), R.color.toolbar_checkbox, null));
        mPager = findViewById(R.id.gallery_pager);
        GalleryTabsPagerAdapter adapter = new GalleryTabsPagerAdapter(this, getSupportFragmentManager());
        mPager.setAdapter(adapter);
        // All tab pages stay created at once, so an event posted to a tab that is not shown still
        // has a fragment to reach.
        mPager.setOffscreenPageLimit(adapter.getCount());
        mTabLayout.setupWithViewPager(mPager);
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int id = tab.getPosition();
                mToolbar.setCurrentTabId(id);
                // Each tab has its own selection list, and "all checked" means the count equals
                // mTotal, the last total reported by the visible list.
                if (id != GalleryTabsPagerAdapter.TAB_ALBUMS) {
                    int checkedAmount = mCheckedImages.size();
                    mToolbar.setCheck(checkedAmount == mTotal);
                    mToolbar.setCount(checkedAmount);
                } else {
                    int checkedAmount = mCheckedAlbums.size();
                    mToolbar.setCheck(checkedAmount == mTotal);
                    mToolbar.setCount(checkedAmount);
                    // Selecting the album tab leaves any open folder: the toolbar folder header is
                    // hidden, the image tab is notified, and mAlbum is cleared.
                    if (mAlbum != null) {
                        mToolbar.hideFolder();
                        RxBus.get().post(new Event(GalleryTabsPagerAdapter.TAB_IMAGES, Event.TYPE_BY_DEFAULT));
                        mAlbum = null;
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Restores the location panel. With a null mLatLng setLatLng does nothing, and the banner
        // remains free to slide in once loaded.
        setPlaceContainerHeight();
        setLatLng(mLatLng, mPlace);

        // The saved tab is selected first. Then mTotal, any open folder and that tab's selection
        // are pushed back to the toolbar, and the tabs stay locked if anything is checked.
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_TAB_ID)) {
            int id = savedInstanceState.getInt(STATE_TAB_ID);
            setCurrentTab(id);
            mTotal = savedInstanceState.getInt(STATE_TOTAL_IN_LIST);
            // A saved folder switches to the image tab and tells it to show that album; a null
            // folder changes nothing.
            setFolder(savedInstanceState.getParcelable(STATE_FOLDER));
            int checked;
            if (id != GalleryTabsPagerAdapter.TAB_ALBUMS) {
                ArrayList<String> checkedImages = savedInstanceState.getStringArrayList(STATE_CHECKED_IMAGES);
                if (checkedImages != null) {
                    mCheckedImages = checkedImages;
                    checked = mCheckedImages.size();
                    mToolbar.setCount(checked);
                    mToolbar.setCheck(checked == mTotal);
                    tabsEnable(checked == 0);
                }
            } else {
                ArrayList<String> checkedAlbums = savedInstanceState.getStringArrayList(STATE_CHECKED_ALBUMS);
                if (checkedAlbums != null) {
                    mCheckedAlbums = checkedAlbums;
                    checked = mCheckedAlbums.size();
                    mToolbar.setCount(checked);
                    mToolbar.setCheck(checked == mTotal);
                    tabsEnable(checked == 0);
                }
            }
        } else {
            // Fresh start. With no extras the pager stays on its first page; getInt returns 0 when
            // the key is absent.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                int id = extras.getInt(EXTRA_TAB_ID);
                if (id < 0) {
                    // The map is added over the gallery with a back stack entry, so back returns
                    // to the pager.
                    addFragment(new MapFragment(), MapFragment.TAG);
                } else {
                    setCurrentTab(id);
                }
            }
        }
    }

    /**
     * Gives the location panel the banner's height so that it occupies the same strip when it
     * replaces the banner.
     */
    private void setPlaceContainerHeight() {
        ViewGroup.LayoutParams params = mPlaceContainer.getLayoutParams();
        params.height = mBannerHeight;
        mPlaceContainer.setLayoutParams(params);
    }

    public void setCurrentTab(int id) {
        mPager.setCurrentItem(id);
    }

    /**
     * Sharing works on the checked image paths only, so the item is hidden on the album tab.
     */
    private void setMenuItemShareVisible() {
        mMenuItemShare.setVisibility(isCurrentAlbumTab() ? View.GONE : View.VISIBLE);
    }

    private void setMenuItemSaveGeotagVisible() {
        mMenuItemSave.setVisibility(mLatLng == null ? View.GONE : View.VISIBLE);
    }

    /**
     * A null latLng leaves everything unchanged. Otherwise the text is the two doubles joined by
     * ", ", for example "55.75, 37.61". With an empty place the coordinates go in the place view
     * and the coordinate line is hidden. With a place, the trimmed name is shown and the
     * coordinates appear below it.
     */
    public void setLatLng(@Nullable LatLng latLng, @Nullable String place) {
        if (latLng != null) {
            mLatLng = latLng;
            String latlng = String.valueOf(latLng.latitude) + ", " + String.valueOf(latLng.longitude);
            if (TextUtils.isEmpty(place)) {
                mPlace = null;
                mPlaceView.setText(latlng);
                mLatLngView.setVisibility(View.GONE);
            } else {
                mPlace = place.trim();
                mLatLngView.setVisibility(View.VISIBLE);
                mLatLngView.setText(latlng);
                mPlaceView.setText(mPlace);
            }
            mPlaceContainer.setVisibility(View.VISIBLE);
            setMenuItemSaveGeotagVisible();
            // The pager margin jumps straight to the full banner height with no animation, because
            // the panel now holds that strip and the banner view is hidden.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mPager.getLayoutParams();
            params.topMargin = AdSize.SMART_BANNER.getHeightInPixels(this);
            mPager.setLayoutParams(params);
            mBanner.setVisibility(View.GONE);
        }
    }

    public boolean isCurrentAlbumTab() {
        return mPager.getCurrentItem() == GalleryTabsPagerAdapter.TAB_ALBUMS;
    }

    /**
     * A null folder is ignored. After setCurrentTab(TAB_IMAGES), getCurrentItem already returns
     * it, so the event goes to the image tab.
     */
    public void setFolder(@Nullable Folder album) {
        if (album != null) {
            mAlbum = album;
            mToolbar.setFolder(album.getName(), album.getCount());
            setCurrentTab(GalleryTabsPagerAdapter.TAB_IMAGES);
            RxBus.get().post(new Event(mPager.getCurrentItem(), Event.TYPE_SHOW_ALBUM));
        }
    }

    /**
     * Only updates the toolbar header. Unlike setFolder it leaves mAlbum and the current tab
     * unchanged and posts no event.
     */
    public void setFolderInToolbar(@NonNull String name, int count) {
        mToolbar.setFolder(name, count);
    }

    /**
     * While anything is checked, tab clicks and swipes are blocked and an overlay is shown, so a
     * selection cannot carry over into the other tab.
     */
    private void tabsEnable(boolean enable) {
        TabLayoutUtils.enableTabs(mTabLayout, enable);
        mPager.setEnableSwipe(enable);
        mTabLayoutDisabled.setVisibility(enable ? View.GONE : View.VISIBLE);
    }

    /*** COMMUNICATION WITH TOOLBAR **/

    @Override
    public void onToolbarBackClicked() {
        onBackPressed();
    }

    @Override
    public void onToolbarMapClicked() {
        // Passes the current location, which may be null.
        addFragment(MapFragment.newInstance(mLatLng), MapFragment.TAG);
    }

    @Override
    public void onToolbarMoreClicked() {
        showMenu(true);
    }

    @Override
    public void onToolbarCheckChanged() {
        // Addressed to the visible tab by its pager index, the same first Event argument that the
        // other posts use as a tab id.
        RxBus.get().post(new Event(mPager.getCurrentItem(), Event.TYPE_CHECK_ALL));
    }

    /*** COMMUNICATION WITH IMAGES TABS **/

    @Override
    public void onBackPressed() {
        // Back undoes one layer at a time, in this order: an overlay fragment, the open menu,
        // album checks, image checks, an open folder. Only when none of these apply does the
        // activity finish.
        if (getSupportFragmentManager().findFragmentById(R.id.content_container) != null) {
            getSupportFragmentManager().popBackStack();
        } else if (mMenu.getVisibility() == View.VISIBLE) {
            showMenu(false);
        } else if (mCheckedAlbums.size() > 0) {
            mCheckedAlbums.clear();
            // Clearing the list first and then calling onAlbumChecked sets the toolbar to a count
            // of zero and unlocks the tabs. The event tells the tab to clear its own marks.
            onAlbumChecked(mTotal);
            RxBus.get().post(new Event(mPager.getCurrentItem(), Event.TYPE_UNCHECK_ALL));
        } else if (mCheckedImages.size() > 0) {
            mCheckedImages.clear();
            onImageChecked(mTotal);
            RxBus.get().post(new Event(mPager.getCurrentItem(), Event.TYPE_UNCHECK_ALL));
        } else if (mToolbar.isFolder()) {
            mToolbar.hideFolder();
            // Returns to the album tab. Selecting that tab runs onTabSelected, which clears
            // mAlbum.
            setCurrentTab(GalleryTabsPagerAdapter.TAB_ALBUMS);
        } else {
            finish();
        }
    }

    /**
     * Called with the visible list's size after the image selection changes. For example, 3
     * checked of 10 shows a count of 3, leaves the box unticked and locks the tabs.
     */
    public void onImageChecked(int totalInList) {
        mTotal = totalInList;
        int checkedAmount = mCheckedImages.size();
        mToolbar.setCheck(checkedAmount == mTotal);
        mToolbar.setCount(checkedAmount);
        tabsEnable(checkedAmount == 0);
    }

    /**
     * Works the same as onImageChecked, but counts the album selection.
     */
    public void onAlbumChecked(int totalInList) {
        mTotal = totalInList;
        int checkedAmount = mCheckedAlbums.size();
        mToolbar.setCheck(checkedAmount == mTotal);
        mToolbar.setCount(checkedAmount);
        tabsEnable(checkedAmount == 0);
    }

    @NonNull
    public List<MediaStoreImage> getImagesMediaStore() {
        List<MediaStoreImage> list = new ArrayList<>();
        Uri sourceUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.MIME_TYPE,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.LATITUDE,
                MediaStore.Images.Media.LONGITUDE,
        };
        Cursor cursor = getContentResolver().query(sourceUri, projection, null, null,
                MediaStore.Images.Media.DATE_TAKEN + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String mimeType = cursor.getString(cursor.getColumnIndex(projection[3]));
                if (mimeType != null && mimeType.contains(MIME_TYPE_JPEG)) {
                    int id = cursor.getInt(cursor.getColumnIndex(projection[0]));
                    String path = cursor.getString(cursor.getColumnIndex(projection[1]));
                    long date = cursor.getLong(cursor.getColumnIndex(projection[2]));
                    double lat = cursor.getDouble(cursor.getColumnIndex(projection[5]));
                    double lng = cursor.getDouble(cursor.getColumnIndex(projection[6]));
                    list.add(new MediaStoreImage(id, path, date, lat, lng));
                }
            }
            cursor.close();
        }
        return list;
    }

    @NonNull
    public List<MediaStoreImage> getImages() {
        return mImages;
    }

    @NonNull
    public ArrayList<String> getCheckedImages() {
        return mCheckedImages;
    }

    @NonNull
    public ArrayList<String> getCheckedAlbums() {
        return mCheckedAlbums;
    }

    @Nullable
    public Folder getFolder() {
        return mAlbum;
    }

    @NonNull
    public ArrayList<MediaStoreImage> getImagesByFolder(@NonNull Folder folder) {
        ArrayList<MediaStoreImage> list = new ArrayList<>();
        for (MediaStoreImage image : mImages) {
            String path = image.getPath();
            String folderPath = path.substring(0, path.lastIndexOf("/"));
            if (folderPath.equals(folder.getFolderPath())) {
                list.add(image);
            }
        }
        return list;
    }

    @NonNull
    public ArrayList<Uri> getCheckedUri() {
        ArrayList<Uri> uriList = new ArrayList<>();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        for (MediaStoreImage image : mImages) {
            if (mCheckedImages.contains(image.getPath())) {
                Uri.Builder builder = uri.buildUpon();
                builder.appendPath(String.valueOf(image.getId()));
                uriList.add(builder.build());
            }
        }
        return uriList;
    }

    @NonNull
    public ArrayList<String> getImagesForCheckedFolders() {
        ArrayList<String> images = new ArrayList<>();
        for (MediaStoreImage image : mImages) {
            String folderPath = image.getPath().substring(0, image.getPath().lastIndexOf("/"));
            if (mCheckedAlbums.contains(folderPath)) {
                images.add(image.getPath());
            }
        }
        return images;
    }

    /**
     * Changes the shared MediaStoreImage objects in place. The image tab is told about the changed
     * images only when it is the current tab.
     */
    private void updateGeotags(@NonNull List<String> paths, @Nullable LatLng newLatLng) {
        List<MediaStoreImage> updatedImages = new ArrayList<>();
        for (MediaStoreImage image : mImages) {
            if (paths.contains(image.getPath())) {
                // newLatLng comes from the finished task. Erase tasks are built with a null
                // location.
                image.setLatLng(newLatLng);
                updatedImages.add(image);
            }
        }
        if (!isCurrentAlbumTab()) {
            RxBus.get().post(new Event(GalleryTabsPagerAdapter.TAB_IMAGES, Event.TYPE_UPDATE_ITEM, updatedImages));
        }
    }

    private void updateMediaStore(@NonNull List<String> paths) {
        // Walks backwards so that removing index i does not shift the items still to be visited.
        // Each matched path is also removed from the caller's list, and the loop stops once that
        // list is empty; deleting 2 of 100 images stops as soon as both are found.
        for (int i = mImages.size() - 1; i >= 0; i--) {
            if (paths.contains(mImages.get(i).getPath())) {
                paths.remove(mImages.get(i).getPath());
                mImages.remove(i);
                if (paths.isEmpty()) {
                    break;
                }
            }
        }
        // Both tabs are told to refresh. The image tab gets a different event depending on whether
        // a folder is open.
        RxBus.get().post(new Event(GalleryTabsPagerAdapter.TAB_ALBUMS, Event.TYPE_UPDATE_ALL));
        RxBus.get().post(new Event(GalleryTabsPagerAdapter.TAB_IMAGES, mAlbum == null ? Event.TYPE_BY_DEFAULT : Event.TYPE_SHOW_ALBUM));
    }

    private void shareImages() {
        // Sends all checked images through a single ACTION_SEND_MULTIPLE chooser. Nothing happens
        // when no image matches.
        ArrayList<Uri> uriList = getCheckedUri();
        if (uriList.size() > 0) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
            shareIntent.setType("image/*");
            startActivity(Intent.createChooser(shareIntent, getString(R.string.gallery_menu_share)));
        }
    }

    /********** BANNER **********/

    public AdRequest getAdRequest() {
        // Every request registers the emulator and two device ids from resources as test devices,
        // which receive test ads.
        return new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice(getString(R.string.admob_test_device_asus))
                .addTestDevice(getString(R.string.admob_test_device_samsung))
                .build();
    }

    private void setInterstitial() {
        // When an interstitial closes, the next one is loaded at once, so one is ready for the
        // next success.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(ApplicationUtils.getInterstitialUnitId(this));
        mInterstitialAd.loadAd(getAdRequest());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(getAdRequest());
            }
        });
    }

    private void setBanner() {
        mBanner = findViewById(R.id.gallery_banner);
        mBanner.loadAd(getAdRequest());
        // The smart banner height depends on the screen, so it is measured in pixels here.
        mBannerHeight = AdSize.SMART_BANNER.getHeightInPixels(this);
        mBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The banner slides in only on its first load and only when no location panel
                // holds its strip. mIsBannerLoaded is still recorded for onClick.
                mIsBannerLoaded = true;
                if (!mIsBannerVisible && mLatLng == null) {
                    animateBanner(ANIMATE_SHOW, mBannerHeight);
                    mIsBannerVisible = true;
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                mIsBannerLoaded = false;
            }
        });
    }

    /**
     * Animates the pager's top margin instead of the banner view. Show grows the margin from 0 to
     * bannerHeight, pushing the pager down by one banner height; any other type shrinks it back to
     * 0.
     */
    public void animateBanner(@NonNull String type, int bannerHeight) {
        ValueAnimator animator;
        if (type.equals(ANIMATE_SHOW)) {
            animator = ValueAnimator.ofInt(0, bannerHeight);
        } else {
            animator = ValueAnimator.ofInt(bannerHeight, 0);
        }
        animator.setDuration(BANNER_ANIMATE_DURATION);
        animator.addUpdateListener(animation -> {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mPager.getLayoutParams();
            params.topMargin = (Integer) animation.getAnimatedValue();
            mPager.setLayoutParams(params);
        });
        animator.start();
    }

    /********** choose menu items **********/

    private void showMenu(boolean visible) {
        // The menu is made visible even when hiding so that the fade-out can run, and the end
        // listener then sets it to GONE. Showing passes a null listener, which replaces any hide
        // listener left from an earlier fade.
        setMenuItemShareVisible();
        mMenu.setVisibility(View.VISIBLE);
        mMenu.animate()
                .alpha(visible ? 1 : 0)
                .setDuration(MENU_ANIMATE_DURATION)
                .setListener(visible ? null : new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        mMenu.setVisibility(View.GONE);
                    }
                });
    }

    @Override
    public void onClick(@NonNull View v) {
        // Clearing the location hides the panel and the save item and shows the banner view again.
        // The pager margin is animated back to 0 only when no ad is loaded.
        if (v.getId() == R.id.gallery_place_cancel) {
            mLatLng = null;
            mPlaceContainer.setVisibility(View.GONE);
            setMenuItemSaveGeotagVisible();
            mBanner.setVisibility(View.VISIBLE);
            if (!mIsBannerLoaded) {
                animateBanner(ANIMATE_HIDE, AdSize.SMART_BANNER.getHeightInPixels(this));
            }
        } else {
            switch (v.getId()) {
                case R.id.gallery_menu_share:
                    shareImages();
                    break;
                case R.id.gallery_menu_save:
                    showConfirmDialogSave();
                    break;
                case R.id.gallery_menu_erase_geotags:
                    showConfirmEraseDialog(false);
                    break;
                case R.id.gallery_menu_delete_files:
                    showConfirmEraseDialog(true);
                    break;
            }
            // Any menu item also fades the menu out, and a dialog that the item opened stays on
            // top.
            showMenu(false);
        }
    }

    /**
     * On the album tab the targets are all images in the checked folders, otherwise the checked
     * image paths. The task gets a null location, and delete() is called before execute() only for
     * deletion.
     */
    private void showConfirmEraseDialog(boolean isDelete) {
        String msg;
        if (isCurrentAlbumTab()) {
            msg = getString(isDelete ? R.string.gallery_confirm_delete_albums : R.string.gallery_confirm_erase_geotags_albums);
        } else {
            msg = getString(isDelete ? R.string.gallery_confirm_delete_photos : R.string.gallery_confirm_erase_geotags_photos);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.confirm_title)
                .setMessage(msg)
                .setCancelable(true)
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    // Rotation is locked while the task runs because a recreated activity would
                    // lose mSaveProgressTask. onSuccessLocationSaved releases the lock.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
                    this.mSaveProgressTask = new ProgressTask(this, this,
                            null, isCurrentAlbumTab() ? getImagesForCheckedFolders() : mCheckedImages);
                    if (isDelete) {
                        this.mSaveProgressTask.delete();
                    }
                    this.mSaveProgressTask.execute();
                    dialog.cancel();
                })
                .setNegativeButton(R.string.cancel, null);
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void showConfirmDialogSave() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.confirm_title)
                .setMessage(R.string.confirm_save_location)
                .setCancelable(true)
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    // As for erase and delete, a rotation must not recreate the activity while
                    // the task runs.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
                    // Same choice of targets as erase, but this task carries mLatLng, the location
                    // to write.
                    mSaveProgressTask = new ProgressTask(this, this,
                            mLatLng, isCurrentAlbumTab() ? getImagesForCheckedFolders() : mCheckedImages);
                    mSaveProgressTask.execute();
                    dialog.cancel();
                })
                .setNegativeButton(R.string.cancel, null);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /******** SDCARD ************/

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A storage access result resumes the task that was waiting for it, but only if that task
        // is still running.
        super.onActivityResult(requestCode, resultCode, intent);
        if (SafHelper.checkSafRequestCode(requestCode)) {
            SafHelper.onPermissionGranted(this, intent);
            if (mSaveProgressTask != null && mSaveProgressTask.getStatus() == AsyncTask.Status.RUNNING) {
                mSaveProgressTask.resume();
            }
        }
    }

    @Override
    public void onRequestUriPermission() {
        // Called by the task when it needs write access through the storage access framework. The
        // answer returns in onActivityResult.
        SafHelper.requestPermissions(this);
    }

    @Override
    public void onSuccessLocationSaved(List<String> paths, boolean isDeleteAction) {
        // The rotation lock from the confirm dialog is released first, even when the path list is
        // empty.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        if (paths.size() > 0) {
            if (isDeleteAction) {
                // Deletion removes the items from mImages. The other tasks write the task's
                // location, null for erase, into the matching items.
                updateMediaStore(paths);
            } else if (mSaveProgressTask != null) {
                updateGeotags(paths, mSaveProgressTask.getLocation());
            }
            // onBackPressed acts here as "clear the selection": the menu is already hidden, so it
            // empties whichever list is checked and unlocks the tabs.
            mSaveProgressTask = null;
            onBackPressed();
            showInterstitial();
        }
    }

    /********** ADMOB BANNER ********/

    @Override
    protected void onResume() {
        super.onResume();
        // The banner is paused, resumed and destroyed together with the activity.
        mBanner.resume();
    }

    @Override
    protected void onPause() {
        mBanner.pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mBanner.destroy();
        super.onDestroy();
    }

    /******** FRAGMENTS **********/

    public void addFragment(@NonNull Fragment fragment, @NonNull String tag) {
        // Adds the fragment over the gallery in content_container with a back stack entry, so
        // onBackPressed pops it before any other step.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.content_container, fragment, tag);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }
}
