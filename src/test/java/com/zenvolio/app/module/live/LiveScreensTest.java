/*
 * Checks that the live-creation screen refuses to start without a title. Before each test,
 * requests go to the test server and the user is signed in as role 2. Pressing create with the
 * title field left empty must show a toast that asks for a title and must leave the screen open.
 */
package com.zenvolio.app.module.live;

import static org.junit.Assert.*;

import android.content.Intent;

import com.zenvolio.app.module.live.activity.LiveCreateActivity;
import com.zenvolio.app3075.R;
import com.zenvolio.app3075.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LiveScreensTest {

    @Before
    public void setUp() {
        TestSupport.useServer();
        TestSupport.signIn(2, "阿峰", "");
    }

    @Test
    public void liveCreateNeedsTitle() {
        // The intent carries role 2, a place name and its latitude and longitude, but no title.
        Intent intent = LiveCreateActivity.newIntent(RuntimeEnvironment.getApplication(), 2, "莲花山", 22.5520, 114.0590);
        LiveCreateActivity activity = Robolectric.buildActivity(LiveCreateActivity.class, intent).setup().get();
        activity.findViewById(R.id.liveCreateBtn).performClick();
        assertEquals("请输入直播标题", ShadowToast.getTextOfLatestToast());
        // The screen stays open so the user can enter a title and try again.
        assertFalse(activity.isFinishing());
    }
}
