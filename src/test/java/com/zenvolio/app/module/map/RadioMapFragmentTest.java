/*
 * Robolectric tests of IndexActivity's second tab, checking how RadioMapFragment and
 * GlobalMapFragment share the screen, how the radio map fills with bubble markers, and how publish
 * results and feed broadcasts change those markers. setUp signs in role 1, switches to the radio
 * tab, keeps that fragment's root view and map, pans the map and waits until at least one marker
 * arrives. Tests then read each marker's Bubble from the "marker" key of its extra info. tearDown
 * takes the activity through pause, stop and destroy after every test.
 */
package com.zenvolio.app.module.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app.bean.Bubble;
import com.zenvolio.app.module.ai.activity.TrackListActivity;
import com.zenvolio.app.module.live.activity.LiveCreateActivity;
import com.zenvolio.app.module.map.fragment.GlobalMapFragment;
import com.zenvolio.app.module.map.fragment.RadioMapFragment;
import com.zenvolio.app.module.map.view.GlobalMapPublishView;
import com.zenvolio.app3075.R;
import com.zenvolio.app3075.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.stream.Collectors;

/** RadioMapFragment in IndexActivity's second tab, on the Baidu stand-in and the stub server. */
@RunWith(RobolectricTestRunner.class)
public class RadioMapFragmentTest {
    private ActivityController<IndexActivity> controller;
    private IndexActivity activity;
    /**
     * root and map belong to the RadioMapFragment, not to the global map, and are looked up once
     * in setUp.
     */
    private View root;
    private BaiduMap map;

    @Before
    public void setUp() {
        TestSupport.useServer();
        TestSupport.signIn(1, "小鹿", "");
        controller = Robolectric.buildActivity(IndexActivity.class).setup();
        activity = controller.get();
        activity.findViewById(R.id.tabRadio).performClick();
        // Runs the tab switch's fragment transaction now, so the lookup below finds the fragment
        // with its view already created.
        activity.getSupportFragmentManager().executePendingTransactions();
        root = fragment(RadioMapFragment.class).getView();
        map = ((TextureMapView) root.findViewById(R.id.mapView)).getMap();
        TestSupport.idleFor(100);
        // the user pans to 莲花山公园 (BD-09)
        map.animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(22.5594, 114.0642)));
        // Waits up to 10 s for the first marker, so every test starts from a map that has loaded
        // points.
        TestSupport.idleUntil(() -> !map.getMarkers().isEmpty(), 10000);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();  // lets go of the maps' broadcast receivers
    }

    /**
     * Returns the first fragment of the given class held by the activity's support fragment
     * manager, or null if there is none; both map fragments live in this manager, so tests can ask
     * either one whether it is hidden.
     */
    private <T> T fragment(Class<T> cls) {
        return activity.getSupportFragmentManager().getFragments().stream()
                .filter(cls::isInstance).map(cls::cast).findFirst().orElse(null);
    }

    @Test
    public void radioTabShowsItsBubblesAndMarqueeAndHidesGlobalMap() {
        assertTrue(fragment(GlobalMapFragment.class).isHidden());
        // the seed's points there (other tests may have published more)
        TestSupport.idleUntil(() -> map.getMarkers().stream().map(m -> ((Bubble) m.getExtraInfo().get("marker"))
                .getStringID()).collect(Collectors.toList()).containsAll(List.of("p105", "p106", "p107")), 10000);
        TestSupport.idleUntil(() -> root.findViewById(R.id.marqueeView).getVisibility() == View.VISIBLE, 10000);
        // The map tab hides the radio fragment and shows the global one rather than replacing it,
        // so both are still found below.
        activity.findViewById(R.id.tabMap).performClick();
        TestSupport.idleFor(100);
        assertTrue(fragment(RadioMapFragment.class).isHidden());
        assertFalse(fragment(GlobalMapFragment.class).isHidden());
    }

    @Test
    public void publishButtonOpensPublishViewAndLiveRoomBecomesBubble() {
        root.findViewById(R.id.btnPublish).performClick();
        GlobalMapPublishView publish = root.findViewById(R.id.globalMapPublishView);
        assertTrue(publish.isShow());
        assertEquals(View.GONE, root.findViewById(R.id.llBottomToolBar).getVisibility());
        // Opening the publish view clears the map even though setUp waited for markers, so the
        // live room added below is the only marker.
        assertTrue(map.getMarkers().isEmpty());
        root.findViewById(R.id.publishLiveTv).performClick();
        Intent live = shadowOf(activity).getNextStartedActivity();
        assertEquals(LiveCreateActivity.class.getName(), live.getComponent().getClassName());
        // Mimics what the live-creation screen hands back: a room id 77 as a long plus
        // coordinates; the fragment turns it into a single Bubble whose did is the id as the
        // string "77".
        Intent room = new Intent().putExtra("imageUrl", "").putExtra("id", 77L)
                .putExtra("lat", 22.54).putExtra("lng", 114.05);
        shadowOf(activity).receiveResult(live, Activity.RESULT_OK, room);
        assertEquals(1, map.getMarkers().size());
        Bubble bubble = (Bubble) map.getMarkers().get(0).getExtraInfo().get("marker");
        assertEquals("77", bubble.getDid());
    }

    @Test
    public void returnedFeedWithNoPlaceGetsNoMarker() {
        root.findViewById(R.id.btnPublish).performClick();
        root.findViewById(R.id.publishTextTv).performClick();
        // Hands back a text feed that has no place, so the fragment has no position to mark and
        // the map stays empty.
        GlobalMapFragmentTest.returnFeedWithNoPlace(activity);
        assertTrue(map.getMarkers().isEmpty());
    }

    @Test
    public void publishTabPublishesOnShownMap() {
        // The publish tab opens the publish view only on the map that is shown, here the radio
        // one.
        activity.findViewById(R.id.tabPublish).performClick();
        assertTrue(((GlobalMapPublishView) root.findViewById(R.id.globalMapPublishView)).isShow());
        View global = fragment(GlobalMapFragment.class).getView();
        assertFalse(((GlobalMapPublishView) global.findViewById(R.id.globalMapPublishView)).isShow());
    }

    @Test
    public void sendResultOfAFeedNeitherMapHoldsLeavesBothAsTheyAre() {
        int markers = map.getMarkers().size();
        // sendBroadcastSync delivers to the receivers on this thread before returning, so the
        // count can be compared at once; id 5 matches no feed that either map holds.
        LocalBroadcastManager.getInstance(activity).sendBroadcastSync(new Intent(
                "LocalBroadcastUtils.ACTION_FEED_LIST_UPDATE_LOCAL_FEED").putExtra("is_success", true).putExtra("new_id", 5L));
        assertEquals(markers, map.getMarkers().size());
    }

    @Test
    public void searchButtonOpensTrackList() {
        root.findViewById(R.id.btnSearch).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrackListActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void recreationKeepsRadioTabShown() {
        // recreate builds a new activity, so the fields root and map still point at the old views
        // and the radio view is looked up again below.
        activity = controller.recreate().get();
        assertFalse(fragment(RadioMapFragment.class).isHidden());
        assertTrue(fragment(GlobalMapFragment.class).isHidden());
        activity.findViewById(R.id.tabPublish).performClick();
        View radio = fragment(RadioMapFragment.class).getView();
        assertTrue(((GlobalMapPublishView) radio.findViewById(R.id.globalMapPublishView)).isShow());
    }
}
