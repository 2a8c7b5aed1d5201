/*
 * Checks WNofiActivity, which shows a notice list in a WebSingleFragment. With type "notice" it
 * resets the badge, sends the PUSH broadcast and loads the event list with id headers. Without a
 * type it loads the full list. The navi bar hides on downward scroll and comes back on upward
 * scroll or a finished page. Back walks history, then finishes the activity.
 */
package kr.co.fenlera.base.core;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.Map;

import kr.co.fenlera.AppTestBase;
import kr.co.fenlera.base.core.fragments.WebSingleFragment;
import kr.co.fenlera.base.core.tools.WInfo;
import kr.co.goddak.magicapp.R;
import rsea.tool.util.PasswordEncryption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WNofiActivityTest extends AppTestBase {

    /**
     * Both fields are set by open() and used by scroll() and the tests.
     */
    private WNofiActivity activity;
    private WWebView webView;

    private void open(Intent intent) {
        activity = Robolectric.buildActivity(WNofiActivity.class, intent).setup().get();
        WebSingleFragment fragment = (WebSingleFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        webView = fragment.getWebView();
        // Polls until the fragment has made its first load, so the tests read a real URL.
        waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null);
    }

    /** Scrolls the web view by these steps and lets the navi bar animation end. */
    private float scroll(int... steps) {
        // Each step scrolls on its own, then a second of looper time lets the navi bar animation
        // end. The return is 0 when the bar is shown and minus its height when hidden.
        for (int dy : steps) webView.scrollBy(0, dy);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity.findViewById(R.id.wisa_navibar).getTranslationY();
    }

    @Test
    public void noticeScreenResetsBadgeAndLoadsListWithHeaders() throws Exception {
        WInfo.setAccountID(app, "shop0001");
        WInfo.setAppBadge(app, 3);
        WInfo.setUserInfo(app, new JSONObject().put("userId", "tester").put("password", "test1234"));
        open(new Intent(app, WNofiActivity.class).putExtra("type", "notice").putExtra("push_seq", "12"));

        // Opening the notice screen sets the badge of 3 back to 0.
        assertEquals(0, (int) WInfo.getAppBadge(app));
        assertEquals("kr.co.fenlera.magic.PUSH", shadowOf(app).getBroadcastIntents().get(0).getAction());
        ShadowWebView web = shadowOf(webView);
        // Type "notice" gives view=event together with the saved account id.
        assertEquals("https://admin.noticehub.example/notice/user_list.php?account_id=shop0001&view=event", web.getLastLoadedUrl());
        Map<String, String> headers = web.getLastAdditionalHttpHeaders();
        // Device and user ids are sent as encrypt256 output, not in plain text; the push_seq extra
        // goes in unchanged.
        assertEquals(PasswordEncryption.encrypt256(WInfo.getUDID(app)), headers.get("MAGIC_DEVICE_ID"));
        assertEquals(PasswordEncryption.encrypt256("tester"), headers.get("MAGIC_USER_ID"));
        assertEquals("12", headers.get("MAGIC_NOTIFI_SEQ"));
    }

    @Test
    public void naviBarFollowsScrollAndBackWalksHistory() {
        open(new Intent(app, WNofiActivity.class));
        assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith("&view=all"));
        View navibar = activity.findViewById(R.id.wisa_navibar);
        // A nonzero height makes the hidden position differ from the shown one.
        assertTrue(navibar.getHeight() > 0);

        // Scrolling down by 30 then 10 hides the bar; scrolling back by the same amounts shows it
        // again.
        assertEquals(-navibar.getHeight(), scroll(30, 10), 0.5f);
        assertEquals(0f, scroll(-30, -10), 0.5f);
        assertEquals(-navibar.getHeight(), scroll(30, 10), 0.5f);
        // A finished page shows the bar again; scroll() with no steps only advances the clock.
        webView.getWebClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        assertEquals(0f, scroll(), 0.5f);

        shadowOf(webView).pushEntryToHistory("https://admin.noticehub.example/notice/user_list.php?a=1");
        shadowOf(webView).pushEntryToHistory("https://admin.noticehub.example/notice/user_list.php?a=2");
        // Two history entries give one goBack; the next press has no history and finishes.
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
