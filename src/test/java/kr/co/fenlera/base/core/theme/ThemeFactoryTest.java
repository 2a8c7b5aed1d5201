/*
 * Checks that ThemeFactory picks a theme class from the saved theme name and that each theme
 * builds menu rows whose buttons act. rootWith saves the site URL and a theme, builds a fresh main
 * activity, calls go on its web root fragment and waits for the first load, so each theme starts
 * from a clean screen. Menu rows and buttons are reached by child index, in the order the theme
 * JSON lists them.
 */
package kr.co.fenlera.base.core.theme;

import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import kr.co.fenlera.AppTestBase;
import kr.co.fenlera.base.core.WMainActivity;
import kr.co.fenlera.base.core.fragments.WebRootFragment;
import kr.co.fenlera.base.core.theme.comp.ThemeEmpty;
import kr.co.fenlera.base.core.theme.comp.ThemeT2;
import kr.co.fenlera.base.core.tools.WInfo;
import kr.co.goddak.magicapp.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ThemeFactoryTest extends AppTestBase {

    @Test
    public void unknownThemeFallsBackToEmptyAndNamesIgnoreCase() throws Exception {
        // An unknown name falls back to the empty theme, which hides the menu.
        WebRootFragment root = rootWith("{theme:'T9',version:'1',ui_data:{}}");
        assertEquals(View.GONE, root.getView().findViewById(R.id.wisa_menu).getVisibility());
        assertEquals(ThemeEmpty.class, ThemeFactory.createTheme(root, new JSONObject("{theme:'T9'}")).getClass());
        // Names are matched ignoring case: "t2" still yields ThemeT2.
        assertEquals(ThemeT2.class, ThemeFactory.createTheme(root, new JSONObject("{theme:'t2'}")).getClass());
    }

    @Test
    public void t1TakesEveryMenuAction() throws Exception {
        // The icon map has no "browser" entry; such a button must still be built and act.
        WebRootFragment root = rootWith("{theme:'T1',version:'1',ui_data:{menusSize:50,menusBg:'#ffffff',menuIcon:'#444444',"
                + "menus:[{click:'home'},{click:'push'},{click:'browser'}]}}");
        ViewGroup menu = root.getView().findViewById(R.id.wisa_menu);
        // One button for each entry, in order, so index 2 is browser.
        assertEquals(3, menu.getChildCount());
        menu.getChildAt(2).performClick();
        // The browser button opens the bare site URL in an outside viewer.
        assertEquals("https://shop.example", shadowOf(root.getActivity()).getNextStartedActivity().getDataString());
    }

    @Test
    public void twoRowThemesOpenCloseAndLinkPages() throws Exception {
        // T4: "more" toggles the extend row; an enabled extend item links its page_url.
        WebRootFragment root = rootWith("{theme:'T4',version:'1',ui_data:{basic:{menusBg:'#ffffff',menus:[{click:'home'},{click:'more'},"
                + "{click:'push'}]},extends:{menusBg:'#eeeeee',titleColor:'#222222',menus:[{click:'cart',page_url:'/shop/cart.php',"
                + "title:'장바구니',enable:true},{click:'wish',page_url:'/mypage/wish_list.php',enable:false}]}}}");
        ViewGroup menu = root.getView().findViewById(R.id.wisa_menu);
        // In T4 the menu's first child is the extend row and its second the basic row.
        ViewGroup extend = (ViewGroup) menu.getChildAt(0);
        // Only enabled extend items are built: two are given, one is kept.
        assertEquals(1, extend.getChildCount());
        ((ViewGroup) menu.getChildAt(1)).getChildAt(1).performClick();
        assertEquals(Boolean.TRUE, extend.getTag());
        ((ViewGroup) menu.getChildAt(1)).getChildAt(1).performClick();
        assertEquals(Boolean.FALSE, extend.getTag());
        extend.getChildAt(0).performClick();
        // A relative page_url is joined to the saved site URL.
        assertEquals("https://shop.example/shop/cart.php", shadowOf(root.getWebView()).getLastLoadedUrl());

        // CNAIN: "open" shows the top row and swaps itself for "setting"; "close" undoes it; fixed page links.
        root = rootWith("{theme:'CNAIN',version:'1',ui_data:{menusBg:{bottom:'#ffffff',top:'#eeeeee'},menus:{bottomNm:5,"
                + "bottom:[{click:'login'},{click:'mypage'},{click:'open'},{click:'setting'},{click:'push'}],top:[{click:'cart'},{click:'close'}]}}}");
        menu = root.getView().findViewById(R.id.wisa_menu);
        // CNAIN puts the top row first and the bottom row second; bottom items 2 and 3 are open
        // and setting.
        ViewGroup top = (ViewGroup) menu.getChildAt(0), bottom = (ViewGroup) menu.getChildAt(1);
        // Opening sets the top row's tag, hides the open button and shows setting in its place.
        bottom.getChildAt(2).performClick();
        assertEquals(Boolean.TRUE, top.getTag());
        assertEquals(View.GONE, bottom.getChildAt(2).getVisibility());
        assertEquals(View.VISIBLE, bottom.getChildAt(3).getVisibility());
        top.getChildAt(1).performClick();
        assertEquals(Boolean.FALSE, top.getTag());
        assertEquals(View.VISIBLE, bottom.getChildAt(2).getVisibility());
        // login and cart load fixed paths even though these entries carry no page_url.
        bottom.getChildAt(0).performClick();
        assertEquals("https://shop.example/member/login.php", shadowOf(root.getWebView()).getLastLoadedUrl());
        top.getChildAt(0).performClick();
        assertEquals("https://shop.example/shop/cart.php", shadowOf(root.getWebView()).getLastLoadedUrl());
        // a CNAIN menu without push, open, setting, login or mypage entries still builds, scrolls and starts pages
        root = rootWith("{theme:'CNAIN',version:'1',ui_data:{menusBg:{bottom:'#ffffff',top:'#eeeeee'},menus:{bottomNm:1,"
                + "bottom:[{click:'home'}],top:[{click:'cart'}]}}}");
        // Scrolling and starting a page on a menu without the optional entries must not throw; the
        // menu still has its two rows.
        root.getWebView().scrollTo(0, 100);
        root.getWebView().getWebClient().onPageStarted(root.getWebView(), "https://shop.example/shop/cart.php", null);
        assertEquals(2, ((ViewGroup) root.getView().findViewById(R.id.wisa_menu)).getChildCount());

        // TESTNAIN: top and bottom items link the page_url the theme gives them.
        root = rootWith("{theme:'TESTNAIN',version:'1',ui_data:{menusBg:{bottom:'#ffffff',top:'#eeeeee'},menus:{bottomNm:3,"
                + "bottom:[{click:'home'},{click:'push'},{click:'coupon',page_url:'/coupon/list.php'}],"
                + "top:[{click:'event',page_url:'/event/list.php'}]}}}");
        menu = root.getView().findViewById(R.id.wisa_menu);
        ((ViewGroup) menu.getChildAt(0)).getChildAt(0).performClick();
        assertEquals("https://shop.example/event/list.php", shadowOf(root.getWebView()).getLastLoadedUrl());
        ((ViewGroup) menu.getChildAt(1)).getChildAt(2).performClick();
        assertEquals("https://shop.example/coupon/list.php", shadowOf(root.getWebView()).getLastLoadedUrl());
    }

    /** The main screen with this theme saved and the site known, built by WebRootFragment.go. */
    private WebRootFragment rootWith(String theme) throws Exception {
        // Every link checked in these tests is built on this base URL.
        WInfo.setAPI_URL(app, "https://shop.example");
        ThemeInfo.setThemeInfo(app, new JSONObject(theme));
        WebRootFragment root = Robolectric.buildActivity(WMainActivity.class).setup().get().webRootFragment();
        root.go();
        waitFor(() -> shadowOf(root.getWebView()).getLastLoadedUrl() != null);
        return root;
    }
}
