package kr.co.fenlera.base.core;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import kr.co.fenlera.AppTestBase;
import kr.co.fenlera.base.core.fragments.WebRootFragment;
import kr.co.fenlera.base.core.fragments.WebSubFragment;
import kr.co.fenlera.base.core.theme.ThemeInfo;
import kr.co.fenlera.base.core.tools.WInfo;
import kr.co.goddak.magicapp.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class WMainActivityTest extends AppTestBase {

    @Test
    public void deepLinkOpensPageAndLoadPageMovesMainView() throws Exception {
        ActivityController<WMainActivity> controller = launch(
                new Intent(Intent.ACTION_VIEW, Uri.parse("magicapp://page?shop/detail.php?pno=7")));
        ShadowWebView web = shadowOf((WWebView) controller.get().findViewById(R.id.wisa_webview));
        assertEquals("https://shop.example/shop/detail.php?pno=7", web.getLastLoadedUrl());

        // newIntent hands the link to the running activity, which loads it in the same web view.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("magicapp://page?mypage/mypage.php")));
        assertEquals("https://shop.example/mypage/mypage.php", web.getLastLoadedUrl());
        // Another host is not a page link.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("magicapp://other?x.php")));
        assertEquals("https://shop.example/mypage/mypage.php", web.getLastLoadedUrl());
        // An intent with type "load_page" and a "page" extra is joined to the API URL the same way
        // as a page link.
        controller.newIntent(new Intent().putExtra("type", "load_page").putExtra("page", "shop/cart.php"));
        assertEquals("https://shop.example/shop/cart.php", web.getLastLoadedUrl());
    }

    @Test
    public void backWalksHistoryClosesSubWindowThenExitsOnSecondPress() throws Exception {
        WMainActivity activity = launch(new Intent()).get();
        WWebView web = activity.findViewById(R.id.wisa_webview);
        // The home page is finished and the clock advanced so the intro is gone before back is
        // tested, as on a running app.
        web.getWebClient().onPageFinished(web, "https://shop.example?app=Y");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNull(activity.introFragment());

        // Two history entries let back go back once instead of exiting.
        shadowOf(web).pushEntryToHistory("https://shop.example?app=Y");
        shadowOf(web).pushEntryToHistory("https://shop.example/a.php");
        activity.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());

        // window.open, as the engine asks for it; back asks the sub window to close.
        web.getChromeClient().onCreateWindow(web, false, true, Message.obtain());
        shadowOf(Looper.getMainLooper()).idle();
        WebSubFragment sub = (WebSubFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        activity.onBackPressed();
        // Back on a sub window does not pop the fragment; it loads window.close() so the page
        // itself closes.
        assertEquals("javascript:window.close();", shadowOf(sub.getWebView()).getLastLoadedUrl());
        // The close the engine would report swaps the root fragment back in once the looper idles.
        sub.getWebView().getChromeClient().onCloseWindow(sub.getWebView());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof WebRootFragment);

        // With no history left, the first press only shows the toast and the second finishes the
        // activity.
        activity.onBackPressed();
        assertEquals("뒤로 버튼을 한번더 누르시면 종료됩니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** A returning user's saved state, then the app from its launcher until the main page loads. */
    private ActivityController<WMainActivity> launch(Intent intent) throws Exception {
        // The theme is copied through its JSON text, so setting "version" does not change the
        // server's data.
        ThemeInfo.setThemeInfo(app, new JSONObject(server.data().getJSONArray("shops").getJSONObject(0)
                .getJSONObject("theme").toString()).put("version", "9"));
        returningUser();
        ActivityController<WMainActivity> controller = Robolectric.buildActivity(WMainActivity.class,
                intent.setClass(app, WMainActivity.class)).setup();
        WWebView web = controller.get().findViewById(R.id.wisa_webview);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        return controller;
    }
}
