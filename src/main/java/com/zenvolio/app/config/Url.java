/*
 * String constants only, with no state or methods; request code passes one to ApiParam.setUrl, as
 * IndexActivity does with MAP_RECOMEND and TrackListActivity with TRACK_LIST. Changing a value
 * changes the path that every caller of it requests.
 */
package com.zenvolio.app.config;

/**
 * Request paths, relative to com.zenvolio.core.config.Url.HOST.
 */
public class Url {
    public static final String APP_SHARE_POLICY = "policy/list";
    public static final String MAP_RECOMEND = "map/recommend";
    public static final String MAP_SEARCH = "map/search";
    public static final String MAP_BUBBLE_ME = "map/bubble/me";
    public static final String MAP_REGION_LIST = "map/region/list";
    public static final String MAP_CONTENT = "content";
    public static final String FEED_PUBLISH = "feed/publish";
    public static final String LIVE_CREATE = "live/create";
    public static final String LIVE_RECORD = "live/record";
    public static final String TRACK_LIST = "track/list";
    public static final String DISTRIBUTION_LIST = "distribution/list";
}
