/*
 * Runs the main screen against the test base's fake shop server and checks what the web view
 * loads, what the server records, and which activities, toasts and cookies follow. launch saves a
 * copy of the first shop's theme with version "9", prepares a returning user, builds WMainActivity
 * through setup and waits until the web view has loaded a URL. Pages do not run in the shadow web
 * view, so the tests call onPageFinished by hand. Menu buttons are clicked by index, so their
 * order must match the order the menu entries were given in.
 */
package kr.co.fenlera.base.core.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import kr.co.fenlera.AppTestBase;
import kr.co.fenlera.base.core.WMainActivity;
import kr.co.fenlera.base.core.WNofiActivity;
import kr.co.fenlera.base.core.WSettingActivity;
import kr.co.fenlera.base.core.WWebView;
import kr.co.fenlera.base.core.theme.ThemeInfo;
import kr.co.fenlera.base.core.tools.WInfo;
import kr.co.goddak.magicapp.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class WebRootFragmentTest extends AppTestBase {

    @Test
    public void mainScreenBuildsMenuLoadsSiteAndButtonsAct() throws Exception {
        // T2: every action the menu knows, icons from the server.
        JSONObject theme = server.data().getJSONArray("shops").getJSONObject(0).getJSONObject("theme").put("theme", "T2");
        JSONArray menus = new JSONArray();
        // Eight actions in this order; the clicks below reach them by child index 0 to 7 (prev,
        // next, reload, home, share, push, setting, browser).
        for (String click : new String[]{"prev", "next", "reload", "home", "share", "push", "setting", "browser"})
            menus.put(new JSONObject().put("click", click).put("icon_url", "https://assets.example/img/theme/T2/" + click + ".png"));
        theme.getJSONObject("ui_data").put("menus", menus);
        // Passed as the "notification" extra, as if the app were opened by tapping a push.
        Bundle push = new Bundle();
        push.putString("link", "https://shop.example/event.php");
        push.putString("push_seq", "12");
        WMainActivity activity = launch(new Intent().putExtra("notification", push));
        WWebView web = activity.findViewById(R.id.wisa_webview);
        ShadowWebView shadowWeb = shadowOf(web);
        // The web view loads the shop URL with "?app=Y" appended, not the pushed link; the link
        // goes to the notice screen only after the first page finishes.
        assertEquals("https://shop.example?app=Y", shadowWeb.getLastLoadedUrl());

        // The first visible page opens the pushed notice and fades the intro out.
        assertNotNull(activity.introFragment());
        web.getWebClient().onPageFinished(web, shadowWeb.getLastLoadedUrl());
        Intent notice = shadowOf(activity).getNextStartedActivity();
        assertEquals(WNofiActivity.class.getName(), notice.getComponent().getClassName());
        assertEquals("https://shop.example/event.php", notice.getStringExtra("link"));
        // Advances 1500 ms of main looper time so the delayed removal of the intro runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNull(activity.introFragment());

        // Badge follows the count on the push broadcast.
        View badge = activity.findViewById(R.id.wisa_push_isnew);
        assertEquals(View.GONE, badge.getVisibility());
        // The badge shows only once a saved count is non-zero and the PUSH broadcast has reached
        // the screen.
        WInfo.setAppBadge(app, 2);
        app.sendBroadcast(new Intent("kr.co.fenlera.magic.PUSH"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, badge.getVisibility());

        ViewGroup menu = activity.findViewById(R.id.wisa_menu);
        assertEquals(8, menu.getChildCount());
        // With no history, prev shows a toast instead of calling goBack.
        menu.getChildAt(0).performClick();
        assertEquals("이동할 페이지가 없습니다.", ShadowToast.getTextOfLatestToast());
        // Two entries let both back and forward act, and each is then called exactly once.
        shadowWeb.pushEntryToHistory("https://shop.example?app=Y");
        shadowWeb.pushEntryToHistory("https://shop.example/a.php");
        menu.getChildAt(0).performClick();
        menu.getChildAt(1).performClick();
        assertEquals(1, shadowWeb.getGoBackInvocations());
        assertEquals(1, shadowWeb.getGoForwardInvocations());

        // Home loads the bare site URL without "?app=Y", and history is cleared only once that
        // page finishes, so older pages leave the back stack.
        menu.getChildAt(3).performClick();
        assertEquals("https://shop.example", shadowWeb.getLastLoadedUrl());
        assertFalse(shadowWeb.wasClearHistoryCalled());
        web.getWebClient().onPageFinished(web, "https://shop.example");
        assertTrue(shadowWeb.wasClearHistoryCalled());

        // Reload also clears the web cache.
        menu.getChildAt(2).performClick();
        assertEquals(1, shadowWeb.getReloadInvocations());
        assertTrue(shadowWeb.wasClearCacheCalled());

        // Share wraps a send intent in a chooser, with the current URL as its text.
        menu.getChildAt(4).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("https://shop.example", ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        menu.getChildAt(5).performClick();
        assertEquals(WNofiActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        menu.getChildAt(6).performClick();
        assertEquals(WSettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        menu.getChildAt(7).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://shop.example", browser.getDataString());
    }

    @Test
    public void autoLoginSavesSessionSendsMatchingAndLoadsSite() throws Exception {
        // Saved credentials make launch log in by itself before the site loads.
        WInfo.setUserInfo(app, new JSONObject().put("userId", "tester").put("password", "test1234"));
        WMainActivity activity = launch(new Intent());
        assertEquals("https://shop.example?app=Y", shadowOf((WWebView) activity.findViewById(R.id.wisa_webview)).getLastLoadedUrl());
        // The login report reaches the server asynchronously, so the test polls until exactly one
        // has arrived.
        waitFor(() -> server.state().optJSONArray("login_stat").length() == 1);
        JSONObject state = server.state();
        assertTrue(state.getJSONArray("logins").getJSONObject(0).getBoolean("success"));
        assertTrue(state.getJSONObject("matching").has("tester"));
        assertEquals("Y", state.getJSONArray("login_stat").getJSONObject(0).getString("login_stat"));
        // The session the server issued is the first key of its sessions object; that key has to
        // appear as the PHPSESSID cookie.
        String session = state.getJSONObject("sessions").keys().next();
        assertTrue(CookieManager.getInstance().getCookie("https://shop.example").contains("PHPSESSID=" + session));
        assertNotNull(WInfo.getUserInfo(app));
        // the common package's saveSession keeps a first session too
        CookieManager.getInstance().removeAllCookies(null);
        kr.co.fenlera.common.tools.CookieTools.saveSession(app, new JSONArray().put("PHPSESSID=first"));
        // Lets work posted to the main looper run before the cookie is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(CookieManager.getInstance().getCookie("https://shop.example").contains("PHPSESSID=first"));
    }

    @Test
    public void refusedOrFailedLoginClearsUserInfoAndStillLoadsSite() throws Exception {
        // Refused: wrong password; failed: the shop cannot be reached.
        for (String site : new String[]{"https://shop.example", "https://closed.example"}) {
            // Reset on each pass so request counts and stored state start empty for each site.
            server.reset();
            server.data().getJSONArray("shops").getJSONObject(0).put("site_url", site);
            WInfo.setUserInfo(app, new JSONObject().put("userId", "tester").put("password", "wrong"));
            WMainActivity activity = launch(new Intent());
            assertEquals(site + "?app=Y", shadowOf((WWebView) activity.findViewById(R.id.wisa_webview)).getLastLoadedUrl());
            // In both cases the saved credentials are dropped and no matching request is sent.
            assertNull(WInfo.getUserInfo(app));
            assertEquals(0, sent("matching"));
            if (site.equals("https://shop.example")) {
                // Only the refused login is reported, as N.
                waitFor(() -> server.state().optJSONArray("login_stat").length() == 1);
                assertEquals("N", server.state().getJSONArray("login_stat").getJSONObject(0).getString("login_stat"));
            } else {
                // Waits 500 ms so that any late login report would have arrived before the test
                // asserts there was none.
                settle(500);
                assertEquals(0, sent("set_login_stat"));
            }
        }
    }

    /** A returning user's saved state, then the app from its launcher until the main page loads. */
    private WMainActivity launch(Intent intent) throws Exception {
        // The theme is copied through toString, so later edits to the server data leave the saved
        // theme unchanged.
        ThemeInfo.setThemeInfo(app, new JSONObject(server.data().getJSONArray("shops").getJSONObject(0)
                .getJSONObject("theme").toString()).put("version", "9"));
        returningUser();
        WMainActivity activity = Robolectric.buildActivity(WMainActivity.class,
                intent.setClass(app, WMainActivity.class)).setup().get();
        WWebView web = activity.findViewById(R.id.wisa_webview);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        return activity;
    }
}
