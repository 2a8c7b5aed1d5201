/*
 * Runs the intro fragment's start chain after the permission screen, against the test server. On a
 * first start, check_apikey stores the site and get_intro saves and shows the intro image.
 * Marketing consent is then asked, with one more ask after a refusal, and the theme is saved. An
 * update may be offered before the site loads. A second start skips the consent and the declined
 * update. When check_apikey fails, a first-time user gets an error that closes the app, while a
 * returning user goes on to the saved site.
 */
package kr.co.fenlera.base.core.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import kr.co.fenlera.AppTestBase;
import kr.co.fenlera.base.core.PermissionActivity;
import kr.co.fenlera.base.core.WMainActivity;
import kr.co.fenlera.base.core.WWebView;
import kr.co.fenlera.base.core.dialog.ConfirmDialog;
import kr.co.fenlera.base.core.theme.ThemeInfo;
import kr.co.fenlera.base.core.tools.WInfo;
import kr.co.goddak.magicapp.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartIntroFragmentTest extends AppTestBase {

    /**
     * Granted up front in both tests, so the chain is not held up by a runtime permission refusal.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * The first page the chain loads: the stored API URL plus "?app=Y".
     */
    private static final String SITE = "https://shop.example?app=Y";

    @Test
    public void firstStartRunsChainToMainPage() throws Exception {
        shadowOf(app).grantPermissions(PERMISSIONS);
        WMainActivity main = launchThroughPermissionScreen();

        // check_apikey stored the site; get_intro downloaded the intro and shows it
        waitFor(() -> title().equals("마케팅 정보 수신 동의"));
        assertEquals("https://shop.example", WInfo.getAPI_URL(app));
        // the silent add_token is no part of the chain: its failure leaves the start going
        main.introFragment().cbRSHttpFail("add_token", 500);
        assertFalse(main.isFinishing());
        JSONObject intro = ThemeInfo.getIntroInfo(app);
        assertEquals(1, intro.getInt("version"));
        assertTrue(new File(intro.getJSONArray("part").getJSONObject(0).getString("file")).exists());
        assertEquals(View.VISIBLE, ((ViewGroup) main.findViewById(R.id.wisa_intro_splash)).getChildAt(0).getVisibility());
        assertTrue(text(R.id.pop_msg).startsWith("할인 쿠폰과 이벤트"));

        // 미동의, asked again (marketing_re_yn Y), 미동의 again
        click(R.id.pop_cancel_btn);
        waitFor(() -> title().equals("다시 한번 확인해 주세요"));
        click(R.id.pop_cancel_btn);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("N", agreement().getString("marketing_agree"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("마케팅 푸시알림이 해제 처리되었습니다.\n예제몰 ("));
        // Once consent is settled, the first-process flag is cleared.
        assertFalse(WInfo.firstProcess(app));

        // theme saved, store 1.0.1 newer than 1.0.0: update offered; declined
        waitFor(() -> title().equals("업데이트 알림"));
        assertEquals("3", ThemeInfo.getThemeInfo(app).getString("version"));
        click(R.id.pop_cancel_btn);
        // Declining stores 1.0.1 as the ignored version, so the same version is not offered again.
        assertEquals("1.0.1", WInfo.getIgnoreUpdateVersion(app));
        WWebView web = main.findViewById(R.id.wisa_webview);
        waitFor(() -> SITE.equals(shadowOf(web).getLastLoadedUrl()));

        // the host's Play Services are not valid: their fix prompt shows, and closing it ends the activity
        AlertDialog fix = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(fix.isShowing());
        fix.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());

        // next start: no consent ask, the declined version not offered again
        long prompts = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ConfirmDialog).count();
        WMainActivity again = Robolectric.buildActivity(WMainActivity.class).setup().get();
        WWebView web2 = again.findViewById(R.id.wisa_webview);
        waitFor(() -> SITE.equals(shadowOf(web2).getLastLoadedUrl()));
        assertEquals(prompts, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ConfirmDialog).count());
        assertEquals(1, sent("get_marketing_msg"));
        // Counts occurrences in the requests' JSON text: n occurrences split it into n+1 pieces,
        // so 3 pieces give 2. The text ends with "]", so no trailing piece is lost.
        assertEquals(2, server.state().getJSONArray("requests").toString().split("play.google.com").length - 1);
    }

    @Test
    public void failedRequestClosesForNewUserGoesOnForReturning() throws Exception {
        shadowOf(app).grantPermissions(PERMISSIONS);
        // A pack name that does not match makes check_apikey fail with 404.
        server.data().getJSONArray("shops").getJSONObject(0).put("pack_name", "kr.co.other");

        // first-time user: error dialog, its button runs the fail callback, which closes
        WMainActivity main = launchThroughPermissionScreen();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(error).getMessage().toString().contains("(404)"));
        assertFalse(main.isFinishing());
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());

        // returning user (account saved earlier): no error, the saved site opens
        WInfo.setAccountID(app, "shop0001");
        WInfo.setAPI_URL(app, "https://shop.example");
        WInfo.setUrlParam(app, "app=Y");
        WMainActivity again = Robolectric.buildActivity(WMainActivity.class).setup().get();
        WWebView web = again.findViewById(R.id.wisa_webview);
        waitFor(() -> SITE.equals(shadowOf(web).getLastLoadedUrl()));
        // The second start sent check_apikey again, making two, yet showed no new alert and opened
        // the saved site.
        assertEquals(2, sent("check_apikey"));
        assertSame(error, ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(again.isFinishing());
    }

    /** Launches as a first start and closes the permission screen as a person would. */
    private WMainActivity launchThroughPermissionScreen() {
        WMainActivity main = Robolectric.buildActivity(WMainActivity.class).setup().get();
        Intent screen = shadowOf(main).getNextStartedActivityForResult().intent;
        PermissionActivity permission = Robolectric.buildActivity(PermissionActivity.class, screen).setup().get();
        permission.findViewById(R.id.permission_close).performClick();
        shadowOf(main).receiveResult(screen, shadowOf(permission).getResultCode(), null);
        return main;
    }

    private JSONObject agreement() {
        JSONObject all = server.state().optJSONObject("agreements");
        // Returns an empty object while nothing has been recorded for this package.
        return all.has("kr.co.goddak.magicapp") ? all.optJSONObject("kr.co.goddak.magicapp") : new JSONObject();
    }

    private String title() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns "" when no dialog is showing, so waitFor can poll it without failing.
        return dialog == null || !dialog.isShowing() ? "" : text(R.id.pop_title);
    }

    private String text(int id) {
        View view = ShadowDialog.getLatestDialog().findViewById(id);
        // Returns "" when the id is not a TextView, including when it is not found.
        return view instanceof TextView ? ((TextView) view).getText().toString() : "";
    }

    private void click(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }
}
