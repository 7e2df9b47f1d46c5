/*
 * Robolectric tests of AppShareActivity, the poster that shares the app, with native graphics so
 * that views are really drawn and the QR bitmap can be decoded. openPoster builds the activity,
 * waits until the tvContent2 text is filled from the server and then idles another second. Tests
 * check the name shown for a signed-in role and for no role, the QR link, saving the poster as a
 * JPEG, the friend and moments share scenes and the rules screen.
 */
package com.zenvolio.app.module.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvolio.app.module.operation.activity.AppShareActivity;
import com.zenvolio.app.module.operation.activity.AppShareRulesActivity;
import com.zenvolio.app3075.R;
import com.zenvolio.app3075.TestSupport;
import com.zenvolio.core.config.FileSaveDir;
import com.zenvolio.core.config.Url;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppShareActivityTest {

    @Before
    public void setUp() {
        TestSupport.useServer();
    }

    private AppShareActivity openPoster() {
        AppShareActivity activity = Robolectric.buildActivity(AppShareActivity.class).setup().get();
        // tvContent2 getting text is the sign that the policy request has answered; null is
        // allowed while the layout is not yet found.
        TestSupport.idleUntil(() -> {
            TextView title = activity.findViewById(R.id.tvContent2);
            return title != null && title.getText().length() > 0;
        }, 10000);
        TestSupport.idleFor(1000);
        return activity;
    }

    @Test
    public void posterShowsPolicyRoleAndQrOfShareLink() throws Exception {
        TestSupport.signIn(2, "阿青", "");
        AppShareActivity activity = openPoster();
        assertEquals("阿青", ((TextView) activity.findViewById(R.id.userName)).getText().toString());
        ImageView qr = activity.findViewById(R.id.scan_image);
        // The QR bitmap is decoded back to text; the link carries iid 1000 and the signed-in role
        // id 2.
        String link = TestSupport.decodeQr(((BitmapDrawable) qr.getDrawable()).getBitmap());
        assertEquals(Url.App_SHARE_URL + "?iid=1000&rid=2", link);
    }

    @Test
    public void guestSeesAppName() {
        // Nobody signs in here, so the name slot shows the app's name instead of a nickname.
        AppShareActivity activity = openPoster();
        assertEquals(activity.getString(R.string.app_name),
                ((TextView) activity.findViewById(R.id.userName)).getText().toString());
    }

    @Test
    public void saveWritesJpegToGallery() throws Exception {
        AppShareActivity activity = openPoster();
        activity.findViewById(R.id.saveLocalTv).performClick();
        // listFiles gives null when the directory is missing, hence the null check before counting
        // exactly one file.
        File[] saved = new File(FileSaveDir.SAVE_IMAGE).listFiles();
        assertNotNull(saved);
        assertEquals(1, saved.length);
        try (FileInputStream in = new FileInputStream(saved[0])) {
            // A JPEG file starts with the bytes 0xFF 0xD8.
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
        // The file is removed so that other save tests counting files in the same directory find
        // only their own.
        saved[0].delete();
    }

    @Test
    public void saveBeforeAnyPolicyShowsTheFailure() {
        // Points Url at an address where the policy request fails, and the test then waits only a
        // fixed 500 ms instead of for text.
        Url.setHost("http://127.0.0.1:9/");
        AppShareActivity activity = Robolectric.buildActivity(AppShareActivity.class).setup().get();
        TestSupport.idleFor(500);
        activity.findViewById(R.id.saveLocalTv).performClick();
        assertEquals("获取失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wechatButtonsSendFriendAndMomentsScenes() {
        AppShareActivity activity = openPoster();
        activity.findViewById(R.id.wxFriendTv).performClick();
        // The share request is started from the application context, so it is read from the
        // application's shadow rather than the activity's; scene 0 is the friend share and scene 1
        // the moments share.
        Intent friend = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(0, friend.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        activity.findViewById(R.id.wxCircleTv).performClick();
        Intent moments = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(1, moments.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
    }

    @Test
    public void rulesLinkOpensRulesWithPolicyText() {
        AppShareActivity activity = openPoster();
        activity.findViewById(R.id.appBarRight).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppShareRulesActivity.class.getName(), intent.getComponent().getClassName());
        // The rules reach the rules screen as markup, which contains "<".
        assertTrue(intent.getStringExtra("rules").contains("<"));
        AppShareRulesActivity rules = Robolectric.buildActivity(AppShareRulesActivity.class, intent).setup().get();
        assertEquals("规则说明", ((TextView) rules.findViewById(R.id.appBarTitle)).getText().toString());
    }
}
