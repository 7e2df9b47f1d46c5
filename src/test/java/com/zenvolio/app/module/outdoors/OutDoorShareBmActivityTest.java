/*
 * Robolectric tests of OutDoorShareBmActivity, the outing poster, with native graphics so views
 * can be drawn to bitmaps. open builds the intent the poster needs: a style number, two page
 * images, title, share link, nickname, avatar and a JSON card holding iid, prices, trip length,
 * city and tags, and then idles a second. The poster shows its QR code turned, so turnedBackQr
 * draws it back upright before TestSupport decodes it, and centreColour samples drawn views to see
 * which page image is loaded. Tests cover the poster texts, switching pages, the right-bar style
 * change, and saving and sharing.
 */
package com.zenvolio.app.module.outdoors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.zenvolio.app.module.outdoors.activity.OutDoorShareBmActivity;
import com.zenvolio.app3075.R;
import com.zenvolio.app3075.TestSupport;
import com.zenvolio.core.config.FileSaveDir;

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
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OutDoorShareBmActivityTest {
    /**
     * Share link passed in the intent and expected back from the QR; it is fixed and not built
     * from host.
     */
    private static final String URL = "http://localhost:8080/share/market?iid=1000&rid=1&id=204";
    private String host;

    @Before
    public void setUp() {
        host = TestSupport.useServer();
    }

    private OutDoorShareBmActivity open(int style, long iid, String appPrice) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OutDoorShareBmActivity.class)
                .putExtra("style", style)
                .putExtra("club_desc", new String[]{host + "images/item204.png", host + "images/point108.png"})
                .putExtra("extra_title", "大鹏三日露营").putExtra("url", URL)
                .putExtra("name", "小鹿").putExtra("imageUrl", host + "images/role1.png")
                .putExtra("cardClick", "{\"iid\":" + iid + ",\"appPriceRange\":\"" + appPrice
                        + "\",\"priceRange\":\"¥799\",\"tripDur\":\"3\",\"city\":\"深圳\",\"tags\":\"露营,周末\"}");
        OutDoorShareBmActivity activity = Robolectric.buildActivity(OutDoorShareBmActivity.class, intent).setup().get();
        TestSupport.idleFor(1000);
        return activity;
    }

    /** The QR code shown, turned back upright on white and scaled up three times for the reader. */
    private static Bitmap turnedBackQr(View root) {
        Bitmap code = ((BitmapDrawable) ((ImageView) root.findViewById(R.id.scan_image)).getDrawable()).getBitmap();
        // A code 200 px square becomes a 600 px white canvas; scaling by 3 and turning by -45
        // degrees about the code's centre undoes the poster's turn and leaves white margin for the
        // reader.
        Bitmap out = Bitmap.createBitmap(code.getWidth() * 3, code.getHeight() * 3, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawColor(Color.WHITE);
        canvas.scale(3, 3);
        canvas.rotate(-45, code.getWidth() / 2f, code.getHeight() / 2f);
        canvas.drawBitmap(code, 0, 0, null);
        return out;
    }

    /** The colour in the middle of the view, to 4 bits a channel (images are decoded as RGB 565). */
    private static int centreColour(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The mask keeps the top four bits of red, green and blue and drops alpha, e.g. 0xFF6A3C1F
        // gives 0x603010, so small decoding differences do not change the result.
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2) & 0xF0F0F0;
    }

    @Test
    public void posterShowsOutingAndTurnedQrOfUrl() throws Exception {
        OutDoorShareBmActivity activity = open(1, 1000, "¥599");
        View poster = activity.findViewById(R.id.linearLayout5);
        List<String> texts = TestSupport.texts(poster);
        assertTrue(texts.toString(), texts.containsAll(List.of("大鹏三日露营", "APP：¥599", "3天", "深圳", "#露营 #周末 ", "小鹿")));
        Bitmap code = ((BitmapDrawable) ((ImageView) poster.findViewById(R.id.scan_image)).getDrawable()).getBitmap();
        // The turned code's bitmap is wider than its upright size of 0.3 of the screen width, e.g.
        // 96 px on a 320 px screen, so it must exceed 124.8 px.
        int upright = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.3);
        assertTrue(code.getWidth() > upright * 1.3);
        assertEquals(URL, TestSupport.decodeQr(turnedBackQr(poster)));
    }

    @Test
    public void choosingPageLoadsItsImageForThePoster() {
        OutDoorShareBmActivity activity = open(2, 1000, "¥599");
        View shareIv = activity.findViewById(R.id.shareIv);
        assertEquals(0x006000, centreColour(shareIv));
        ((ViewPager) activity.findViewById(R.id.vp_pager)).setCurrentItem(1);
        long end = System.currentTimeMillis() + 10000;
        while (centreColour(shareIv) != 0xF060B0 && System.currentTimeMillis() < end) {
            TestSupport.idleFor(100);
        }
        assertEquals(0xF060B0, centreColour(shareIv));
    }

    @Test
    public void rightTextTurnsLastStyleToFirst() throws Exception {
        OutDoorShareBmActivity activity = open(11, 3044, "");
        assertTrue(activity.findViewById(R.id.vp_pager2) != null);
        activity.findViewById(R.id.appBarRight).performClick();
        TestSupport.idleFor(1000);
        View poster = activity.findViewById(R.id.linearLayout5);
        // Style 11's layout has a second pager; after the click it is gone because the poster has
        // changed to the first style.
        assertEquals(null, activity.findViewById(R.id.vp_pager2));
        assertTrue(TestSupport.texts(poster).contains("VIP：¥799"));
    }

    @Test
    public void saveBeforeTheNewStyleIsLaidOutShowsTheFailure() {
        OutDoorShareBmActivity activity = open(1, 1000, "¥599");
        activity.findViewById(R.id.appBarRight).performClick();
        // Runs the style change's transaction now, but the new view is not yet laid out, so saving
        // right away shows the failure toast.
        activity.getSupportFragmentManager().executePendingTransactions();
        activity.findViewById(R.id.saveLocalTv).performClick();
        assertEquals("获取失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveWritesPosterAndWechatSendsIt() throws Exception {
        OutDoorShareBmActivity activity = open(5, 1000, "¥599");
        activity.findViewById(R.id.saveLocalTv).performClick();
        File[] saved = new File(FileSaveDir.SAVE_IMAGE).listFiles();
        // One JPEG file is expected, and it is removed so that other save tests counting files in
        // the same directory find only their own.
        assertEquals(1, saved.length);
        try (FileInputStream in = new FileInputStream(saved[0])) {
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
        saved[0].delete();
        activity.findViewById(R.id.wxCircleTv).performClick();
        Intent moments = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Scene 1 is the moments share, read from the application's shadow because the request
        // starts from the application context.
        assertEquals(1, moments.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
    }
}
