/*
 * Exercises the map screen that the gallery opens: searching, long-press markers, the remembered
 * map type, the GPS button, location settings and permissions, and handing a place back to the
 * gallery. Each test puts addresses into GeocoderShadow.ADDRESSES before any lookup, opens the map
 * through AppTest's helpers, and calls idle() after each action so the geocoder work on the
 * background thread finishes and its result reaches the marker. Assertions read the marker's info
 * window, the shadow LocationManager's listeners, dialogs, toasts and the gallery's place views.
 */
package ru.sytelix.geoeditor;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.sytelix.geoeditor.ui.activity.GalleryActivity;
import ru.sytelix.geoeditor.ui.fragment.MapFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MapFragmentTest extends AppTest {

    /**
     * The title and snippet lines of the marker's info window on the map.
     */
    private static String infoWindow(MapFragment map) {
        // Depends on the map view's layout: its first child holds the info window, whose first
        // child holds the title at index 0 and the snippet at index 1. The result reads "title |
        // snippet", e.g. "48.8584, 2.2945 | Red Square, Moscow".
        ViewGroup mapView = map.getView().findViewById(R.id.map_view);
        ViewGroup contents = (ViewGroup) ((ViewGroup) mapView.getChildAt(0)).getChildAt(0);
        return ((TextView) contents.getChildAt(0)).getText() + " | " + ((TextView) contents.getChildAt(1)).getText();
    }

    /**
     * Grants both fine and coarse location on the application, so it must run before the GPS
     * button is tapped. Callers use the returned manager's shadow to count update listeners, send
     * fixes or switch a provider off.
     */
    private static LocationManager grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Sends the keyboard's search action straight to the edit field, so it works while the search
     * bar is hidden. The following idle() lets the lookup finish and move the marker.
     */
    private static void search(MapFragment map, String text) {
        EditText edit = map.getView().findViewById(R.id.toolbar_search_edit);
        edit.setText(text);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
    }

    @Test
    public void searchFindsCoordinatesAndPlacesAndTellsWhenNothingIsFound() throws Exception {
        // GeocoderShadow answers every location lookup with the first address, whatever the
        // coordinates. That is why the snippet reads "Red Square, Moscow" even for the typed Paris
        // coordinates.
        GeocoderShadow.ADDRESSES.add(address("Red Square, Moscow", 55.7539, 37.6208));
        MapFragment map = openMap(openGallery(R.id.start_gallery));
        assertEquals(View.GONE, map.getView().findViewById(R.id.toolbar_search).getVisibility());

        // Typed coordinates become the marker title exactly as entered. A name is matched by
        // equalsIgnoreCase, so the lower-case text finds the place and moves the marker to its
        // 55.7539, 37.6208. "Atlantis" matches nothing: it shows the empty-result toast and leaves
        // the last marker in place.
        search(map, "48.8584, 2.2945");
        assertEquals("48.8584, 2.2945 | Red Square, Moscow", infoWindow(map));
        search(map, "red square, moscow");
        assertEquals("55.7539, 37.6208 | Red Square, Moscow", infoWindow(map));
        search(map, "Atlantis");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.map_search_empty), ShadowToast.getTextOfLatestToast());
        assertEquals("55.7539, 37.6208 | Red Square, Moscow", infoWindow(map));
    }

    @Test
    public void longPressSetsARoundedMarkerAndTheMapTypeIsRemembered() throws Exception {
        // The address coordinates are never read, because location lookups return only the address
        // line.
        GeocoderShadow.ADDRESSES.add(address("Somewhere", 0, 0));
        GalleryActivity activity = openGallery(R.id.start_gallery);
        MapFragment map = openMap(activity);
        assertEquals(View.GONE, map.getView().findViewById(R.id.map_pin).getVisibility());
        // The title shows six decimals, rounded: 55.12345678 becomes 55.123457 and -37.1234564
        // becomes -37.123456. The pin, hidden until now, appears once a place is chosen.
        map.onMapLongClick(new LatLng(55.12345678, -37.1234564));
        idle();
        assertEquals("55.123457, -37.123456 | Somewhere", infoWindow(map));
        assertEquals(View.VISIBLE, map.getView().findViewById(R.id.map_pin).getVisibility());

        // One tap from the default type stores HYBRID in Configuration. After back removes the
        // fragment, a newly opened map turns HYBRID into NORMAL with one tap, so the new fragment
        // started from the stored type.
        map.getView().findViewById(R.id.map_type).performClick();
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, Configuration.get().getMapType());
        map.getView().findViewById(R.id.map_back).performClick();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("MapFragment"));
        openMap(activity).getView().findViewById(R.id.map_type).performClick();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, Configuration.get().getMapType());
    }

    @Test
    public void gpsButtonFollowsLocationFixesUntilTappedAgain() throws Exception {
        // Permissions are granted and the provider is on, so the tap registers exactly one
        // listener, shows the active icon and opens no dialog.
        LocationManager locationManager = grantLocation();
        GeocoderShadow.ADDRESSES.add(address("Here", 0, 0));
        MapFragment map = openMap(openGallery(R.id.start_gallery));
        ImageView gps = map.getView().findViewById(R.id.map_location_gps);
        gps.performClick();
        assertEquals(1, shadowOf(locationManager).getLocationUpdateListeners().size());
        assertEquals(R.drawable.ic_gps_active_42dp, shadowOf(gps.getDrawable()).getCreatedFromResId());
        assertNull(ShadowDialog.getLatestDialog());

        // A fix at 59.9386, 30.3141 stamped with the current time moves the marker there, and the
        // button stays active while it follows fixes.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(59.9386);
        fix.setLongitude(30.3141);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);
        idle();
        assertEquals("59.9386, 30.3141 | Here", infoWindow(map));
        assertEquals(R.drawable.ic_gps_active_42dp, shadowOf(gps.getDrawable()).getCreatedFromResId());

        // A second tap removes the listener and restores the default icon.
        gps.performClick();
        assertEquals(0, shadowOf(locationManager).getLocationUpdateListeners().size());
        assertEquals(R.drawable.ic_gps_default_42dp, shadowOf(gps.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void gpsWithTheProviderOffOffersTheLocationSettings() throws Exception {
        // With the GPS provider off, the tap shows an alert instead of listening. Its positive
        // button starts the system location-settings screen.
        shadowOf(grantLocation()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MapFragment map = openMap(openGallery(R.id.start_gallery));
        map.getView().findViewById(R.id.map_location_gps).performClick();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(map.getActivity()).getNextStartedActivity().getAction());
    }

    @Test
    public void gpsWithoutEveryLocationPermissionShowsTheLocationTip() throws Exception {
        // No location permission is granted here, so the tap asks for it. The answer follows the
        // order of the request: the first permission granted, the second denied. That partial
        // grant shows the location tip in a snackbar and registers no listener.
        MapFragment map = openMap(openGallery(R.id.start_gallery));
        map.getView().findViewById(R.id.map_location_gps).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(map.getActivity()).getLastRequestedPermission();
        map.getActivity().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        idle();
        assertEquals(map.getString(R.string.notice_location_permissions),
                text(map.getActivity().getWindow().getDecorView(), android.support.design.R.id.snackbar_text));
        LocationManager locationManager = (LocationManager) map.getContext().getSystemService(Context.LOCATION_SERVICE);
        assertEquals(0, shadowOf(locationManager).getLocationUpdateListeners().size());
    }

    @Test
    public void pinHandsThePlaceToTheGalleryAndTheInfoWindowCopiesIt() throws Exception {
        GeocoderShadow.ADDRESSES.add(address("Nevsky Prospect", 0, 0));
        GalleryActivity activity = openGallery(R.id.start_gallery);
        MapFragment map = openMap(activity);
        // The info window is the map view's first child. A tap copies only the coordinates, while
        // a long tap copies the coordinates, then " \n", then the address line.
        map.onMapLongClick(new LatLng(59.93, 30.31));
        idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        View window = ((ViewGroup) map.getView().findViewById(R.id.map_view)).getChildAt(0);
        window.performClick();
        assertEquals("59.93, 30.31", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        window.performLongClick();
        assertEquals("59.93, 30.31 \nNevsky Prospect", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // pickPlace closes the map and fills the gallery's place and coordinate views, which also
        // shows the save action. Cancelling hides the place container and the save action
        // together.
        pickPlace(activity, 59.93, 30.31);
        View decor = activity.getWindow().getDecorView();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("MapFragment"));
        assertEquals("Nevsky Prospect", text(decor, R.id.gallery_place));
        assertEquals("59.93, 30.31", text(decor, R.id.gallery_latlng));
        assertEquals(View.VISIBLE, decor.findViewById(R.id.gallery_menu_save).getVisibility());

        decor.findViewById(R.id.gallery_place_cancel).performClick();
        assertEquals(View.GONE, decor.findViewById(R.id.gallery_place_container).getVisibility());
        assertEquals(View.GONE, decor.findViewById(R.id.gallery_menu_save).getVisibility());
    }

    @Test
    public void photoViewerOpensTheMapAtThePhotosPlace() throws Exception {
        // The photo's row carries coordinates, and the grid shows one non-photo item ahead of the
        // photos, so position 1 is this photo. The viewer's map button opens the map with the
        // marker at the row's coordinates.
        photo("DCIM/a.jpg", 1000, 48.8584, 2.2945);
        GeocoderShadow.ADDRESSES.add(address("Eiffel Tower", 0, 0));
        GalleryActivity activity = openGallery(R.id.start_gallery);
        tapPhoto(activity, 1);
        activity.getSupportFragmentManager().findFragmentById(R.id.content_container).getView()
                .findViewById(R.id.toolbar_map).performClick();
        idle();
        MapFragment map = (MapFragment) activity.getSupportFragmentManager().findFragmentByTag("MapFragment");
        assertEquals("48.8584, 2.2945 | Eiffel Tower", infoWindow(map));
    }

    @Test
    public void negativeTabIdOpensTheMapFirst() {
        // A tab id of -1 puts MapFragment in the content container as soon as GalleryActivity
        // starts, without going through StartActivity.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class).putExtra(GalleryActivity.EXTRA_TAB_ID, -1);
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_container) instanceof MapFragment);
    }
}
