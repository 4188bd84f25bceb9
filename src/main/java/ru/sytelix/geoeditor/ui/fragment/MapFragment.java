/*
 * Shows a Google map where the user picks one point and hands it back to the gallery activity. The
 * point can come from a long press, a marker drag, a coordinate or place search, an event bus
 * message, a launch argument or device location tracking. Every one of these routes ends in
 * setLocation, which rounds the point, stores it in mLatLng and redraws the single marker; every
 * route except tracking updates also stops tracking. addMarker then starts a background reverse
 * geocode that fills in the marker's title and address snippet. The map view and the ad banner
 * receive the fragment's lifecycle calls, and the bus subscription and location updates exist only
 * between onResume and onPause.
 */
package ru.sytelix.geoeditor.ui.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ru.sytelix.geoeditor.Configuration;
import ru.sytelix.geoeditor.R;
import ru.sytelix.geoeditor.content.MapEvent;
import ru.sytelix.geoeditor.ui.activity.GalleryActivity;
import ru.sytelix.geoeditor.utils.ApplicationUtils;
import ru.sytelix.geoeditor.utils.PermissionHelper;
import ru.sytelix.geoeditor.utils.RxBus;

/**
 * Registers itself as the click listener for the toolbar and map buttons. It also becomes the map
 * click, long-click and marker-drag listener, but only once onMapReady receives the map.
 */
public class MapFragment extends BaseFragment implements View.OnClickListener,
        OnMapReadyCallback,
        GoogleMap.OnMapClickListener,
        GoogleMap.OnMapLongClickListener,
        GoogleMap.OnMarkerDragListener {

    /**
     * Always attaches an arguments bundle, so setLocationFromExtra hides the search toolbar even
     * when latLng is null. A null location is stored in the bundle but later ignored by
     * setLocation.
     */
    @NonNull
    public static MapFragment newInstance(@Nullable ArrayList<String> names, @Nullable LatLng latLng) {
        Log.d(TAG, "newInstance");

        MapFragment fragment = new MapFragment();
        Bundle extra = new Bundle();
        extra.putParcelable(EXTRA_LOCATION, latLng);
        fragment.setArguments(extra);

        return fragment;
    }


    @NonNull
    public static MapFragment newInstance(@NonNull ArrayList<String> names) {
        return newInstance(names, null);
    }

    @NonNull
    public static MapFragment newInstance(@Nullable LatLng latLng) {
        return newInstance(null, latLng);
    }

    /**
     * Used by addMarker only while mZoom is still negative, that is, before the camera has
     * reported any move.
     */
    public static final int DEFAULT_ZOOM = 16;

    public static final String EXTRA_LOCATION = "location";

    /**
     * Blink period in milliseconds for the location button while waiting for the first fix, so the
     * icon changes state once per second.
     */
    public static final int GPS_SEARCH_BLINK_DELAY = 1000;

    public final static String TAG = "MapFragment";

    /**
     * Set when permission arrives while the fragment is not resumed; onResume consumes the flag
     * and starts tracking.
     */
    private boolean mIsPermissionLocationGranted;
    /**
     * Last camera zoom reported by the camera move listener. A value of -1 means no move has been
     * seen yet, so the next marker uses DEFAULT_ZOOM.
     */
    private float mZoom = -1f;
    /**
     * True between getDeviceLocation and stopLocationUpdates; it decides whether the location
     * button starts or stops tracking.
     */
    private boolean mIsDeviceLocationTrack;
    /**
     * Current icon state, read by mGpsSearchTask so it can invert the icon.
     */
    private boolean mIsGpsIndicatorActive;
    /**
     * The chosen point, already rounded to six decimals. It is kept even before the map exists so
     * that onMapReady can draw it.
     */
    @Nullable private LatLng mLatLng;

    @NonNull private PermissionHelper mPermissionLocationHelper;


    @Nullable private GoogleMap mGoogleMap;
    @Nullable private FusedLocationProviderClient mFusedLocationClient;
    @Nullable private Marker mMarker;
    /**
     * Created on the thread that constructs the fragment, so the blink task runs on that thread's
     * looper.
     */
    @NonNull private Handler mGpsSearchHandler  = new Handler();


    @NonNull private View mToolbar;
    @NonNull private EditText mSearchEdit;
    @NonNull private View mSearchClearView;
    @NonNull private View mSearchSend;
    @NonNull private View mToolbarHideButton;
    @NonNull private View mShowSearchButton;
    @NonNull private View mMapTypeButton;
    @NonNull private View mMapPinButton;
    @NonNull private MapView mMapView;
    @NonNull private ImageView mMyLocationButton;
    @NonNull private ImageView mToolbarMenu;

    @NonNull private AdView mBanner;
    @NonNull private Disposable mSubscription;


    /**
     * Reposts itself after each run, so the icon keeps blinking until the location callback or
     * stopLocationUpdates removes the task.
     */
    @NonNull private Runnable mGpsSearchTask = new Runnable() {
        @Override
        public void run() {
            setGpsIndicator(!mIsGpsIndicatorActive);
            mGpsSearchHandler.postDelayed(this, GPS_SEARCH_BLINK_DELAY);
        }
    };

    /**
     * Each result cancels the blinking and leaves the icon on. It then moves the marker to the
     * newest fix with isUpdates true, so tracking continues.
     */
    @NonNull private LocationCallback mLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            if (locationResult != null) {
                mGpsSearchHandler.removeCallbacks(mGpsSearchTask);
                setGpsIndicator(true);
                Location location = locationResult.getLastLocation();
                Log.d(TAG, "update location: " + location.getLatitude() + "," + location.getLongitude());
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                setLocation(latLng, true);
            }
        }
    };



    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_map, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated");

        // The helper is given onLocationPermissionsRequestResult as its callback;
        // onRequestPermissionsResult forwards system results to it.
        mPermissionLocationHelper = new PermissionHelper(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION},
                this::onLocationPermissionsRequestResult);


        mToolbar = view.findViewById(R.id.toolbar);
        mShowSearchButton = view.findViewById(R.id.map_show_search);
        mShowSearchButton.setOnClickListener(this);
        mToolbarMenu = view.findViewById(R.id.map_back);
        mToolbarMenu.setOnClickListener(this);
        mToolbarHideButton = view.findViewById(R.id.toolbar_hide);
        mToolbarHideButton.setOnClickListener(this);
        // In landscape the search toolbar starts hidden and only the show-search button is
        // visible, whatever the field holds.
        if (getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
            showSearchToolbar(false);
        }
        mSearchEdit = view.findViewById(R.id.toolbar_search_edit);
        mSearchClearView = view.findViewById(R.id.toolbar_search_clear);
        mSearchClearView.setOnClickListener(this);
        mSearchSend = view.findViewById(R.id.toolbar_search);
        mSearchSend.setOnClickListener(this);
        mSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                String text = mSearchEdit.getText().toString();
                mSearchClearView.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
                mSearchSend.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
                mToolbarHideButton.setVisibility(text.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
        // The keyboard's search action runs the same search as the send button and consumes the
        // event; other actions are left to the default handling.
        mSearchEdit.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                searchLocationByPlace();
                return true;
            } else {
                return false;
            }

        });

        mMapView = view.findViewById(R.id.map_view);
        // MapView must receive the host's lifecycle calls itself; getMapAsync later delivers the
        // map to onMapReady.
        mMapView.onCreate(savedInstanceState);
        mMapView.getMapAsync(this);
        mMapTypeButton = view.findViewById(R.id.map_type);
        mMapTypeButton.setOnClickListener(this);
        mMyLocationButton = view.findViewById(R.id.map_location_gps);
        mMyLocationButton.setOnClickListener(this);

        mMapPinButton = view.findViewById(R.id.map_pin);
        mMapPinButton.setOnClickListener(this);

        // Runs before the map exists, so addMarker draws nothing yet and the point waits in
        // mLatLng until onMapReady.
        setLocationFromExtra();

        mBanner = view.findViewById(R.id.map_banner);
        // Precondition: the host activity is a GalleryActivity, which supplies the ad request and
        // later receives the picked point.
        mBanner.loadAd(((GalleryActivity)getActivity()).getAdRequest());
    }

    /**
     * Any arguments bundle hides the search toolbar. A null location argument leaves mLatLng
     * unchanged.
     */
    private void setLocationFromExtra() {
        Bundle extra = getArguments();
        if (extra != null) {
            showSearchToolbar(false);
            setLocation(extra.getParcelable(EXTRA_LOCATION), false);
        }
    }


    /**
     * Wires the map listeners and restores the persisted map type. The location and map-type
     * buttons are made visible only here, once a map exists.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;

        UiSettings uiSettings = mGoogleMap.getUiSettings();
        uiSettings.setMyLocationButtonEnabled(true);

        //restore map type
        mGoogleMap.setMapType(Configuration.get().getMapType());

        mGoogleMap.setOnMapLongClickListener(this);
        mGoogleMap.setOnMapClickListener(this);
        mGoogleMap.setOnMarkerDragListener(this);
        // Records the zoom on every camera move, so later markers keep the user's zoom instead of
        // resetting to DEFAULT_ZOOM.
        mGoogleMap.setOnCameraMoveListener(() -> mZoom = googleMap.getCameraPosition().zoom);
        // A tap copies the title, which holds the coordinates. A long press copies the title and
        // the address snippet, separated by a newline.
        mGoogleMap.setOnInfoWindowClickListener(m -> copyToClipBoard(m.getTitle(), false));
        mGoogleMap.setOnInfoWindowLongClickListener(m -> copyToClipBoard(m.getTitle() + " \n" + m.getSnippet(), true));
        // Returning null from getInfoWindow keeps the default bubble frame, which getInfoContents
        // fills with a bold black title above a gray snippet.
        mGoogleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                LinearLayout markInfo = new LinearLayout(getContext());
                markInfo.setOrientation(LinearLayout.VERTICAL);
                TextView title = new TextView(getContext());
                title.setTextColor(Color.BLACK);
                title.setGravity(Gravity.CENTER);
                title.setTypeface(null, Typeface.BOLD);
                title.setText(marker.getTitle());
                TextView snippet = new TextView(getContext());
                snippet.setTextColor(Color.GRAY);
                snippet.setGravity(Gravity.CENTER);
                snippet.setText(marker.getSnippet());
                markInfo.addView(title);
                markInfo.addView(snippet);
                return markInfo;
            }
        });

        mMyLocationButton.setVisibility(View.VISIBLE);
        mMapTypeButton.setVisibility(View.VISIBLE);

        // When a point is already stored, addMarker draws it and resumes the view itself;
        // otherwise the view is resumed directly.
        if (mLatLng == null) {
            mMapView.onResume();
        } else {
            addMarker(mLatLng);
        }
    }

    /**
     * A plain tap only recenters the camera; a point is picked by long press.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        if (mGoogleMap != null) {
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        }
    }

    /**
     * Entry point for every picked location, and null is ignored. isUpdates is true only from the
     * tracking callback, so any other source stops tracking and the next fix cannot overwrite a
     * manual choice. Example: a long press at 55.75582641, 37.61730012 stores 55.755826, 37.6173.
     */
    private void setLocation(@Nullable LatLng latLng, boolean isUpdates) {
        if (latLng != null) {
            mLatLng = roundLatLng(latLng);
            addMarker(mLatLng);

            //if set location from map touch then stop update location from gps
            if (!isUpdates) {
                stopLocationUpdates();
            }
        }
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        setLocation(latLng, false);
    }

    /**
     * Warns when GPS is off but requests updates anyway. It asks for high-accuracy updates about
     * every 60 s, no faster than every 10 s, delivered on the calling thread's looper. The icon is
     * set on, the blink task first fires after 1 s and turns it off, and it keeps alternating
     * until a fix arrives.
     */
    @SuppressLint("MissingPermission")
    private void getDeviceLocation() {
        showAlertMessageNoGps();
        // The client is created lazily, and stopLocationUpdates does nothing while it is still
        // null.
        if (mFusedLocationClient == null) {
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getContext());
        }
        LocationRequest request = new LocationRequest();
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        request.setInterval(60000);
        request.setFastestInterval(10000);

        mFusedLocationClient.requestLocationUpdates(request, mLocationCallback, Looper.myLooper());

        mIsDeviceLocationTrack = true;
        setGpsIndicator(true);

        mGpsSearchHandler.postDelayed(mGpsSearchTask, GPS_SEARCH_BLINK_DELAY);
    }

    /**
     * Does nothing until both the map and the point exist. clear() removes the previous marker, so
     * at most one marker is on the map. The pin button is then shown so the point can be
     * confirmed, and the reverse geocode fills in the info window.
     */
    private void addMarker(@Nullable LatLng latLng) {
        if (mGoogleMap != null && latLng != null) {
            mGoogleMap.clear();
            mMarker = mGoogleMap.addMarker(new MarkerOptions().position(latLng).draggable(true));
            if (mZoom < 0) {
                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, DEFAULT_ZOOM));
            } else {
                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
            }
            mMapView.onResume();
            mMapPinButton.setVisibility(View.VISIBLE);
            showPlaceSnippetByLocation();
        }
    }

    /**
     * Forwarded so the helper can match the request code and report the result through its
     * callback.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mPermissionLocationHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * If permission is granted while resumed and the map exists, the built-in my-location layer is
     * turned off and the fragment's own tracking starts. If it is granted while not resumed, the
     * flag defers this to onResume.
     */
    @SuppressLint("MissingPermission")
    private void onLocationPermissionsRequestResult(boolean isGranted) {
        if(isGranted) {
            if (isResumed()) {
                if (mGoogleMap != null) {
                    mGoogleMap.setMyLocationEnabled(false);
                    getDeviceLocation();
                }
            } else {
                mIsPermissionLocationGranted = true;
            }
        } else {
            // CODE_PERMISSION_LOCATION matches checkPermissionLocationRequestCode, so a result
            // with that code in onActivityResult requests the permissions again.
            showPermissionTip(CODE_PERMISSION_LOCATION);
        }
    }

    /**
     * Checks only the GPS provider. The dialog can't be dismissed with back or an outside touch;
     * Yes opens the system location settings and No closes it.
     */
    private void showAlertMessageNoGps() {
        LocationManager lm = (LocationManager)getContext().getSystemService(Context.LOCATION_SERVICE);
        if (lm != null && !lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(R.string.alert_no_gps_message)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.yes),
                            (d, i) -> startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                    .setNegativeButton(getString(R.string.no),
                            (d, i) -> d.cancel());
            final AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Order matters here. The map view and banner resume first, then any deferred permission
     * starts tracking, then a new bus subscription is made, which onPause disposes.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
        mBanner.resume();

        if (mIsPermissionLocationGranted && mGoogleMap != null) {
            mIsPermissionLocationGranted = false;
            mGoogleMap.setMyLocationEnabled(false);
            getDeviceLocation();
        }

        // A MapEvent sets the point like a manual pick, so it also stops tracking.
        mSubscription = RxBus.get().getEvents().subscribe(o -> {
            if (o instanceof MapEvent) {
                MapEvent event = (MapEvent) o;
                setLocation(event.getLatLng(), false);
            }
        });
    }

    /**
     * Tracking stops on every pause and does not restart by itself; the location button has to be
     * pressed again.
     */
    @Override
    public void onPause() {
        mSubscription.dispose();
        mMapView.onPause();
        mBanner.pause();
        stopLocationUpdates();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mMapView.onDestroy();
        mBanner.destroy();
        super.onDestroy();
    }

    /**
     * The MapView stores its state in the same bundle it later receives in onCreate.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * Skipped when no client was ever created, so the flag and icon are reset only after tracking
     * has started at least once.
     */
    private void stopLocationUpdates() {
        if (mFusedLocationClient != null) {
            mIsDeviceLocationTrack = false;
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
            mGpsSearchHandler.removeCallbacks(mGpsSearchTask);
            setGpsIndicator(false);
        }
    }

    /**
     * When the returning request code is the location one, permissions are requested again after a
     * 150 ms delay posted on a new Handler.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (checkPermissionLocationRequestCode(requestCode)) {
            new Handler().postDelayed(() -> mPermissionLocationHelper.requestPermissions(MapFragment.this),
                    150);
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.map_back:
                getFragmentManager().popBackStack();
                break;
            case R.id.map_show_search:
                showSearchToolbar(true);
                break;
            case R.id.toolbar_hide:
                showSearchToolbar(false);
                break;
            case R.id.toolbar_search_clear:
                mSearchEdit.setText("");
                break;
            case R.id.toolbar_search:
                searchLocationByPlace();
                break;
            // Passes the point and the marker's address snippet to the activity, then pops two
            // back stack entries. This needs a marker, which exists whenever addMarker has made
            // the pin button visible.
            case R.id.map_pin:
                ((GalleryActivity)getActivity()).setLatLng(mLatLng, mMarker.getSnippet());
                getFragmentManager().popBackStack();
                getFragmentManager().popBackStack();
                break;
            // Toggles between normal and hybrid, and any other current type becomes normal. The
            // choice is persisted and reapplied in onMapReady.
            case R.id.map_type:
                if (mGoogleMap != null) {
                    int mapType = mGoogleMap.getMapType() == GoogleMap.MAP_TYPE_NORMAL ? GoogleMap.MAP_TYPE_HYBRID : GoogleMap.MAP_TYPE_NORMAL;
                    mGoogleMap.setMapType(mapType);
                    Configuration.get().setMapType(mapType);
                }
                break;
            // Works as a toggle: it stops tracking when tracking is on, and otherwise asks for
            // permission, whose grant starts tracking through onLocationPermissionsRequestResult.
            case R.id.map_location_gps:
                if (mIsDeviceLocationTrack) {
                    stopLocationUpdates();
                } else {
                    mPermissionLocationHelper.requestPermissions(MapFragment.this);
                }
                break;
        }
    }

    /**
     * The show-search button becomes INVISIBLE rather than GONE, so it keeps its layout space.
     */
    private void showSearchToolbar(boolean isShow) {
        mToolbar.setVisibility(isShow ? View.VISIBLE : View.GONE);
        mShowSearchButton.setVisibility(isShow ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Text of the form "lat, lon", with latitude within ±90 and longitude within ±180, is parsed
     * directly: "55.75, 37.62" splits on the comma into 55.75 and 37.62. Anything else, including
     * "95, 10", goes to Geocoder, which returns at most one match. No match or an IOException
     * shows a toast, and empty text does nothing.
     */
    private void searchLocationByPlace() {
        String search = mSearchEdit.getText().toString().trim();
        Log.d(TAG, "Search: " + search);
        if (!search.isEmpty()) {
            if (search.matches("^[-+]?([1-8]?\\d(\\.\\d+)?|90(\\.0+)?),\\s*[-+]?(180(\\.0+)?|((1[0-7]\\d)|([1-9]?\\d))(\\.\\d+)?)$")) {
                String[] latLng = search.split(",");
                setLocation(new LatLng(Double.valueOf(latLng[0].trim()), Double.valueOf(latLng[1].trim())), false);
            } else {
                Geocoder coder = new Geocoder(getContext(), ApplicationUtils.getCurrentLocale(getContext()));
                List<Address> address;
                try {
                    address = coder.getFromLocationName(search, 1);
                    if (address != null && address.size() > 0) {
                        setLocation(new LatLng(address.get(0).getLatitude(),
                                address.get(0).getLongitude()), false);
                        return;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Toast.makeText(getContext(), R.string.map_search_empty, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Swaps the icon and records the state so the blink task can invert it.
     */
    private void setGpsIndicator(boolean isOn) {
        mMyLocationButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(),
                isOn ? R.drawable.ic_gps_active_42dp : R.drawable.ic_gps_default_42dp,
                null));
        mIsGpsIndicatorActive = isOn;
    }

    /**
     * Hides the address bubble during the drag, since it describes the old position; drag end
     * replaces the marker anyway.
     */
    @Override
    public void onMarkerDragStart(Marker marker) {
        mMarker.hideInfoWindow();
    }

    @Override
    public void onMarkerDrag(Marker marker) {}

    /**
     * Goes through setLocation, which rounds the point, redraws the marker, stops tracking and
     * looks up the new address.
     */
    @Override
    public void onMarkerDragEnd(Marker marker) {
        setLocation(marker.getPosition(), false);
    }

    /**
     * Rounds each coordinate to six decimals with Math.round: 55.75582641 times 1e6 is
     * 55755826.41, which rounds to 55755826 and gives 55.755826.
     */
    @NonNull
    private LatLng roundLatLng(@NonNull LatLng latLng) {
        return new LatLng(Math.round(latLng.latitude *1e6) / 1e6, Math.round(latLng.longitude * 1e6) / 1e6);
    }

    /**
     * Takes the address line at getMaxAddressLineIndex; a value of -1 means the address has no
     * lines, and the marker stays untitled. The title is written as "latitude, longitude", for
     * example "55.755826, 37.6173".
     */
    private void showPlaceSnippetByLocation() {
        if (mMarker != null) {
            Marker marker = mMarker;
            LatLng position = marker.getPosition();
            Geocoder coder = new Geocoder(getContext(), ApplicationUtils.getCurrentLocale(getContext()));
            // The lookup may wait on the network, so it runs off the main thread. Its address is
            // set on the main thread, and only while the marker is still the one shown.
            Schedulers.io().scheduleDirect(() -> {
                try {
                    List<Address> address = coder.getFromLocation(position.latitude, position.longitude, 1);
                    if (address != null && address.size() > 0) {
                        int line = address.get(0).getMaxAddressLineIndex();
                        if (line > -1) {
                            String snippet = address.get(0).getAddressLine(line);
                            if (snippet != null) {
                                mMapView.post(() -> {
                                    if (marker == mMarker) {
                                        mMarker.setTitle(mMarker.getPosition().latitude + ", " + mMarker.getPosition().longitude);
                                        mMarker.setSnippet(snippet);
                                        mMarker.showInfoWindow();
                                    }
                                });
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            });
        }
    }

    /**
     * isAddress selects both the clip label and the toast text. When there is no clipboard
     * service, nothing is copied and no toast is shown.
     */
    private void copyToClipBoard(@NonNull String text, boolean isAddress) {
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            ClipData clip = ClipData.newPlainText(getString(isAddress ? R.string.clip_label_location : R.string.clip_label_coordinates), text);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(getContext(), isAddress ? R.string.location_is_copied : R.string.coordinates_is_copied,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Unlike onViewCreated, turning to landscape hides the toolbar only when the search field is
     * empty, so typed text stays visible; portrait leaves the toolbar as it is.
     */
    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE && mSearchEdit.getText().toString().isEmpty()) {
            showSearchToolbar(false);
        }
    }

    /**
     * Compares against CODE_PERMISSION_LOCATION, the same code that
     * onLocationPermissionsRequestResult passes to showPermissionTip.
     */
    private boolean checkPermissionLocationRequestCode(int requestCode) {
        return requestCode == CODE_PERMISSION_LOCATION;
    }

}
