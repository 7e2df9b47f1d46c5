// Stand-in for the Baidu SDK type of the same name (the real SDK is served by no registry and its native renderer cannot run on the JVM).
package com.baidu.mapapi.search.sug;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCoder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Suggestions from android.location.Geocoder.getFromLocationName(city + keyword, 10), posted on the main looper. */
public class SuggestionSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetSuggestionResultListener listener;

    private SuggestionSearch() {
    }

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    /** Results still posted go to no listener. */
    public void destroy() {
        listener = null;
    }

    public boolean requestSuggestion(SuggestionSearchOption option) {
        if (option == null) {
            return false;
        }
        final List<SuggestionResult.SuggestionInfo> infos = new ArrayList<>();
        Context context = GeoCoder.appContext; // the static application context, see GeoCoder
        if (context != null) {
            try {
                List<Address> list = new Geocoder(context).getFromLocationName(option.city + option.keyword, 10);
                if (list != null) {
                    for (Address a : list) {
                        SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
                        info.key = a.getFeatureName() != null ? a.getFeatureName() : a.getAddressLine(0);
                        info.city = a.getLocality() != null ? a.getLocality() : option.city;
                        info.district = a.getSubLocality() != null ? a.getSubLocality() : "";
                        info.pt = new LatLng(a.getLatitude(), a.getLongitude());
                        infos.add(info);
                    }
                }
            } catch (IOException | IllegalArgumentException e) {
                // no suggestions
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetSuggestionResult(new SuggestionResult(infos));
                }
            }
        });
        return true;
    }
}
