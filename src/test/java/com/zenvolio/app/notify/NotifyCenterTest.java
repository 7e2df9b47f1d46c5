/*
 * Robolectric tests of NotifyCenterHandler, which stores notifications per role, counts their
 * unread ones and tells registered listeners, and of NotifyCenterActivity, which lists the
 * signed-in role's notifications. startAsRole signs in, builds the activity, runs the main
 * looper's queued work and returns every text in the window. The handler comes from getInstance,
 * so the listener test removes its listener at the end.
 */
package com.zenvolio.app.notify;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zenvolio.app.notify.activity.NotifyCenterActivity;
import com.zenvolio.app3075.R;
import com.zenvolio.app3075.TestSupport;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.database.handler.NotifyCenterHandler;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotifyCenterTest {

    /**
     * Idling the main looper once runs the queued list load, so no timed wait is needed before
     * reading the texts.
     */
    private static List<String> startAsRole(long roleId) {
        TestSupport.signIn(roleId, "Role", "");
        NotifyCenterActivity a = Robolectric.buildActivity(NotifyCenterActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return TestSupport.texts(a.getWindow().getDecorView());
    }

    @Test
    public void savingRaisesTheRolesUnreadCountAndTellsListeners() {
        NotifyCenterHandler h = NotifyCenterHandler.getInstance();
        List<String> heard = new ArrayList<>();
        // Records role and title, so a save for role 7 titled "Hello" gives "7:Hello".
        NotifyCenterHandler.ReceiveNotifyListener kept = (b, r) -> heard.add(r + ":" + b.getTitle());
        NotifyCenterHandler.ReceiveNotifyListener removed = (b, r) -> heard.add("removed");
        h.setListener(kept);
        h.setListener(removed);
        // Registering a second listener and then removing it shows that removeListener drops only
        // that one, which must not be called.
        h.removeListener(removed);

        h.saveNotify(7, "Hello", "body");

        assertEquals(1, h.getUnReadCount(7));
        // Counts are per role, so role 8 stays at 0 after a save for role 7.
        assertEquals(0, h.getUnReadCount(8));
        assertEquals(List.of("7:Hello"), heard);
        h.removeListener(kept);
    }

    @Test
    public void activityListsTheRolesNotificationsNewestFirstAndMarksThemRead() {
        NotifyCenterHandler h = NotifyCenterHandler.getInstance();
        h.saveNotify(7, "First", "one");
        h.saveNotify(7, "Second", "two");
        h.saveNotify(8, "Other role", "three");

        List<String> shown = startAsRole(7);

        // indexOf gives -1 for a missing text, so the first check makes sure "Second" is shown
        // before comparing it with "First".
        assertTrue(shown.toString(), shown.indexOf("Second") >= 0 && shown.indexOf("Second") < shown.indexOf("First"));
        assertFalse(shown.contains("Other role"));
        assertFalse(shown.contains(BaseApplication.getInstance().getString(R.string.notify_empty)));
        // Opening the list marks only role 7's notifications read; role 8 keeps its one unread.
        assertEquals(0, h.getUnReadCount(7));
        assertEquals(1, h.getUnReadCount(8));
    }

    @Test
    public void activitySaysSoWhenThereAreNone() {
        // Nothing is saved in this test, so role 7 has no notifications and the empty text is
        // shown.
        assertTrue(startAsRole(7).contains(BaseApplication.getInstance().getString(R.string.notify_empty)));
    }
}
