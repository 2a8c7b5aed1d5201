/*
 * Checks that one resumed activity reaches the test server as exactly one page view: pages counts
 * the recorded statistics entries whose page field matches, and the test waits until one appears,
 * then pauses and checks both the count and the first entry's pack_name.
 */
package kr.co.fenlera.common.tools;

import android.app.Activity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

import kr.co.fenlera.AppTestBase;
import kr.co.fenlera.common.tracker.WSTracker;

import static org.junit.Assert.assertEquals;

public class WisaTrackerTest extends AppTestBase {

    private int pages(String page) {
        JSONArray stats = server.state().optJSONArray("statistics");
        int count = 0;
        for (int i = 0; i < stats.length(); i++)
            if (page.equals(stats.optJSONObject(i).optString("page"))) count++;
        return count;
    }

    @Test
    public void resumedActivityIsSentOnceAsPageView() throws Exception {
        // WApplication 이 이미 시작했으니 다시 init 해도 한 번만 보고한다
        WSTracker.getInstance().init();
        Robolectric.buildActivity(Activity.class).setup();
        waitFor(() -> pages("Activity") == 1);
        // Pausing after the first match gives a duplicate report time to arrive, so the count
        // check that follows can catch it.
        settle(300);
        assertEquals(1, pages("Activity"));
        assertEquals("kr.co.goddak.magicapp", server.state().getJSONArray("statistics").getJSONObject(0).getString("pack_name"));
    }
}
