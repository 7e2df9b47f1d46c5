// Stand-in for the Baidu SDK type of the same name (the real SDK is served by no registry and its native renderer cannot run on the JVM).
package com.baidu.mapapi.map;

public class HeatMap {
    BaiduMap map;

    HeatMap() {
    }

    public void removeHeatMap() {
        if (map != null && map.heatMap == this) {
            map.heatMap = null;
        }
        map = null;
    }
}
