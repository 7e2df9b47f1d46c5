package com.zenvolio.app.module.live;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.zenvolio.app.module.live.activity.LiveCreateActivity;
import com.zenvolio.app3075.R;
import com.zenvolio.app3075.TestSupport;
import com.zenvolio.core.config.Url;
import com.zenvolio.core.video.live.AliLiveRecorderActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class LiveScreensTest {

    @Before
    public void setUp() {
        TestSupport.useServer();
        TestSupport.signIn(2, "阿峰", "");
    }

    /** The server's point with this id, as the map search near lat/lng shows it. */
    private static boolean serverHasPoint(String id, double lat, double lng) throws Exception {
        try (InputStream in = new URL(Url.HOST + "map/search?iid=1000&level=16&radius=50&type=0&lat=" + lat + "&lng=" + lng).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("\"did\":\"" + id + "\"");
        }
    }

    private static Intent finished(Activity activity) {
        TestSupport.idleUntil(activity::isFinishing, 10000);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    @Test
    public void liveCreateNeedsTitleThenReturnsTheRoomTheServerMade() throws Exception {
        Intent intent = LiveCreateActivity.newIntent(RuntimeEnvironment.getApplication(), 2, "莲花山", 22.5520, 114.0590);
        LiveCreateActivity activity = Robolectric.buildActivity(LiveCreateActivity.class, intent).setup().get();
        activity.findViewById(R.id.liveCreateBtn).performClick();
        assertEquals("请输入直播标题", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        ((EditText) activity.findViewById(R.id.liveTitleEt)).setText("山顶直播");
        activity.findViewById(R.id.liveCreateBtn).performClick();
        Intent result = finished(activity);
        assertTrue(result.getStringExtra("imageUrl").startsWith("http"));
        assertEquals(22.5520, result.getDoubleExtra("lat", 0), 0);
        assertTrue(serverHasPoint(String.valueOf(result.getLongExtra("id", 0)), 22.5520, 114.0590));
    }

    @Test
    public void recorderReturnsTheRecordingTheServerMade() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AliLiveRecorderActivity.class)
                .putExtra("lat", 22.5450).putExtra("lng", 114.0350).putExtra("address", "香蜜湖");
        AliLiveRecorderActivity activity = Robolectric.buildActivity(AliLiveRecorderActivity.class, intent).setup().get();
        activity.findViewById(R.id.liveRecordStartBtn).performClick();
        Intent result = finished(activity);
        assertTrue(result.getStringExtra("url").startsWith("http"));
        assertEquals(114.0350, result.getDoubleExtra("lng", 0), 0);
        assertTrue(serverHasPoint(result.getStringExtra("room_number"), 22.5450, 114.0350));
    }
}
