/*
 * The answer to the track list request; data is the list of roles, and TrackListActivity ignores a
 * null list the same way it ignores a failed answer.
 */
package com.zenvolio.app.module.ai.bean.response;

import com.zenvolio.app.module.ai.bean.Track;
import com.zenvolio.core.network.restful.api.BaseResponse;

import java.util.List;

public class TrackListResponse extends BaseResponse {
    private List<Track> data;

    public List<Track> getData() {
        return data;
    }
}
