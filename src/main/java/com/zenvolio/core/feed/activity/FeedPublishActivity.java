/*
 * Screen that collects a feed's text, shows the chosen pictures or video cover, and builds a
 * MyFeed when the app bar's right button is pressed. onCreate reads the location, address and
 * media from the launching intent into fields. onAppBarRightClick picks the feed type from those
 * fields and wraps the content and location as JSON. It then stores the feed locally under list
 * type 0 and returns its JSON to the caller.
 */
package com.zenvolio.core.feed.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvolio.app3075.R;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.activity.AppBarActivity;
import com.zenvolio.core.bean.Location;
import com.zenvolio.core.database.handler.FeedHandler;
import com.zenvolio.core.feed.bean.FeedContentImage;
import com.zenvolio.core.feed.bean.FeedContentText;
import com.zenvolio.core.feed.bean.FeedContentVideo;
import com.zenvolio.core.feed.bean.MyFeed;
import com.zenvolio.core.util.BaseUtils;
import com.zenvolio.core.util.CommonDateUtils;
import com.zenvolio.core.util.DeviceUtils;
import com.zenvolio.core.util.MyGsonUtils;

/**
 * Writes a feed at a place: text, with the pictures ("paths", from "from_photo_choose") or the video
 * ("url", thumbnail "imageUrl", from "from_video_choose") chosen before. Publishing saves it as a local
 * feed of the current role and returns it as "feed_string" (its JSON); the screen that hosts the map
 * sends it once the map holds it.
 */
public class FeedPublishActivity extends AppBarActivity {
    private EditText contentEt;
    /**
     * Set only when the intent's from is from_photo_choose; videoUrl and videoImage are set only
     * when it is from_video_choose, so at most one kind of media is present.
     */
    private String[] paths;
    private String videoUrl;
    private String videoImage;
    private String address;
    private double lat, lng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_publish);
        setAppBarTitle("发布动态");
        setAppBarRightText("发布");

        Intent intent = getIntent();
        // Missing coordinates default to 0.
        lat = intent.getDoubleExtra("lat", 0);
        lng = intent.getDoubleExtra("lng", 0);
        address = intent.getStringExtra("address");
        if ("from_photo_choose".equals(intent.getStringExtra("from"))) {
            paths = intent.getStringArrayExtra("paths");
        } else if ("from_video_choose".equals(intent.getStringExtra("from"))) {
            videoUrl = intent.getStringExtra("url");
            videoImage = intent.getStringExtra("imageUrl");
        }

        contentEt = (EditText) findViewById(R.id.feedContentEt);
        ((TextView) findViewById(R.id.feedAddressTv)).setText(address);
        if (paths != null) {
            LinearLayout imagesLl = (LinearLayout) findViewById(R.id.feedImagesLl);
            // Each thumbnail is an 80dp square with a 4dp right gap, added to the row in the order
            // of paths.
            int size = DeviceUtils.dip2px(80);
            for (String path : paths) {
                ImageView iv = new ImageView(this);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
                lp.rightMargin = DeviceUtils.dip2px(4);
                imagesLl.addView(iv, lp);
                Glide.with(this).load(path).into(iv);
            }
        }
        // The video view stays hidden unless a video path came in, and its cover loads only when a
        // thumbnail path was given as well.
        if (!TextUtils.isEmpty(videoUrl)) {
            ImageView videoIv = (ImageView) findViewById(R.id.feedVideoIv);
            videoIv.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(videoImage)) {
                Glide.with(this).load(videoImage).into(videoIv);
            }
        }
    }

    @Override
    public void onAppBarRightClick() {
        String text = contentEt.getText().toString().trim();
        boolean hasImages = paths != null && paths.length > 0;
        boolean hasVideo = !TextUtils.isEmpty(videoUrl);
        // A feed needs text, a picture or a video; text of only spaces counts as empty after trim,
        // and the screen then stays open after a toast.
        if (text.isEmpty() && !hasImages && !hasVideo) {
            BaseUtils.showToast(this, "请输入内容");
            return;
        }
        MyFeed feed = new MyFeed();
        // Pictures take precedence over video, and video over plain text; the type set here (2, 3
        // or 1) tells SendFeedUtils which files to read and upload.
        if (hasImages) {
            FeedContentImage content = new FeedContentImage();
            content.setText(text);
            content.setImages(paths);
            feed.setFeedType(2);
            feed.setFeedContent(MyGsonUtils.gson.toJson(content));
        } else if (hasVideo) {
            FeedContentVideo content = new FeedContentVideo();
            content.setText(text);
            content.setVideoUrl(videoUrl);
            content.setVideoImage(videoImage);
            feed.setFeedType(3);
            feed.setFeedContent(MyGsonUtils.gson.toJson(content));
        } else {
            FeedContentText content = new FeedContentText();
            content.setText(text);
            feed.setFeedType(1);
            feed.setFeedContent(MyGsonUtils.gson.toJson(content));
        }
        Location location = new Location();
        location.latitude = lat;
        location.longitude = lng;
        // The coordinates are stored as the JSON of a Location, exactly as the intent gave them.
        feed.setLocation(MyGsonUtils.gson.toJson(location));
        feed.setAddress(address);
        // A local feed's id is its time until the server gives it one.
        long now = CommonDateUtils.getCurrentTime();
        feed.setFeedTime(now);
        // Using one value for both makes the row key predictable, and SendFeedUtils later deletes
        // the local row by this id; two feeds published at the same time value would share an id,
        // and the second save would replace the first row.
        feed.setFeedId(now);
        feed.setLocalFeed(true);
        // The role is the current user's role for the bound iid, and the same iid is stored in the
        // feed for the upload.
        long roleId = BaseApplication.getCurrentUserRole(getBindIid()).getId();
        feed.setRoleId(roleId);
        feed.setIid(getBindIid());

        // List type 0 is the one SendFeedUtils uses when it deletes or re-saves the feed, so both
        // sides address the same row.
        FeedHandler.saveFeed(feed, roleId, 0);
        Intent data = new Intent();
        // The caller receives the whole feed as JSON under feed_string; the transient content
        // fields are not part of it.
        data.putExtra("feed_string", MyGsonUtils.gson.toJson(feed));
        setResult(RESULT_OK, data);
        finish();
    }
}
