/*
 * Checks the main web view's chrome client against what the engine and the user would do: progress
 * values reaching the bar, alert and confirm dialogs settling their JsResult, window.open showing
 * a sub window that closes through the page's window.close(), and the file chooser and geolocation
 * prompt answered after the activity's result or permission callback. openMain builds the main
 * screen for a returning user and waits until initView has set the web view's clients.
 */
package kr.co.fenlera.base.component;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.fenlera.AppTestBase;
import kr.co.fenlera.base.core.WMainActivity;
import kr.co.fenlera.base.core.WWebView;
import kr.co.fenlera.base.core.fragments.WebRootFragment;
import kr.co.fenlera.base.core.fragments.WebSubFragment;
import kr.co.fenlera.base.core.tools.WInfo;
import kr.co.goddak.magicapp.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WChromeClientTest extends AppTestBase {

    private WMainActivity activity;
    private WebRootFragment root;
    private WWebView web;
    private WChromeClient chrome;

    /** Main screen of a returning user, up to the web view's initView. */
    private void openMain() {
        WInfo.setAPI_URL(app, "https://shop.example");
        returningUser();
        activity = Robolectric.buildActivity(WMainActivity.class).setup().get();
        waitFor(() -> activity.webRootFragment().getWebView().getWebClient() != null);
        root = activity.webRootFragment();
        web = root.getWebView();
        chrome = web.getChromeClient();
    }

    /**
     * The receiver records result.getResult() when the JsResult reports it is done, so the list
     * shows what the page was answered.
     */
    private JsResult jsResult(List<Boolean> answers) {
        return new JsResult(result -> answers.add(result.getResult()));
    }

    @Test
    public void progressAndScriptDialogs() {
        openMain();
        ProgressBar bar = root.getView().findViewById(R.id.wisa_webview_progress);
        // The bar is read after 600 ms of the main looper's queued work have run.
        chrome.onProgressChanged(web, 60);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(60, bar.getProgress());
        chrome.onProgressChanged(web, 20); // a new page starts the bar again
        // A drop from 60 to 20 puts the bar at 0 at once; it reaches 20 only after the looper runs
        // again.
        assertEquals(0, bar.getProgress());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(20, bar.getProgress());

        List<Boolean> answers = new ArrayList<>();
        // onJsAlert returns true, so the app's dialog takes over from the engine and its button
        // settles the result as true.
        assertTrue(chrome.onJsAlert(web, "https://shop.example/", "품절된 상품입니다.", jsResult(answers)));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // The title is the application's name and the message is the page's text.
        assertEquals("매직앱", shadowOf(alert).getTitle().toString());
        assertEquals("품절된 상품입니다.", shadowOf(alert).getMessage().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Boolean.TRUE, answers.get(0));

        answers.clear();
        JsResult no = jsResult(answers);
        assertTrue(chrome.onJsConfirm(web, "https://shop.example/", "삭제할까요?", no));
        assertEquals("삭제할까요?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancel is seen through the shadow's wasCancelled flag.
        assertTrue(shadowOf(no).wasCancelled());
        // A fresh confirm stays pending when onJsConfirm returns, and its positive button later
        // answers true.
        chrome.onJsConfirm(web, "https://shop.example/", "삭제할까요?", jsResult(answers));
        assertTrue(answers.isEmpty()); // the page waits for the answer
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(true), answers);
    }

    @Test
    public void windowOpenShowsSubWindowAndCloseRemovesIt() {
        openMain();
        // The engine asks for a new window with a Message whose obj is a WebViewTransport; the
        // chrome client puts its new web view in the transport, which is read after the looper has
        // run.
        Message open = Message.obtain(new Handler(Looper.getMainLooper()));
        WebView.WebViewTransport transport = web.new WebViewTransport();
        open.obj = transport;
        assertTrue(chrome.onCreateWindow(web, false, true, open));
        shadowOf(Looper.getMainLooper()).idle();
        // The sub window is a WebSubFragment under that tag, holding the very web view placed in
        // the transport.
        WebSubFragment sub = (WebSubFragment) activity.getSupportFragmentManager().findFragmentByTag("WebSubFragment");
        WWebView subWeb = (WWebView) transport.getWebView();
        assertSame(subWeb, sub.getWebView());
        // one sub window at a time
        assertFalse(chrome.onCreateWindow(web, false, true, Message.obtain(new Handler(Looper.getMainLooper()))));

        TextView title = sub.getView().findViewById(R.id.wisa_subnavi_title);
        TextView host = sub.getView().findViewById(R.id.wisa_subnavi_url);
        // Before any page finishes, the title shows the loading text.
        assertEquals("읽어들이는중", title.getText().toString());
        // no title (as after a load error): the host is shown
        subWeb.getWebClient().onPageFinished(subWeb, "https://shop.example/event/7");
        // Finishing with no page title shows the host of the URL, "shop.example".
        assertEquals("shop.example", title.getText().toString());
        subWeb.loadUrl("https://shop.example/event/7");
        subWeb.getWebClient().onPageStarted(subWeb, "https://shop.example/event/7", null);
        subWeb.getWebClient().onPageFinished(subWeb, "https://shop.example/event/7");
        // the engine here gives the address as title: the host is shown instead
        assertEquals("shop.example", title.getText().toString());
        // The host row is shown under the title.
        assertEquals(View.VISIBLE, host.getVisibility());

        sub.getView().findViewById(R.id.wisa_subnavi_finish).performClick();
        // The close button asks the page to close by loading javascript:window.close(); the
        // removal comes with onCloseWindow.
        assertEquals("javascript:window.close();", shadowOf(subWeb).getLastLoadedUrl());
        subWeb.getChromeClient().onCloseWindow(subWeb); // what the page's window.close() makes the engine call
        shadowOf(Looper.getMainLooper()).idle();
        // Closing removes the sub fragment and clears the root's openNewWindow flag, so a later
        // window.open can show a window again.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("WebSubFragment"));
        assertFalse(root.isOpenNewWindow());
    }

    @Test
    public void fileChooserAndGeolocationPrompt() {
        openMain();
        ShadowActivity shadow = shadowOf(activity);
        List<Uri[]> picked = new ArrayList<>();
        assertTrue(chrome.onShowFileChooser(web, picked::add, null));
        ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        assertEquals("image/*", ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        Uri photo = Uri.parse("content://media/external/images/media/5");
        // An OK result with data is answered as a one-item Uri array.
        shadow.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(photo));
        assertArrayEquals(new Uri[]{photo}, picked.get(0));
        chrome.onShowFileChooser(web, picked::add, null);
        // A cancelled pick is still answered, with an empty array.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(0, picked.get(1).length);

        List<String> answers = new ArrayList<>();
        chrome.onGeolocationPermissionsShowPrompt("https://shop.example", (origin, allow, retain) -> answers.add(origin + " " + allow));
        // Without the permission the prompt gets no answer at once; the activity is asked for
        // location permission instead.
        assertTrue(answers.isEmpty());
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, 0});
        assertTrue(answers.contains("https://shop.example true"));
        // Once both permissions are granted the origin is allowed, and no refusal is sent for it.
        assertFalse(answers.contains("https://shop.example false"));
        // allowed already: answered at once
        answers.clear();
        chrome.onGeolocationPermissionsShowPrompt("https://shop.example", (origin, allow, retain) -> answers.add(origin + " " + allow));
        // With the permission already held the answer comes at once, exactly once.
        assertEquals(Arrays.asList("https://shop.example true"), answers);
    }
}
