package com.zenvolio.app.network.restful.api.request.map;

import com.zenvolio.core.network.restful.api.BaseResponse;

/**
 * data: a JSON string {"lng":..,"lat":..,"ratio":..}, the role's place on the map.
 */
public class MapBubbleMeResponse extends BaseResponse {
    private String data;

    public String getData() {
        return data;
    }
}
