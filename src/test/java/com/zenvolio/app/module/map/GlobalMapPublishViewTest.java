package com.zenvolio.app.module.map;

import static org.junit.Assert.assertEquals;

import com.zenvolio.app.module.map.view.GlobalMapPublishView;
import com.zenvolio.app3075.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GlobalMapPublishViewTest {

    @Test
    public void closeDismissesBeforeTellingTheListener() {
        GlobalMapPublishView view = new GlobalMapPublishView(RuntimeEnvironment.getApplication());
        List<String> events = new ArrayList<>();
        view.setOnItemClick(new GlobalMapPublishView.ItemClick() {
            public void onTextClick() { events.add("text"); }
            public void onImageClick() { events.add("video"); }
            public void onVideoClick() { events.add("record"); }
            public void onLiveVideoClick() { events.add("live"); }
            public void onCloseClick() { events.add("close shown=" + view.isShow()); }
            public void onDismiss() { events.add("dismiss"); }
            public void onShow() { events.add("show"); }
        });
        view.show();
        view.findViewById(R.id.publishImageTv).performClick();
        view.findViewById(R.id.publishCloseTv).performClick();
        assertEquals(List.of("show", "video", "dismiss", "close shown=false"), events);
    }
}
