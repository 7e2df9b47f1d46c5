/*
 * Uploads one feed as a form POST and reports the outcome through a local broadcast. sendFeed
 * copies the feed's fields into request parameters and reads any picture or video files named in
 * the content JSON into Base64 text. It then queues the request. The response listener either
 * deletes the local row or, through onFailure, stores the feed as failed. The local row is
 * addressed by the feed's id at call time, its role and list type 0.
 */
package com.zenvolio.core.feed.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Base64;

import com.android.volley.VolleyError;
import com.zenvolio.app.config.Url;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.database.handler.FeedHandler;
import com.zenvolio.core.feed.bean.FeedContentImage;
import com.zenvolio.core.feed.bean.FeedContentVideo;
import com.zenvolio.core.feed.bean.MyFeed;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.BaseResponse;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.util.MyGsonUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Sends a local feed to the server, with its files (pictures "image0", "image1", ..., or "video" and
 * its cover "videoImage", each Base64), and broadcasts the outcome (extras is_success, and new_id, the
 * server's id, on success). A sent feed leaves the local store; a failed one is kept there as failed.
 */
public class SendFeedUtils {
    public static final String ACTION_FEED_LIST_UPDATE_LOCAL_FEED = "LocalBroadcastUtils.ACTION_FEED_LIST_UPDATE_LOCAL_FEED";
    /**
     * The list type the map screens keep their local feeds under.
     */
    private static final int FEED_TYPE_MAP = 0;

    private Context context;

    public SendFeedUtils(Context activity) {
        // Only the application context is kept, so a request that finishes after the calling
        // screen has closed still has a context for toasts and broadcasts.
        context = activity.getApplicationContext();
    }

    public void sendFeed(final MyFeed feed) {
        // Captured before the request so that the delete on success uses the local id the row was
        // saved under.
        final long localId = feed.getFeedId();
        ApiParam apiParam = new ApiParam();
        apiParam.setResponseClazz(FeedPublishResponse.class);
        apiParam.setUrl(Url.FEED_PUBLISH);
        apiParam.putParam("type", feed.getFeedType());
        apiParam.putParam("content", feed.getFeedContent());
        apiParam.putParam("location", feed.getLocation());
        // The address is sent only when present; every other parameter is always sent, converted
        // through String.valueOf.
        if (!TextUtils.isEmpty(feed.getAddress())) {
            apiParam.putParam("address", feed.getAddress());
        }
        apiParam.putParam("rid", feed.getRoleId());
        apiParam.putParam("iid", feed.getIid());
        try {
            if (feed.getFeedType() == 2) {
                String[] images = MyGsonUtils.fromJson(feed.getFeedContent(), FeedContentImage.class).getImages();
                // Pictures become image0 for the first path, image1 for the second, and so on, in
                // the order of the content JSON.
                for (int i = 0; i < images.length; i++) {
                    apiParam.putParam("image" + i, readBase64(images[i]));
                }
            } else if (feed.getFeedType() == 3) {
                FeedContentVideo video = MyGsonUtils.fromJson(feed.getFeedContent(), FeedContentVideo.class);
                apiParam.putParam("video", readBase64(video.getVideoUrl()));
                // The cover is optional; for type 3 the video file itself is always read.
                if (!TextUtils.isEmpty(video.getVideoImage())) {
                    apiParam.putParam("videoImage", readBase64(video.getVideoImage()));
                }
            }
        } catch (IOException e) {
            // An unreadable file ends the send before any request is made: the feed is stored as
            // failed and a failure broadcast goes out.
            onFailure(feed);
            return;
        }

        ApiRequest apiRequest = new ApiRequest(apiParam, new MyResponseListener<FeedPublishResponse>(context) {
            @Override
            public void onResponse(FeedPublishResponse response) {
                // The base listener shows the server's message first when the reply is a refusal.
                super.onResponse(response);
                if (response.isSuccess()) {
                    // On success the local copy is removed and the broadcast carries the server's
                    // id as new_id.
                    FeedHandler.deleteFeedByFeedId(localId, feed.getRoleId(), FEED_TYPE_MAP);
                    Intent intent = new Intent(ACTION_FEED_LIST_UPDATE_LOCAL_FEED);
                    intent.putExtra("is_success", true);
                    intent.putExtra("new_id", response.data.id);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                } else {
                    onFailure(feed);
                }
            }
        }, new MyResponseErrorListener(context) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                // Network and parse errors take the same failure path as a refused reply, after
                // the base listener's toast.
                onFailure(feed);
            }
        });
        BaseApplication.getInstance().getRequestQueue().add(apiRequest);
    }

    /**
     * Reads the whole file into memory and returns it as Base64 without line breaks; read returns
     * -1 at end of file, which ends the loop.
     */
    private static String readBase64(String path) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(path)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        }
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    private void onFailure(MyFeed feed) {
        // Re-saves under the same key, so CONFLICT_REPLACE overwrites the local row with the
        // failure flag set instead of adding a second row.
        FeedHandler.saveFailureFeed(feed, feed.getRoleId(), FEED_TYPE_MAP);
        Intent intent = new Intent(ACTION_FEED_LIST_UPDATE_LOCAL_FEED);
        intent.putExtra("is_success", false);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * data: {"id": the new point's id}.
     */
    public static class FeedPublishResponse extends BaseResponse {
        private Data data;

        static class Data {
            private long id;
        }
    }
}
