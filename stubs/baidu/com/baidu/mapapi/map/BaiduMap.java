// Stand-in for the Baidu SDK type of the same name (the real SDK is served by no registry and its native renderer cannot run on the JVM).
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the map state (centre, zoom), the overlays and the listeners. animateMapStatus applies the
 * update at once and posts start/finish, with the status when they run, to the status-change listener
 * on the main looper; before the view's first layout, like a real map, it holds them, and reports the
 * status then. The map-loaded callback is posted once after the view's first layout. Tests act as the
 * user's finger through getOnMarkerClickListener(), getOnMapClickListener(), getMarkers() and getMapStatus().
 */
public class BaiduMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    private final TextureMapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private LatLng target = new LatLng(22.5431, 114.0579);
    private float zoom = 12;
    private boolean laidOut;
    private boolean statusHeld;

    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnMapLoadedCallback mapLoadedCallback;
    private OnMapStatusChangeListener statusChangeListener;

    boolean myLocationEnabled;
    MyLocationData myLocationData;
    Point compassPosition;
    HeatMap heatMap;

    BaiduMap(TextureMapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
    }

    public void setCompassPosition(Point point) {
        compassPosition = point;
    }

    public void addHeatMap(HeatMap heatMap) {
        this.heatMap = heatMap;
        heatMap.map = this;
    }

    public MapStatus getMapStatus() {
        return new MapStatus(target, zoom);
    }

    public void animateMapStatus(MapStatusUpdate update) {
        if (update.target != null) {
            target = update.target;
        }
        if (update.zoom != null) {
            zoom = update.zoom;
        }
        if (laidOut) {
            reportStatus();
        } else {
            statusHeld = true;
        }
    }

    private void reportStatus() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                OnMapStatusChangeListener listener = statusChangeListener;
                if (listener != null) {
                    MapStatus status = getMapStatus();
                    listener.onMapStatusChangeStart(status);
                    listener.onMapStatusChangeFinish(status);
                }
            }
        });
    }

    public Projection getProjection() {
        return new Projection(target, zoom, view.getWidth(), view.getHeight());
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mapLoadedCallback = callback;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public OnMarkerClickListener getOnMarkerClickListener() {
        return markerClickListener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public OnMapClickListener getOnMapClickListener() {
        return mapClickListener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusChangeListener = listener;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Marker marker = new Marker(this, (MarkerOptions) options);
        markers.add(marker);
        return marker;
    }

    /** The markers now on the map (a read-only live view). */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    public void clear() {
        for (Marker marker : markers) {
            marker.map = null;
        }
        markers.clear();
    }

    void removeOverlay(Overlay overlay) {
        markers.remove(overlay);
        overlay.map = null;
    }

    /** Called by TextureMapView after its first layout. */
    void onViewLaidOut() {
        laidOut = true;
        if (statusHeld) {
            reportStatus();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mapLoadedCallback != null) {
                    mapLoadedCallback.onMapLoaded();
                }
            }
        });
    }
}
