// Stand-in for the Baidu SDK type of the same name (the real SDK is served by no registry and its native renderer cannot run on the JVM).
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.baidu.mapapi.search.geocode.GeoCoder;

public class TextureMapView extends FrameLayout {
    static boolean mapCustomEnabled;
    static String customMapStylePath;

    private final BaiduMap map = new BaiduMap(this);
    private boolean zoomControlsShown = true;
    private boolean laidOut;

    public TextureMapView(Context context) {
        super(context);
        keepAppContext(context);
    }

    public TextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        keepAppContext(context);
    }

    private static void keepAppContext(Context context) {
        Context app = context.getApplicationContext();
        GeoCoder.appContext = app != null ? app : context;
    }

    public static void setMapCustomEnable(boolean enable) {
        mapCustomEnabled = enable;
    }

    public static void setCustomMapStylePath(String path) {
        customMapStylePath = path;
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showZoomControls(boolean show) {
        zoomControlsShown = show;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /** The stand-in holds no native map to release. */
    public void onDestroy() {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!laidOut) {
            laidOut = true;
            map.onViewLaidOut();
        }
    }
}
