/*
 * Drives a WWebClient's page callbacks by hand on the root web view of a started WMainActivity and
 * checks what each callback changes. It covers the themed bottom menu, the intro fragment, CSS
 * injection and history clearing. The API URL, theme and returning-user state are saved before the
 * activity is built, so the start reads them.
 */
package kr.co.fenlera.base.component;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import kr.co.fenlera.AppTestBase;
import kr.co.fenlera.base.core.WMainActivity;
import kr.co.fenlera.base.core.WWebView;
import kr.co.fenlera.base.core.theme.ThemeInfo;
import kr.co.fenlera.base.core.tools.WInfo;
import kr.co.goddak.magicapp.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WWebClientTest extends AppTestBase {

    @Test
    public void pageEventsReachThemeAndScreen() throws Exception {
        // returning user whose saved theme (CNAIN) swaps login and my page on each page start
        WInfo.setAPI_URL(app, "https://shop.example");
        // The theme is saved with four bottom buttons (login, mypage, home, push) and an empty top
        // row, so the bottom buttons can be found by index further down.
        ThemeInfo.setThemeInfo(app, new JSONObject("{theme:'CNAIN',version:'9',ui_data:{menusBg:{bottom:'#ffffff',top:'#eeeeee'},"
                + "menus:{bottom:[{click:'login'},{click:'mypage'},{click:'home'},{click:'push',badge_url:'https://assets.example/img/badge.png'}],top:[]}}}"));
        returningUser();
        WMainActivity activity = Robolectric.buildActivity(WMainActivity.class).setup().get();
        // The web client is not necessarily there right after setup, so the test polls until it
        // exists.
        waitFor(() -> activity.webRootFragment().getWebView().getWebClient() != null);
        WWebView web = activity.webRootFragment().getWebView();
        WWebClient client = web.getWebClient();
        // The first load is the saved API URL with "?app=Y" added.
        String home = "https://shop.example?app=Y";
        assertEquals(home, shadowOf(web).getLastLoadedUrl());

        // Child 1 of the menu holds the bottom buttons in the theme's order, so index 0 is login,
        // 1 is mypage and 2 is home.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.wisa_menu)).getChildAt(1);
        View login = buttons.getChildAt(0), mypage = buttons.getChildAt(1);
        // Visibility is decided again on each page start from the saved user info: with a user,
        // login is hidden and mypage shown; with null, it is the other way round.
        WInfo.setUserInfo(app, new JSONObject().put("userId", "tester").put("password", "test1234"));
        client.onPageStarted(web, home, null);
        assertEquals(View.GONE, login.getVisibility());
        assertEquals(View.VISIBLE, mypage.getVisibility());
        WInfo.setUserInfo(app, null);
        client.onPageStarted(web, home, null);
        assertEquals(View.VISIBLE, login.getVisibility());
        assertEquals(View.GONE, mypage.getVisibility());

        // the first page shown ends the intro
        assertNotNull(activity.introFragment());
        client.onPageCommitVisible(web, home);
        client.onPageFinished(web, home);
        // Advances the main looper 1.5 s so that any delayed work started by the finished page
        // runs before the intro is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNull(activity.introFragment());
        // The CSS map is still empty here, so a finished page evaluates no script at all.
        assertNull(shadowOf(web).getLastEvaluatedJavascript()); // no CSS asked for

        // CSS goes to the pages it names
        web.appendCssMap("cart.php", "body{padding-top:40px;}");
        // The URL contains the key "cart.php", and the evaluated script carries the whole map as
        // JSON and tests each key against location.href.
        client.onPageFinished(web, "https://shop.example/shop/cart.php");
        String css = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(css.contains("location.href.indexOf(k)") && css.contains("{\"cart.php\":\"body{padding-top:40px;}\"}"));

        // home clears the history once the home page has loaded
        buttons.getChildAt(2).performClick();
        // The home button loads the bare API URL, without "?app=Y".
        assertEquals("https://shop.example", shadowOf(web).getLastLoadedUrl());
        // History is not cleared on the click itself, only once onPageFinished reports the home
        // URL.
        assertFalse(shadowOf(web).wasClearHistoryCalled());
        client.onPageFinished(web, "https://shop.example");
        assertTrue(shadowOf(web).wasClearHistoryCalled());
    }
}
