package ru.sytelix.geoeditor;

import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertNotSame;

/**
 * The tests' geocoder, for every Geocoder the app makes: any location lies at the first of the
 * ADDRESSES a test puts in, and a place is found by its address line. A location's lookup may
 * wait on the network, so it fails on the main thread.
 */
@Implements(Geocoder.class)
public class GeocoderShadow {

    public static final List<Address> ADDRESSES = new ArrayList<>();

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        assertNotSame(Looper.getMainLooper(), Looper.myLooper());
        return new ArrayList<>(ADDRESSES.subList(0, Math.min(maxResults, ADDRESSES.size())));
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        List<Address> found = new ArrayList<>();
        for (Address address : ADDRESSES) {
            if (address.getAddressLine(0).equalsIgnoreCase(locationName)) {
                found.add(address);
            }
        }
        return found;
    }
}
