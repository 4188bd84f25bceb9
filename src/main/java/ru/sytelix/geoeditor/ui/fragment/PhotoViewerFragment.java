/*
 * Shows the photos passed in the arguments in a swipeable pager, starting at a position that is
 * clamped into range, with a toolbar title of the form "n of count", a check toggle and a place
 * line under the photo. onViewCreated checks the arguments, wires the toolbar and pager, and pops
 * the fragment off the back stack when there are no arguments, no list or an empty list. mPosition
 * is the shared record of the shown page. The page listener updates it, onClick reads it to act on
 * the current photo, and the background geocode result checks it before showing a place. Each page
 * shown starts a place lookup through findPlaceByLocation.
 */
package ru.sytelix.geoeditor.ui.fragment;

import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ru.sytelix.geoeditor.R;
import ru.sytelix.geoeditor.content.Event;
import ru.sytelix.geoeditor.content.MapEvent;
import ru.sytelix.geoeditor.content.Photo;
import ru.sytelix.geoeditor.ui.activity.GalleryActivity;
import ru.sytelix.geoeditor.ui.adapter.GalleryTabsPagerAdapter;
import ru.sytelix.geoeditor.ui.adapter.PhotoViewerPagerAdapter;
import ru.sytelix.geoeditor.ui.callback.EmptyPageChangeListener;
import ru.sytelix.geoeditor.ui.view.SimpleToolbar;
import ru.sytelix.geoeditor.utils.ApplicationUtils;
import ru.sytelix.geoeditor.utils.RxBus;

public class PhotoViewerFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = "PhotoViewerFragment";

    /**
     * Argument keys written by newInstance and read back in onViewCreated.
     */
    public static final String EXTRA_PHOTOS = "photos";
    public static final String EXTRA_POSITION = "current";
    public static final String EXTRA_CHECKBOX = "checkbox";

    /**
     * The pager keeps this many pages alive on each side of the current one.
     */
    private static final int OFFSCREEN_PAGE_LIMIT = 3;

    @Nullable
    private ArrayList<Photo> mPhotos;
    /**
     * Index into mPhotos of the page on screen. The clamp in onViewCreated and the pager callbacks
     * keep it in [0, size).
     */
    private int mPosition;

    @NonNull
    private SimpleToolbar mToolbar;
    @NonNull
    private TextView mGeoTextView;
    @NonNull
    private View mGeoView;

    @NonNull
    private Geocoder mGeocoder;

    /**
     * Any position is accepted here, because onViewCreated clamps it once the list size is known.
     */
    @NonNull
    public static PhotoViewerFragment newInstance(
            @NonNull ArrayList<Photo> photos,
            int position,
            boolean isCheckboxEnable) {

        PhotoViewerFragment f = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(EXTRA_PHOTOS, photos);
        args.putInt(EXTRA_POSITION, position);
        args.putBoolean(EXTRA_CHECKBOX, isCheckboxEnable);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_photo_viewer, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Every failed check below skips the early return and ends at popBackStack, so the viewer
        // never shows an empty pager.
        Bundle arguments = getArguments();
        if (arguments != null) {
            mPhotos = arguments.getParcelableArrayList(EXTRA_PHOTOS);
            if (mPhotos != null) {
                final int count = mPhotos.size();
                if (count > 0) {
                    mPosition = arguments.getInt(EXTRA_POSITION, 0);
                    // Out-of-range positions fall back to the first photo. For example, with 3
                    // photos a position of 3 or -1 becomes 0.
                    if (mPosition < 0 || count <= mPosition) {
                        mPosition = 0;
                    }

                    // Addresses come back in the app's current locale.
                    mGeocoder = new Geocoder(getContext(), ApplicationUtils.getCurrentLocale(getContext()));

                    mToolbar = view.findViewById(R.id.toolbar);
                    mToolbar.setTitleColor(android.R.color.white);
                    mToolbar.setIcon(R.drawable.ic_close, android.R.color.white);
                    setTitle(mPosition, count);
                    mToolbar.enableCheckbox(arguments.getBoolean(EXTRA_CHECKBOX));
                    // The checkbox shows the check flag stored on the photo itself, so it matches
                    // any change made elsewhere to the same list.
                    mToolbar.setChecked(mPhotos.get(mPosition).isChecked());
                    view.findViewById(R.id.toolbar_back).setOnClickListener(this);
                    view.findViewById(R.id.toolbar_checkbox).setOnClickListener(this);
                    view.findViewById(R.id.toolbar_map).setOnClickListener(this);
                    view.findViewById(R.id.photo_view_geo_pin).setOnClickListener(this);

                    mGeoTextView = view.findViewById(R.id.photo_view_geo_text);
                    mGeoView = view.findViewById(R.id.photo_view_geo);

                    ViewPager pager = view.findViewById(R.id.photo_viewer_pager);
                    PhotoViewerPagerAdapter adapter = new PhotoViewerPagerAdapter(getContext(), mPhotos);
                    pager.setAdapter(adapter);
                    pager.setOffscreenPageLimit(OFFSCREEN_PAGE_LIMIT);
                    // The listener is added only after setCurrentItem, so this initial selection
                    // fires no onPageSelected. That is why the first lookup is started explicitly
                    // below.
                    pager.setCurrentItem(mPosition);
                    pager.addOnPageChangeListener(new EmptyPageChangeListener() {

                        @Override
                        public void onPageSelected(int position) {
                            mPosition = position;
                            setTitle(position, count);
                            mToolbar.setChecked(mPhotos.get(position).isChecked());
                            // Each selected page starts its own lookup. A cached place shows at
                            // once.
                            findPlaceByLocation(mPhotos.get(position));
                        }
                    });

                    findPlaceByLocation(mPhotos.get(mPosition));

                    return;
                }
            }
        }

        // Reached only when the arguments are missing or hold no photos.
        getFragmentManager().popBackStack();
    }

    /**
     * Uses the photo's cached place when it has one. Otherwise it geocodes the location and stores
     * the result on the photo, so later visits to that page skip the lookup. The lookup may wait on
     * the network, so it runs off the main thread, and its place is shown on the main thread only
     * while the photo's page is still the current one.
     */
    private void findPlaceByLocation(@NonNull Photo photo) {
        // Clearing first hides the place bar and map button, so the previous page's place never
        // lingers on the new page.
        showPlace("");

        String place = photo.getPlace();
        if (place.isEmpty()) {
            LatLng latLng = photo.getLocation();
            if (latLng != null) {
                Schedulers.io().scheduleDirect(() -> {
                    try {
                        List<Address> addresses = mGeocoder.getFromLocation(
                                latLng.latitude,
                                latLng.longitude,
                                1
                        );
                        // At most one result is requested, and a null or empty list leaves the
                        // place bar hidden.
                        if (addresses != null && addresses.size() > 0) {
                            Address address = addresses.get(0);

                            // getMaxAddressLineIndex is -1 when the address has no lines.
                            // Otherwise the last line is shown.
                            final int line = address.getMaxAddressLineIndex();
                            if (line > -1) {
                                String addressLine = address.getAddressLine(line);
                                if (addressLine != null) {
                                    // Posting to a view runs the update on the main thread, where
                                    // the views may be touched.
                                    mGeoView.post(() -> {
                                        if (photo == mPhotos.get(mPosition)) {
                                            showPlace(addressLine);
                                        }
                                        // The place is stored even when the user has swiped away,
                                        // so coming back to this page uses the cached text.
                                        photo.setPlace(addressLine);
                                    });
                                }
                            }
                        }
                    } catch (IOException e) {
                        // A failed lookup is only logged. The place stays empty, so the next visit
                        // to this page tries again.
                        e.printStackTrace();
                    }
                });
            }
        } else {
            showPlace(place);
        }
    }

    /**
     * An empty place hides both the place bar and the toolbar's map button, and a non-empty place
     * shows them.
     */
    private void showPlace(@NonNull String place) {
        mToolbar.enableMap(!place.isEmpty());
        mGeoView.setVisibility(place.isEmpty() ? View.GONE : View.VISIBLE);
        mGeoTextView.setText(place);
    }

    /**
     * The position is turned from zero-based to one-based. For example, position 0 of 5 passes 1
     * and 5 to the format string.
     */
    private void setTitle(int position, int count) {
        mToolbar.setTitle(getString(R.string.photo_viewer_title, position + 1, count));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_back: {
                getFragmentManager().popBackStack();
                break;
            }

            // The check flag is flipped on the shared Photo object, and an event carrying the
            // image path is posted on the bus for the images tab.
            case R.id.toolbar_checkbox: {
                Photo photo = mPhotos.get(mPosition);
                final boolean isChecked = !photo.isChecked();
                photo.setChecked(isChecked);
                mToolbar.setChecked(isChecked);

                RxBus.get().post(new Event(
                        GalleryTabsPagerAdapter.TAB_IMAGES,
                        Event.TYPE_CHECK_ITEM,
                        photo.getImagePath()));
                break;
            }

            // Passes the current photo's location and cached place to the host activity, then
            // closes the viewer. The place may still be empty if the lookup has not finished.
            case R.id.photo_view_geo_pin: {
                ((GalleryActivity) getActivity()).setLatLng(mPhotos.get(mPosition).getLocation(), mPhotos.get(mPosition).getPlace());
                getFragmentManager().popBackStack();
                break;
            }

            // Inside GalleryActivity, a map fragment is stacked above the viewer. Any other host
            // gets a MapEvent on the bus, and the viewer closes.
            case R.id.toolbar_map: {
                if (getActivity() instanceof GalleryActivity) {
                    ((GalleryActivity) getActivity()).addFragment(MapFragment.newInstance(mPhotos.get(mPosition).getLocation()), MapFragment.TAG);
                } else {
                    RxBus.get().post(new MapEvent(mPhotos.get(mPosition).getLocation()));
                    getFragmentManager().popBackStack();
                }
                break;
            }
        }
    }
}
