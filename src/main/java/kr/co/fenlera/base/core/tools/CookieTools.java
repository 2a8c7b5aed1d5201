/*
 * Writes a JSON array of cookie strings, or a single cookie, into the WebView CookieManager, with
 * separate paths above and below API level 21. Cookies go to the Cookie_URL when it is set and to
 * the API URL otherwise. Below 21 the calls block the calling thread with 500 ms sleeps so the
 * CookieSyncManager can catch up. From 21 the work finishes in CookieManager callbacks, after the
 * method has already returned.
 */
package kr.co.fenlera.base.core.tools;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;

import org.json.JSONArray;

public class CookieTools {
    /**
     * Clears the session cookies first and then stores each entry of cookies.
     */
    public static void saveSession(final Context context, final JSONArray cookies) {
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.createInstance(context);
            CookieManager.getInstance().setAcceptCookie(true);
            // Below 21, removeSessionCookie returns without reporting completion; the 500 ms sleep
            // comes before the cookies are set.
            CookieManager.getInstance().removeSessionCookie();
            CookieSyncManager.getInstance().startSync();
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            // From API 21 removal is asynchronous, so the cookies are set inside the callback,
            // once the old session cookies are gone.
            CookieManager.getInstance().removeSessionCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean aBoolean) {
                    // An empty Cookie_URL means the cookies are stored against the API URL
                    // instead.
                    if (WInfo.getCookie_URL(context).isEmpty()) {
                        for (int i = 0; i < cookies.length(); i++) {
                            CookieManager.getInstance().setCookie(WInfo.getAPI_URL(context), cookies.optString(i));
                        }
                    } else {
                        for (int i = 0; i < cookies.length(); i++) {
                            CookieManager.getInstance().setCookie(WInfo.getCookie_URL(context), cookies.optString(i));
                        }
                    }
                    // flush writes the new cookies to persistent storage.
                    CookieManager.getInstance().flush();
                }
            });
        }
        if (Build.VERSION.SDK_INT < 21) {
            // An empty array skips setting cookies, but the second 500 ms sleep still runs.
            if (cookies.length() != 0) {
                if (WInfo.getCookie_URL(context).isEmpty()) {
                    for (int i = 0; i < cookies.length(); i++) {
                        CookieManager.getInstance().setCookie(WInfo.getAPI_URL(context), cookies.optString(i));
                    }
                } else {
                    for (int i = 0; i < cookies.length(); i++) {
                        CookieManager.getInstance().setCookie(WInfo.getCookie_URL(context), cookies.optString(i));
                    }
                }
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads cookies for the API URL only, even when a separate Cookie_URL is configured.
     */
    public static String getSessionCookie(Context context) {
        return CookieManager.getInstance().getCookie(WInfo.getAPI_URL(context));
    }

    /**
     * Sets one cookie and reports through callback. From 21 the callback fires asynchronously with
     * CookieManager's success flag.
     */
    public static void create_cookie(final Context context, final String cookie, final OnCookieCallback callback) {
        if (Build.VERSION.SDK_INT >= 21) {
            if (WInfo.getCookie_URL(context).isEmpty()) {
                CookieManager.getInstance().setCookie(WInfo.getAPI_URL(context), cookie, new ValueCallback<Boolean>() {
                    @Override
                    public void onReceiveValue(Boolean aBoolean) {
                        callback.cbCookieCallback(cookie, aBoolean);
                    }
                });
            } else {
                CookieManager.getInstance().setCookie(WInfo.getCookie_URL(context), cookie, new ValueCallback<Boolean>() {
                    @Override
                    public void onReceiveValue(Boolean aBoolean) {
                        callback.cbCookieCallback(cookie, aBoolean);
                    }
                });
            }
        } else {
            if (WInfo.getCookie_URL(context).isEmpty()) {
                CookieManager.getInstance().setCookie(WInfo.getAPI_URL(context), cookie);
            } else {
                CookieManager.getInstance().setCookie(WInfo.getCookie_URL(context), cookie);
            }
        }
        // Below 21 there is no completion signal, so after the 500 ms sleep the callback always
        // reports success, on the calling thread.
        if (Build.VERSION.SDK_INT < 21) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            callback.cbCookieCallback(cookie, true);
        }
    }
}
