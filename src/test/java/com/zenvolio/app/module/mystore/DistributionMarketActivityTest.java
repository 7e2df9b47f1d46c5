/*
 * Robolectric tests of DistributionMarketActivity, the market of the signed-in role, against the
 * server address that TestSupport.useServer returns. open signs in a seed role, builds the
 * activity and waits until the first event title is listed. shown returns every text in the
 * recycler view in order, so assertions compare whole lists, including the two tab labels of the
 * header row. Tests cover the event list, the goods tab with its loading footer, the share intent,
 * opening an item's poster and reloading for a chosen day.
 */
package com.zenvolio.app.module.mystore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zenvolio.app.module.mystore.activity.DistributionMarketActivity;
import com.zenvolio.app.module.outdoors.activity.OutDoorShareBmActivity;
import com.zenvolio.app3075.R;
import com.zenvolio.app3075.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DistributionMarketActivityTest {
    /**
     * Server address from useServer, used as a prefix for image paths and for the expected share
     * link.
     */
    private String host;

    @Before
    public void setUp() {
        host = TestSupport.useServer();
    }

    /** The market of a seed role (1 sells goods, 4 has no shop), once its events are shown. */
    private DistributionMarketActivity open(long rid) {
        // Role 1 and every other role get different nicknames; the avatar path points at the
        // role's image on the server.
        TestSupport.signIn(rid, rid == 1 ? "小鹿" : "路人甲", host + "images/role" + rid + ".png");
        DistributionMarketActivity activity = Robolectric.buildActivity(DistributionMarketActivity.class).setup().get();
        // Role 4 waits for the same event too, so that role also lists events even though it has
        // no goods tab.
        TestSupport.idleUntil(() -> shown(activity).contains("莲花山亲子徒步"), 10000);
        return activity;
    }

    private static List<String> shown(Activity activity) {
        return TestSupport.texts(activity.findViewById(R.id.recyclerView));
    }

    @Test
    public void marketShowsHeaderAndEventsOfTheRole() {
        DistributionMarketActivity activity = open(1);
        // The header row's two tab labels come first, then three texts per event: title, price,
        // and city with date.
        assertEquals(List.of("活动", "商品", "莲花山亲子徒步", "¥39", "深圳  2024-06-01", "大鹏三日露营", "¥599",
                "深圳  2024-06-08"), shown(activity));
        assertTrue(activity.findViewById(R.id.eventTv).isSelected());
    }

    @Test
    public void goodsTabShowsFooterWhileLoadingThenGoodsAndIsSelected() {
        DistributionMarketActivity activity = open(1);
        activity.findViewById(R.id.goodsTv).performClick();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Measuring and laying out the list by hand at 320 by 400 px makes the adapter bind its
        // rows now, so the loading footer is visible before the goods request returns.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 400);
        // Right after the click the event rows are gone and only the header and the footer text
        // remain.
        assertEquals(List.of("活动", "商品", "加载中…"), shown(activity));
        TestSupport.idleUntil(() -> shown(activity).contains("会展中心观展套票"), 10000);
        assertFalse(shown(activity).contains("加载中…"));
        assertTrue(activity.findViewById(R.id.goodsTv).isSelected());
        assertFalse(activity.findViewById(R.id.eventTv).isSelected());
    }

    @Test
    public void shopWithoutGoodsHidesGoodsTab() {
        DistributionMarketActivity activity = open(4);
        assertEquals(View.GONE, activity.findViewById(R.id.goodsTv).getVisibility());
    }

    @Test
    public void shareSendsMarketLinkAndBackFinishes() {
        DistributionMarketActivity activity = open(1);
        activity.findViewById(R.id.shareIv).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(host + "share/market?iid=1000&rid=1", send.getStringExtra(Intent.EXTRA_TEXT));
        activity.findViewById(R.id.backIv).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void itemOpensItsPosterAsDistributor() {
        DistributionMarketActivity activity = open(1);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Position 0 is the single header row holding both tabs, so position 2 is the second
        // event, whose title the poster then shows.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The "type" extra set to true opens the poster in its distributor form.
        assertTrue(intent.getBooleanExtra("type", false));
        OutDoorShareBmActivity poster = Robolectric.buildActivity(OutDoorShareBmActivity.class, intent).setup().get();
        TestSupport.idleFor(1000);
        assertTrue(TestSupport.texts(poster.findViewById(R.id.linearLayout5))
                .containsAll(List.of("大鹏三日露营", "APP：¥599", "3天", "深圳", "#露营 #周末 ", "小鹿")));
        // club_desc carries two image addresses for the poster's pages.
        assertEquals(2, intent.getStringArrayExtra("club_desc").length);
    }

    @Test
    public void calendarReloadsEventsOfTheChosenDay() {
        DistributionMarketActivity activity = open(1);
        activity.findViewById(R.id.calendarIv).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so the month passed is one less than the one shown in
        // the list.
        dialog.updateDate(2024, 5, 8);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The reload replaces the list asynchronously, so the test waits for the first event to
        // disappear and the second to remain.
        TestSupport.idleUntil(() -> !shown(activity).contains("莲花山亲子徒步") && shown(activity).contains("大鹏三日露营"),
                10000);
        assertEquals(List.of("活动", "商品", "大鹏三日露营", "¥599", "深圳  2024-06-08"), shown(activity));
    }
}
