/*
 * Robolectric tests of the feed publish screen, run against the in-process stub server. setUp
 * points the app at that server and registers a local-broadcast receiver that collects feed-list
 * update intents into results. publish opens the activity with a fixed place, the given photo
 * paths and an origin, types the text and clicks the app bar's right button; returnedFeed then
 * reads back the feed the activity returned as JSON. One test sends that feed as a role the server
 * refuses and checks the failure broadcast and the stored failed feed; the other checks that blank
 * text only raises a toast.
 */
package com.zenvolio.core.feed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;

import com.zenvolio.app3075.R;
import com.zenvolio.app3075.TestSupport;
import com.zenvolio.core.database.handler.FeedHandler;
import com.zenvolio.core.feed.activity.FeedPublishActivity;
import com.zenvolio.core.feed.bean.MyFeed;
import com.zenvolio.core.feed.util.SendFeedUtils;
import com.zenvolio.core.util.MyGsonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeedPublishActivityTest {
    /**
     * Each test gets an empty list, because JUnit builds a new test instance per test method; the
     * receiver fills it on the main looper.
     */
    private final List<Intent> results = new ArrayList<>();

    @Before
    public void setUp() {
        TestSupport.useServer();
        // Registered before the test acts, so that no broadcast sent while the test idles is
        // missed.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent);
            }
        }, new IntentFilter("LocalBroadcastUtils.ACTION_FEED_LIST_UPDATE_LOCAL_FEED"));
    }

    private FeedPublishActivity publish(String text, String... paths) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedPublishActivity.class)
                .putExtra("lat", 22.5401).putExtra("lng", 114.0502).putExtra("address", "福田")
                .putExtra("paths", paths).putExtra("from", "from_photo_choose").putExtra("type", 1);
        // setup() takes the activity through create, start and resume, so its views exist before
        // they are looked up.
        FeedPublishActivity activity = Robolectric.buildActivity(FeedPublishActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.feedContentEt)).setText(text);
        activity.findViewById(R.id.appBarRight).performClick();
        return activity;
    }

    private MyFeed returnedFeed(Activity activity) {
        // The result code is checked first, so a publish that returned nothing fails here rather
        // than on a null result intent.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return MyGsonUtils.fromJson(shadowOf(activity).getResultIntent().getStringExtra("feed_string"), MyFeed.class);
    }

    @Test
    public void refusedFeedIsKeptAsFailed() {
        TestSupport.signIn(99, "无名", "");  // a role the server does not know: it refuses the feed
        MyFeed refused = returnedFeed(publish("你好"));
        // The activity only hands back the feed, so the test sends it itself; the request and its
        // broadcast happen within this test.
        new SendFeedUtils(RuntimeEnvironment.getApplication()).sendFeed(refused);
        // The send finishes asynchronously; idleUntil runs main-looper tasks until a broadcast
        // arrives, or fails after 10 s.
        TestSupport.idleUntil(() -> !results.isEmpty(), 10000);
        // The default of true makes a broadcast without the extra fail this check.
        assertFalse(results.get(0).getBooleanExtra("is_success", true));
        MyFeed failed = FeedHandler.getFailureFeedListByRoleId(99, 0);
        assertEquals(refused.getFeedId(), failed.getFeedId());
        assertTrue(failed.isSendingFailure());
    }

    @Test
    public void nothingToPublishStays() {
        TestSupport.signIn(1, "小鹿", "");
        // A single space counts as no content, as the toast checked below shows.
        FeedPublishActivity activity = publish(" ");
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
