// Stand-in for the Baidu SDK type of the same name (the real SDK is served by no registry and its native renderer cannot run on the JVM).
package com.baidu.mapapi.search.geocode;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

/** Reverse geocoding through android.location.Geocoder; the result is posted on the main looper. */
public class GeoCoder {
    /** newInstance() gets no Context: TextureMapView and LocationClient put the application context here when constructed. */
    public static Context appContext;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /** Results still posted go to no listener. */
    public void destroy() {
        listener = null;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (option == null || option.location == null) {
            return false;
        }
        String address = "";
        String province = "";
        Address a = lookUp(option.location.latitude, option.location.longitude);
        if (a != null) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
                String line = a.getAddressLine(i);
                if (line != null) {
                    sb.append(sb.length() > 0 ? " " : "").append(line);
                }
            }
            address = sb.toString();
            province = a.getAdminArea() != null ? a.getAdminArea() : "";
        }
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult(address, province);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    private static Address lookUp(double lat, double lng) {
        if (appContext == null) {
            return null;
        }
        try {
            List<Address> list = new Geocoder(appContext).getFromLocation(lat, lng, 1);
            return list == null || list.isEmpty() ? null : list.get(0);
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }
}
