package kr.co.fenlera.base.core;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Web view settings the screens need: scripts and storage for the shop pages, window.open for the
 * sub window, geolocation, file access for uploads and the shop's session cookies.
 */
public class WebViewSetting {

    public static void load(Context context, WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // window.open 이 WChromeClient.onCreateWindow 로 오도록.
        settings.setSupportMultipleWindows(true);
        // Lets script open windows without a user tap, so those window.open calls also reach
        // onCreateWindow.
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setGeolocationEnabled(true);
        settings.setAllowFileAccess(true);

        CookieManager.getInstance().setAcceptCookie(true);
        // This setter exists from API 21 on. Older systems accept third-party cookies without it.
        if (Build.VERSION.SDK_INT >= 21) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
    }
}
