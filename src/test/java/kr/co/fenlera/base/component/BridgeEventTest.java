/*
 * Calls the main screen's "wisa" bridge directly, as page script would, and checks where each
 * answer lands: records on the test server, saved WInfo values, dialogs, started activities, or
 * the javascript: callback URL built by ScriptTools.script that the web view loaded last. Each
 * test first runs openMain, which builds the main screen for a returning user and waits until
 * initView has given the web view its client. Results of started activities are fed back through
 * the shadow activity, so they take the app's own result path.
 */
package kr.co.fenlera.base.component;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import kr.co.fenlera.AppTestBase;
import kr.co.fenlera.base.core.WMainActivity;
import kr.co.fenlera.base.core.WNofiActivity;
import kr.co.fenlera.base.core.WSettingActivity;
import kr.co.fenlera.base.core.WWebView;
import kr.co.fenlera.base.core.tools.ScriptTools;
import kr.co.fenlera.base.core.tools.WInfo;
import kr.co.goddak.magicapp.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BridgeEventTest extends AppTestBase {

    /**
     * Set anew by openMain in each test; main stays a controller so that newIntent can deliver
     * intents to the same screen.
     */
    private ActivityController<WMainActivity> main;
    private WWebView web;
    private BridgeEvent wisa;

    /** Main screen of a returning user, up to the web view's initView; the page's "wisa" bridge. */
    private void openMain() throws Exception {
        // The shop address is saved before the screen is built; movePage later joins relative
        // paths onto it.
        WInfo.setAPI_URL(app, "https://shop.example");
        returningUser();
        main = Robolectric.buildActivity(WMainActivity.class).setup();
        // The web client is set only once initView has run, so the main looper is driven until
        // getWebClient stops returning null.
        waitFor(() -> main.get().webRootFragment().getWebView().getWebClient() != null);
        web = main.get().webRootFragment().getWebView();
        // The object registered under "wisa" is taken from the shadow, so its methods run as plain
        // Java calls with no JavaScript engine.
        wisa = (BridgeEvent) shadowOf(web).getJavascriptInterface("wisa");
    }

    private String lastUrl() {
        // Answers to the page are loaded as javascript: URLs, so the last loaded URL is the latest
        // answer, or the last page if none came.
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void loginInfoAndMarketingReachServerAndPage() throws Exception {
        openMain();
        // The push token is saved before login so the server can pair it with the user id.
        WInfo.setGCM_KEY(app, "token-1");
        wisa.saveMinfo("tester", "test1234");
        assertEquals("test1234", WInfo.getUserInfo(app).optString("password"));
        // Both records must arrive: matching maps "tester" to "token-1", and login_stat holds
        // exactly one entry.
        waitFor(() -> server.state().optJSONObject("matching").has("tester")
                && server.state().optJSONArray("login_stat").length() == 1);
        assertEquals("token-1", server.state().optJSONObject("matching").optString("tester"));
        assertEquals("Y", server.state().optJSONArray("login_stat").optJSONObject(0).optString("login_stat"));

        wisa.marketingAgree("onAgree");
        waitFor(() -> ScriptTools.script("onAgree", "{\"result\":\"N\"}").equals(lastUrl()));

        wisa.marketingPopup("{\"title\":\"혜택 알림\",\"content\":\"받으시겠습니까?\"}");
        assertEquals("혜택 알림", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.pop_title)).getText().toString());
        // Pressing confirm on the popup sends set_push_agree_tot once; before it marketingAgree
        // answered N, after it Y.
        ShadowDialog.getLatestDialog().findViewById(R.id.pop_confirm_btn).performClick();
        waitFor(() -> sent("set_push_agree_tot") == 1);
        wisa.marketingAgree("onAgree");
        waitFor(() -> ScriptTools.script("onAgree", "{\"result\":\"Y\"}").equals(lastUrl()));
    }

    @Test
    public void locationAsksPermissionThenAnswersWithFix() throws Exception {
        openMain();
        WMainActivity activity = main.get();
        LocationManager lm = app.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // isGpsEnabled follows the GPS provider's enabled flag, answering "N" or "Y".
        assertEquals("N", wisa.isGpsEnabled());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertEquals("Y", wisa.isGpsEnabled());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(37.5665);
        fix.setLongitude(126.978);
        // With a last known GPS fix, the location request can answer from it instead of waiting
        // for an update.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        wisa.location("onGps");
        // location first asks the activity for ACCESS_FINE_LOCATION; the answer follows the
        // permission result.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Both grant results are 0, PackageManager.PERMISSION_GRANTED, handed to the activity as
        // the system would.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, 0});
        settle(100);
        // The answer carries only lat and lng from the fix, 37.5665 and 126.978; accuracy is not
        // in it.
        assertEquals(ScriptTools.script("onGps", "{\"lat\":37.5665,\"lng\":126.978}"), lastUrl());

        // device details the page reads
        assertEquals("1.0.0", wisa.version());
        // Only the shape is checked: lowercase hex groups of 8-4-4-4-12, not a fixed value.
        assertTrue(wisa.deviceId().matches("[0-9a-f]{8}-([0-9a-f]{4}-){3}[0-9a-f]{12}"));
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number("+82 10-1234-5678");
        // The number is turned into a domestic one: "+82 10-1234-5678" loses +82 and the
        // separators and gains a leading 0, giving "01012345678".
        assertEquals("01012345678", wisa.telephone());
        shadowOf(AccountManager.get(app)).addAccount(new Account("tester@example.com", "com.google"));
        // With a single account on the device the answer goes straight to the callback.
        wisa.account("onAccount");
        assertEquals(ScriptTools.script("onAccount", "{\"name\":\"tester@example.com\",\"type\":\"com.google\"}"), lastUrl());
    }

    @Test
    public void pickedResultsAndScreensGoWhereThePageAsks() throws Exception {
        openMain();
        WMainActivity activity = main.get();
        ShadowActivity shadow = shadowOf(activity);

        // contact pick: the chosen row goes back to the page
        wisa.contact("onContact");
        // contact starts a pick on the phone-number content URI; the picked row's URI comes back
        // as the result's data.
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, pick.intent.getData());
        Uri row = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "7");
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList("display_name", "data1"));
        cursor.setResults(new Object[][]{{"홍길동", "010-1234-5678"}});
        // The row is read through the content resolver, so the cursor set for that URI supplies
        // display_name and data1, which come back as name and number.
        shadowOf(activity.getContentResolver()).setCursor(row, cursor);
        // receiveResult hands the result to the activity, and from there it reaches the onContact
        // callback.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(row));
        assertEquals(ScriptTools.script("onContact", "{\"name\":\"홍길동\",\"number\":\"010-1234-5678\"}"), lastUrl());

        // several accounts: the chooser's answer goes back to the page
        shadowOf(AccountManager.get(app)).addAccount(new Account("a@example.com", "com.google"));
        shadowOf(AccountManager.get(app)).addAccount(new Account("b@example.com", "com.google"));
        wisa.account("onAccount");
        // With two accounts a chooser is started for result, and the chosen name and type are what
        // the page gets.
        ShadowActivity.IntentForResult choose = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(choose.intent, Activity.RESULT_OK, new Intent()
                .putExtra(AccountManager.KEY_ACCOUNT_NAME, "b@example.com").putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.google"));
        assertEquals(ScriptTools.script("onAccount", "{\"name\":\"b@example.com\",\"type\":\"com.google\"}"), lastUrl());

        wisa.goGPSConfig();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadow.getNextStartedActivity().getAction());
        wisa.shareUrl("{\"url\":\"https://shop.example/p/1\"}");
        // shareUrl starts a chooser: the inner intent under EXTRA_INTENT carries the url as
        // EXTRA_TEXT.
        Intent share = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://shop.example/p/1", share.getStringExtra(Intent.EXTRA_TEXT));
        wisa.goSetting();
        assertEquals(WSettingActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        wisa.goNotice();
        // goNotice starts its screen for result, unlike goSetting, so it is read from the
        // for-result queue.
        assertEquals(WNofiActivity.class.getName(), shadow.getNextStartedActivityForResult().intent.getComponent().getClassName());
        wisa.browserUrl("https://www.example.com/");
        Intent view = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.example.com/", view.getDataString());

        // movePage comes back to the main screen, which moves its web view
        wisa.movePage("shop/cart.php");
        main.newIntent(shadow.getNextStartedActivity());
        assertEquals("https://shop.example/shop/cart.php", lastUrl());
    }

    @Test
    public void scannerHandsTheCodeToThePage() throws Exception {
        openMain();
        WMainActivity activity = main.get();
        // The capture screen decodes the picture saved in this file in the app's files directory,
        // so the frame is written there before each scan.
        File frame = new File(app.getFilesDir(), CaptureActivity.FRAME_FILE);
        BitMatrix code = new QRCodeWriter().encode("SHOP-P7", BarcodeFormat.QR_CODE, 200, 200);
        Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++)
            for (int y = 0; y < 200; y++) picture.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(frame)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        scan(activity);
        assertEquals(ScriptTools.script("onScan", "{\"text\":\"SHOP-P7\",\"format\":\"QR_CODE\"}"), lastUrl());

        // a picture without a code: no answer
        picture.eraseColor(Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(frame)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A known page is loaded first, so an unchanged last URL shows that no callback was
        // loaded.
        web.loadUrl("https://shop.example/");
        scan(activity);
        assertEquals("https://shop.example/", lastUrl());
    }

    /** The bridge starts the scanner, which answers as the camera screen would. */
    private void scan(WMainActivity activity) {
        wisa.scanner("onScan");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The capture screen is built from the started intent and run; the result code and intent
        // it set are passed back to the main screen.
        Activity scanner = Robolectric.buildActivity(CaptureActivity.class, started.intent).setup().get();
        shadowOf(activity).receiveResult(started.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }
}
