/*
 * A BaseResponse with two payloads: the map bubbles in data and the map banners in data1.
 */
package com.zenvolio.app.network.restful.api.request.map;

import com.zenvolio.app.bean.Bubble;
import com.zenvolio.app.bean.MapBanner;
import com.zenvolio.core.network.restful.api.BaseResponse;

import java.util.List;

public class MapRegionResponse extends BaseResponse {
    private List<Bubble> data;
    private List<MapBanner> data1;

    public List<Bubble> getData() {
        return data;
    }

    public List<MapBanner> getData1() {
        return data1;
    }
}
