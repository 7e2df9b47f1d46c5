// Stand-in for the Baidu SDK type of the same name (the real SDK is served by no registry and its native renderer cannot run on the JVM).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** A change of centre and/or zoom; null parts are left as they are. */
public class MapStatusUpdate {
    final LatLng target;
    final Float zoom;

    MapStatusUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
