// Stand-in for the Baidu SDK type of the same name (the real SDK is served by no registry and its native renderer cannot run on the JVM).
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.geocode.GeoCoder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * While started, delivers the device's last known location (LocationManager, providers gps,
 * network, passive in turn) at once and then every scan span, on the main looper. No coordinate
 * conversion is made.
 */
public class LocationClient {
    private static final String[] PROVIDERS = {"gps", "network", "passive"};

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            deliver();
            if (option.scanSpan > 0) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
        GeoCoder.appContext = this.context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        handler.post(tick);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(tick);
    }

    private void deliver() {
        Location fix = lastKnownLocation();
        if (fix == null) {
            return;
        }
        String addr = option.isNeedAddress ? address(fix.getLatitude(), fix.getLongitude()) : null;
        BDLocation location = new BDLocation(fix.getLatitude(), fix.getLongitude(),
                fix.getAccuracy(), fix.hasAccuracy(), addr);
        for (BDLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(location);
        }
    }

    private Location lastKnownLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        for (String provider : PROVIDERS) {
            try {
                Location fix = manager.getLastKnownLocation(provider);
                if (fix != null) {
                    return fix;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // provider not available: try the next one
            }
        }
        return null;
    }

    private String address(double lat, double lng) {
        try {
            // Here the address comes from Android's Geocoder, which DeviceGeocoder replaces in the
            // tests, and not from Baidu's location service as in the SDK; an empty answer or a
            // failure leaves the location without an address.
            List<Address> list = new Geocoder(context).getFromLocation(lat, lng, 1);
            if (list == null || list.isEmpty()) {
                return null;
            }
            Address a = list.get(0);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
                String line = a.getAddressLine(i);
                if (line != null) {
                    sb.append(sb.length() > 0 ? " " : "").append(line);
                }
            }
            return sb.toString();
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }
}
