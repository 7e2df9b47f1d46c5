/*
 * Drives the home activity's map fragment end to end under Robolectric. Each test signs in as role
 * 1, queues a location fix and geocoder answers, builds IndexActivity and idles the main looper
 * until markers arrive. It then acts through the map's listeners, the views and the results that
 * other screens return. The controller, activity and map fields are set by start, so start or
 * startWithMarkers must run before any helper that reads them. Links that the screen opens are
 * compared without the server host.
 */
package com.zenvolio.app.module.map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Address;
import android.media.SoundPool;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app.bean.Bubble;
import com.zenvolio.app.module.live.activity.LiveCreateActivity;
import com.zenvolio.app.module.map.activity.MapDialogActivity;
import com.zenvolio.app.notify.activity.NotifyCenterActivity;
import com.zenvolio.app.view.common.MarqueeView;
import com.zenvolio.app3075.DeviceGeocoder;
import com.zenvolio.app3075.R;
import com.zenvolio.app3075.TestSupport;
import com.zenvolio.core.config.Url;
import com.zenvolio.core.database.handler.FeedHandler;
import com.zenvolio.core.database.handler.NotifyCenterHandler;
import com.zenvolio.core.feed.activity.FeedPublishActivity;
import com.zenvolio.core.feed.bean.MyFeed;
import com.zenvolio.core.feed.util.SendFeedUtils;
import com.zenvolio.core.video.live.AliLiveRecorderActivity;
import com.zenvolio.core.util.MyGsonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

/**
 * GlobalMapFragment in IndexActivity, on the Baidu stand-in and the stub server. The server is shared
 * and keeps what tests publish, so the checks allow for points beyond the seed's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class GlobalMapFragmentTest {
    // BD-09 near 莲花山公园: far enough from the map's first centre that the first fix reloads
    private static final double LAT = 22.5594, LNG = 114.0642;
    /**
     * Stays null when a test never builds the activity; tearDown checks for that.
     */
    private ActivityController<IndexActivity> controller;
    private IndexActivity activity;
    private BaiduMap map;

    @Before
    public void setUp() {
        // Runs before each test, so a test that pointed the host at a dead port still leaves the
        // next test with the working server.
        TestSupport.useServer();
        TestSupport.signIn(1, "小鹿", "");
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();  // lets go of its broadcast receiver
        }
    }

    /**
     * Geocoder answers must be queued before setup, because building the activity triggers the
     * first fix and its address lookup.
     */
    private void start(String address) {
        DeviceGeocoder.locate(LAT, LNG);
        DeviceGeocoder.answer(address);
        // Each answered address gets the province 广东省; the first test expects it shown without
        // that prefix.
        DeviceGeocoder.fromLocation.forEach(a -> a.setAdminArea("广东省"));
        controller = Robolectric.buildActivity(IndexActivity.class).setup();
        activity = controller.get();
        map = ((TextureMapView) activity.findViewById(R.id.mapView)).getMap();
    }

    private void startWithMarkers() {
        start("广东省深圳市福田区红荔路");
        // Idles for up to ten seconds; the first markers mean the first fix and its load have
        // finished.
        TestSupport.idleUntil(() -> !map.getMarkers().isEmpty(), 10000);
    }

    private List<String> markers() {
        // Sorting makes the list comparable whatever order the markers were added in.
        return map.getMarkers().stream().map(m -> bubble(m).getStringID()).sorted().collect(Collectors.toList());
    }

    private static Bubble bubble(Marker m) {
        // Each marker carries its Bubble in its extra-info bundle under the key marker.
        return (Bubble) m.getExtraInfo().get("marker");
    }

    private Marker marker(String id) {
        // get() throws when no marker has that id, so the test fails at that point.
        return map.getMarkers().stream().filter(m -> bubble(m).getStringID().equals(id)).findFirst().get();
    }

    /**
     * Generic so callers get a typed view without a cast; this.<TextView>view(...) names the type
     * where it cannot be inferred.
     */
    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private String opened(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Strips the host so assertions compare only the path and query, such as
        // content?did=105&dtype=2.
        return intent.getDataString().substring(Url.HOST.length());
    }

    @Test
    public void firstFixCentresMapWithItsBubblesAddressAndBanners() {
        startWithMarkers();
        // The map starts centred exactly on the queued fix.
        assertEquals(LAT, map.getMapStatus().target.latitude, 1e-9);
        // containsAll rather than equals, because points beyond these three may be present.
        assertTrue(markers().containsAll(List.of("p105", "p106", "p107")));
        // At the first zoom every marker is a single point, with a p id, never a region with an r
        // id.
        assertTrue(markers().stream().allMatch(id -> id.startsWith("p")));
        assertEquals("深圳市福田区红荔路", this.<TextView>view(R.id.address_tv).getText().toString());
        assertEquals(View.VISIBLE, view(R.id.adv1).getVisibility());
        // Calls the fragment's listener directly, as a tap on that marker would.
        map.getOnMarkerClickListener().onMarkerClick(marker("p105"));
        assertEquals("content?did=105&dtype=2", opened(activity));
        // Moves the map away first so that the switchMap2 click has a change to undo; afterwards
        // the centre is back on the fix.
        map.animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(22.55, 114.05)));
        TestSupport.idleFor(100);
        view(R.id.switchMap2).performClick();
        TestSupport.idleFor(100);
        assertEquals(LNG, map.getMapStatus().target.longitude, 1e-9);
    }

    @Test
    public void addressFallsBackToCoordinates() {
        start(null);
        TextView address = view(R.id.address_tv);
        // The address appears asynchronously, so the test waits for any text before checking it.
        TestSupport.idleUntil(() -> address.getText().length() > 0, 10000);
        // The expected text differs from LAT and LNG, so the fallback does not print the queued
        // fix unchanged.
        assertEquals("22.5431,114.0579", address.getText().toString());
    }

    @Test
    public void zoomRegroupsAndRegionOpensItsListWhichReloadsOnClose() {
        startWithMarkers();
        // Zooming out to 12 regroups the points into the three regions r5001 to r5003.
        map.animateMapStatus(MapStatusUpdateFactory.zoomTo(12));
        TestSupport.idleUntil(() -> markers().equals(List.of("r5001", "r5002", "r5003")), 10000);
        Marker region = marker("r5002");
        map.getOnMarkerClickListener().onMarkerClick(region);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapDialogActivity.class.getName(), intent.getComponent().getClassName());
        // The region's list screen is titled with the region's name.
        assertEquals("莲花山公园", intent.getStringExtra("extra_title"));
        MapDialogActivity dialog = Robolectric.buildActivity(MapDialogActivity.class, intent).setup().get();
        ListView list = dialog.findViewById(R.id.mapDialogList);
        // At least four rows, since points published by other tests may add to the seed.
        TestSupport.idleUntil(() -> list.getAdapter().getCount() >= 4, 10000);
        list.performItemClick(null, 0, 0);
        assertEquals("content?did=105&dtype=2", opened(dialog));
        dialog.findViewById(R.id.mapDialogClose).performClick();
        // Closing the list must return RESULT_OK; the host gets that result below.
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        // The marker's title is kept to detect the reload: the wait below passes only once the
        // title changes.
        String generation = region.getTitle();
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
        TestSupport.idleFor(900);
        TestSupport.idleUntil(() -> !region.getTitle().equals(generation), 10000);
    }

    @Test
    public void suggestionMovesMapAndClearButtonEmptiesSearch() {
        startWithMarkers();
        // Queues a name-lookup answer so that typing 会展 lists 会展中心.
        Address place = new Address(Locale.CHINA);
        place.setFeatureName("会展中心");
        place.setLatitude(22.5366);
        place.setLongitude(114.0614);
        DeviceGeocoder.fromName.add(place);
        EditText search = view(R.id.searchEt);
        ListView list = view(R.id.searchList);
        search.setText("会展");
        TestSupport.idleUntil(() -> list.getVisibility() == View.VISIBLE, 5000);
        assertEquals("会展中心", TestSupport.texts(list).get(0));
        // Picking a suggestion centres the map on it, empties the search field and hides the list.
        list.performItemClick(null, 0, 0);
        TestSupport.idleFor(100);
        assertEquals(22.5366, map.getMapStatus().target.latitude, 1e-9);
        assertEquals("", search.getText().toString());
        assertEquals(View.GONE, list.getVisibility());
        // Any text shows the clear button; clicking it empties the field and hides the button
        // again.
        search.setText("x");
        view(R.id.delEdit).performClick();
        assertEquals("", search.getText().toString());
        assertEquals(View.GONE, view(R.id.delEdit).getVisibility());
    }

    @Test
    public void marqueeScrollsRecommendationsAndTapOpensOne() throws Exception {
        startWithMarkers();
        MarqueeView marquee = view(R.id.marqueeView);
        assertEquals(View.VISIBLE, marquee.getVisibility());
        // The marquee reports 10 before a tap and 9 after, so a tapped item leaves it.
        assertEquals(10, marquee.getChildView());
        View first = marquee.getChildAt(0);
        String name = TestSupport.texts(first).get(0);
        // Fetches the same recommendation query directly to confirm that the first item's name
        // came from the server's answer.
        try (java.io.InputStream in = new URL(Url.HOST + "map/recommend?iid=1000&type=4&rid=1&weight=0").openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("\"name\":\"" + name + "\""));
        }
        // The item's left edge must move left within 200 ms, which shows that the marquee scrolls.
        int left = first.getLeft();
        TestSupport.idleFor(200);
        assertTrue(first.getLeft() < left);
        first.performClick();
        assertTrue(opened(activity).startsWith("content?did="));
        assertEquals(9, marquee.getChildView());
    }

    @Test
    public void mapTapHidesAndShowsControlsAndBars() {
        startWithMarkers();
        // A null point is enough; each map tap toggles the search bar, app bar and bottom tabs
        // together.
        map.getOnMapClickListener().onMapClick(null);
        assertEquals(View.GONE, view(R.id.searchRl).getVisibility());
        assertEquals(View.GONE, activity.getAppBar().getVisibility());
        assertEquals(View.GONE, activity.getTabBottomTool().getVisibility());
        map.getOnMapClickListener().onMapClick(null);
        assertEquals(View.VISIBLE, view(R.id.searchRl).getVisibility());
        assertEquals(View.VISIBLE, activity.getAppBar().getVisibility());
        assertEquals(View.VISIBLE, activity.getTabBottomTool().getVisibility());
    }

    @Test
    public void drawerFilterNarrowsMarkersAndClearRestoresThem() {
        startWithMarkers();
        List<String> all = markers();
        // switchMap opens the right drawer that holds the filters.
        view(R.id.switchMap).performClick();
        ListView items = view(R.id.drawerList);
        TestSupport.idleUntil(() -> view(R.id.rightDrawer).getVisibility() == View.VISIBLE, 10000);
        int i = 0;
        // Finds the 图文 entry by scanning rather than by a fixed index.
        while (!items.getAdapter().getItem(i).equals("图文")) {
            i++;
        }
        items.performItemClick(null, i, i);
        assertEquals(View.GONE, view(R.id.rightDrawer).getVisibility());
        // Filtering leaves only dtype 1 markers, p106 among them.
        TestSupport.idleUntil(() -> markers().contains("p106")
                && map.getMarkers().stream().allMatch(m -> bubble(m).getDtype() == 1), 10000);
        // switchMap3 clears the filter, brings back the full set and hides itself.
        view(R.id.switchMap3).performClick();
        TestSupport.idleUntil(() -> markers().equals(all), 10000);
        assertEquals(View.GONE, view(R.id.switchMap3).getVisibility());
    }

    @Test
    public void retryButtonShowsAfterFailedLoadAndReloads() {
        // Port 9 on localhost refuses connections, so the load fails and the retry button
        // switchMap4 appears.
        Url.setHost("http://127.0.0.1:9/");
        start("深圳");
        TestSupport.idleUntil(() -> view(R.id.switchMap4).getVisibility() == View.VISIBLE, 10000);
        // Requests go back to the working server before the retry.
        TestSupport.useServer();
        view(R.id.switchMap4).performClick();
        TestSupport.idleUntil(() -> !map.getMarkers().isEmpty(), 10000);
        assertEquals(View.GONE, view(R.id.switchMap4).getVisibility());
    }

    @Test
    public void savedNotificationShowsCloudWithCountThatDragsAndOpensTheCentre() {
        startWithMarkers();
        ImageView cloud = view(R.id.tvNotifyNumber);
        assertEquals(View.GONE, cloud.getVisibility());
        // Two saved notifications for role 1 should show the cloud with an unread count of 2.
        NotifyCenterHandler.getInstance().saveNotify(1, "关注", "阿峰关注了你");
        NotifyCenterHandler.getInstance().saveNotify(1, "评论", "晴天评论了你");
        TestSupport.idleFor(400);
        assertEquals(View.VISIBLE, cloud.getVisibility());
        assertEquals("2", ReflectionHelpers.getField(cloud.getDrawable(), "unRead"));
        // A drag from x=20 to x=300 ends with the cloud snapped to the right edge, where its x is
        // the map width minus its own width.
        cloud.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 150, 0));
        cloud.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 300, 150, 0));
        TestSupport.idleFor(300);
        assertEquals(view(R.id.mapView).getWidth() - cloud.getWidth(), cloud.getX(), 0.5);
        cloud.performClick();
        TestSupport.idleFor(400);
        Object map = activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        // The tap plays the water sound through the fragment's SoundPool, then opens the
        // notification centre and hides the cloud.
        assertTrue(shadowOf((SoundPool) ReflectionHelpers.getField(map, "soundPool")).wasResourcePlayed(R.raw.water));
        assertEquals(NotifyCenterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, cloud.getVisibility());
    }

    @Test
    public void publishedPictureFeedShowsAsMarkerThatTheSendResultUpdates() throws Exception {
        startWithMarkers();
        // The publish tab clears every marker and shows the location pin view.
        view(R.id.tabPublish).performClick();
        assertTrue(map.getMarkers().isEmpty());
        assertEquals(View.VISIBLE, view(R.id.location_show_v).getVisibility());
        view(R.id.publishTextTv).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        // Copies a real image into the cache so that the upload and the later download can be
        // compared byte for byte.
        File picture = new File(activity.getCacheDir(), "a.png");
        byte[] bytes = Files.readAllBytes(Paths.get("stubs/server/images/banner2.png"));
        Files.write(picture.toPath(), bytes);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("extra_multiple_images_path", new String[]{picture.getPath()}));
        Intent write = shadowOf(activity).getNextStartedActivity();
        assertEquals("深圳市福田区红荔路", write.getStringExtra("address"));
        FeedPublishActivity publish = Robolectric.buildActivity(FeedPublishActivity.class, write).setup().get();
        publish.findViewById(R.id.appBarRight).performClick();
        TestSupport.idleFor(500);  // time for the server to answer a send that began here
        shadowOf(activity).receiveResult(write, Activity.RESULT_OK, shadowOf(publish).getResultIntent());
        // The only marker is the local one for the feed being sent, and its did is -1 until the
        // server gives the feed an id.
        Marker local = map.getMarkers().get(0);
        map.getOnMarkerClickListener().onMarkerClick(local);
        assertEquals("动态正在发送中", ShadowToast.getTextOfLatestToast());
        TestSupport.idleUntil(() -> !"-1".equals(bubble(local).getDid()), 10000);
        String id = bubble(local).getDid();
        map.getOnMarkerClickListener().onMarkerClick(local);
        // Once the send is done, a tap opens the feed's content page with dtype 1.
        assertEquals("content?did=" + id + "&dtype=1", opened(activity));
        // closing reloads the map (only once the publish view is gone): the server's point shows the picture
        view(R.id.publishCloseTv).performClick();
        TestSupport.idleUntil(() -> markers().contains("p" + id), 10000);
        // The point's image, fetched from the server, must hold the same bytes that were uploaded.
        try (InputStream in = new URL(bubble(marker("p" + id)).getImg()).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }

    /** Answers the picker that the publish view's text button opened, then the write screen with a feed that has no place. */
    static void returnFeedWithNoPlace(Activity host) {
        Intent picker = shadowOf(host).getNextStartedActivity();
        shadowOf(host).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("extra_multiple_images_path", new String[]{"a.png"}));
        // No latitude or longitude is set, so the returned feed has no place.
        MyFeed feed = new MyFeed();
        feed.setFeedType(1);
        feed.setFeedContent("{\"text\":\"在家\"}");
        feed.setFeedTime(7);
        shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("feed_string", MyGsonUtils.gson.toJson(feed)));
    }

    @Test
    public void returnedFeedWithNoPlaceGetsNoMarker() {
        startWithMarkers();
        view(R.id.tabPublish).performClick();
        view(R.id.publishTextTv).performClick();
        returnFeedWithNoPlace(activity);
        // No marker is added for a feed without a place.
        assertTrue(map.getMarkers().isEmpty());
    }

    @Test
    public void liveRoomAndRecordingFromTheMapShowAsMarkers() {
        startWithMarkers();
        view(R.id.tabPublish).performClick();
        view(R.id.publishLiveTv).performClick();
        Intent live = shadowOf(activity).getNextStartedActivity();
        LiveCreateActivity create = Robolectric.buildActivity(LiveCreateActivity.class, live).setup().get();
        ((EditText) create.findViewById(R.id.liveTitleEt)).setText("夜跑直播");
        create.findViewById(R.id.liveCreateBtn).performClick();
        TestSupport.idleUntil(create::isFinishing, 10000);
        shadowOf(activity).receiveResult(live, Activity.RESULT_OK, shadowOf(create).getResultIntent());
        // A created live room shows as a marker with dtype 12; the recording then adds a second
        // marker with dtype 2.
        assertEquals(12, bubble(map.getMarkers().get(0)).getDtype());
        view(R.id.publishVideoTv).performClick();
        Intent record = shadowOf(activity).getNextStartedActivity();
        // The recorder reads the place from the intent, registers with the server and finishes
        // with its result.
        AliLiveRecorderActivity recorder = Robolectric.buildActivity(AliLiveRecorderActivity.class, record).setup().get();
        recorder.findViewById(R.id.liveRecordStartBtn).performClick();
        TestSupport.idleUntil(recorder::isFinishing, 10000);
        shadowOf(activity).receiveResult(record, Activity.RESULT_OK, shadowOf(recorder).getResultIntent());
        assertEquals(2, bubble(map.getMarkers().get(1)).getDtype());
    }

    @Test
    public void failedFeedIsOfferedAgainAtStartAndResent() {
        // Sends fail while the host refuses connections, so the feed is stored as a failure for
        // role 1.
        Url.setHost("http://127.0.0.1:9/");
        Intent write = new Intent().putExtra("lat", 22.62).putExtra("lng", 114.12);  // away from the others
        FeedPublishActivity unsent = Robolectric.buildActivity(FeedPublishActivity.class, write).setup().get();
        ((EditText) unsent.findViewById(R.id.feedContentEt)).setText("再发一次");
        unsent.findViewById(R.id.appBarRight).performClick();
        // Sends the feed that the publish screen returned, as the host would.
        new SendFeedUtils(unsent).sendFeed(MyGsonUtils.fromJson(shadowOf(unsent).getResultIntent().getStringExtra("feed_string"), MyFeed.class));
        TestSupport.idleUntil(() -> FeedHandler.getFailureFeedListByRoleId(1, 0) != null, 10000);
        // The failed feed's time is used as the id of its marker once it is resent.
        String key = String.valueOf(FeedHandler.getFailureFeedListByRoleId(1, 0).getFeedTime());
        TestSupport.useServer();
        startWithMarkers();
        // At start the map offers the stored failure in a dialog, and its first button resends the
        // feed.
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 10000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("发布动态失败，是否重新？", TestSupport.texts(dialog.getWindow().getDecorView()).get(0));
        ((ViewGroup) dialog.findViewById(R.id.dialogButtonLl)).getChildAt(0).performClick();
        // The resent marker's did changes from -1 once the server accepts the feed.
        TestSupport.idleUntil(() -> !"-1".equals(bubble(marker(key)).getDid()), 10000);
    }
}
