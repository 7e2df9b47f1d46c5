package com.zenvolio.app3075;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The device's place and geocoder, for @Config(shadows = DeviceGeocoder.class): every Geocoder
 * gives the answers set here. (Robolectric's ShadowGeocoder keeps its answer per Geocoder object, and the
 * Baidu stand-in makes a new Geocoder for each call.)
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {
    /** The answer to reverse geocoding (getFromLocation). */
    public static List<Address> fromLocation = new ArrayList<>();
    /** The answer to a place search (getFromLocationName). */
    public static List<Address> fromName = new ArrayList<>();

    /** Puts the device at lat,lng: its last known gps fix, 30 m accurate. */
    public static void locate(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(30);
        fix.setTime(System.currentTimeMillis());
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** What the geocoder says for any place (null: nothing); no place search answers. */
    public static void answer(String address) {
        fromLocation = new ArrayList<>();
        fromName = new ArrayList<>();
        if (address != null) {
            Address a = new Address(Locale.CHINA);
            a.setAddressLine(0, address);
            fromLocation.add(a);
        }
    }

    @Implementation
    protected List<Address> getFromLocation(double lat, double lng, int max) {
        return fromLocation;
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int max) {
        return fromName;
    }
}
