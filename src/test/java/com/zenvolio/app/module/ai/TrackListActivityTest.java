package com.zenvolio.app.module.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.TextureMapView;
import com.zenvolio.app.bean.Bubble;
import com.zenvolio.app.module.ai.activity.TrackListActivity;
import com.zenvolio.app.module.map.activity.SelfMapActivity;
import com.zenvolio.app3075.R;
import com.zenvolio.app3075.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

/** The footprint list and the self-mode map it opens, on the stub server's seed. */
@RunWith(RobolectricTestRunner.class)
public class TrackListActivityTest {

    @Before
    public void setUp() {
        TestSupport.useServer();
    }

    @Test
    public void listsRolesSearchesAndOpensSelfMapOfChosenRole() {
        TrackListActivity activity = Robolectric.buildActivity(TrackListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.trackList);
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 4, 10000);
        ((EditText) activity.findViewById(R.id.searchEt)).setText("晴");
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 1, 10000);
        TestSupport.idleFor(200);
        assertEquals(List.of("晴天", "3 个足迹"), TestSupport.texts(list));
        list.performItemClick(null, 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelfMapActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(3, intent.getLongExtra("role_id", 0));

        SelfMapActivity self = Robolectric.buildActivity(SelfMapActivity.class, intent).setup().get();
        BaiduMap map = ((TextureMapView) self.findViewById(R.id.mapView)).getMap();
        // the map moves 1 s after the role's place arrives: let the clock run while waiting
        TestSupport.idleUntil(() -> {
            TestSupport.idleFor(50);
            return !map.getMarkers().isEmpty();
        }, 10000);
        // centred on role 3's latest point, 香蜜湖美食街 (p110), at the zoom where its farthest point
        // (p107, 2.59 km off) lies 160 px from the centre; at that zoom the map shows regions
        List<String> ids = map.getMarkers().stream()
                .map(m -> ((Bubble) m.getExtraInfo().get("marker")).getStringID()).sorted().collect(Collectors.toList());
        assertEquals(List.of("r5001", "r5002", "r5003"), ids);
        MapStatus status = map.getMapStatus();
        assertEquals(13.1f, status.zoom, 1e-4);
        assertEquals(22.5499, status.target.latitude, 1e-4);
        assertEquals(114.0427, status.target.longitude, 1e-4);
        assertFalse(self.findViewById(R.id.searchRl).isShown());
    }
}
