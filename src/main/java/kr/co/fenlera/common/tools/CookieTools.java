/*
 * Moves session cookies into the WebView CookieManager. Each target URL is the Cookie URL from
 * WInfo when it is set, else the API URL. Before API 21 it works through CookieSyncManager and
 * sleeps 500 ms so the asynchronous sync can finish, which blocks the calling thread. From API 21
 * the removal and set calls are asynchronous, and work continues in ValueCallbacks. Callers
 * therefore cannot assume cookies are in place when the methods return.
 */
package kr.co.fenlera.common.tools;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;

import org.json.JSONArray;

public class CookieTools {
    /**
     * Clears session cookies and then sets each entry of cookies as one cookie string; optString
     * turns a non-string entry into text.
     */
    public static void saveSession(Context context, JSONArray cookies) {
        // Before API 21 this part only clears and starts sync; the cookies are set in the second
        // block below.
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.createInstance(context);
            CookieManager.getInstance().setAcceptCookie(true);
            CookieManager.getInstance().removeSessionCookie();
            CookieSyncManager.getInstance().startSync();
            try {
                Thread.sleep(500);//CookieSyncManager 비동기 때문에 sync 할때까지 대기
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            // The new cookies are set once removal is done, also when it reports false because no
            // session cookie was there to remove.
            CookieManager.getInstance().removeSessionCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean aBoolean) {
                    // Runs after the method has returned; an empty array clears session cookies
                    // and sets nothing, but a flush still follows.
                    if (WInfo.getCookie_URL(context).isEmpty()) {
                        for (int i = 0; i < cookies.length(); i++) {
                            CookieManager.getInstance().setCookie(WInfo.getAPI_URL(context), cookies.optString(i));
                        }
                    } else {
                        for (int i = 0; i < cookies.length(); i++) {
                            CookieManager.getInstance().setCookie(WInfo.getCookie_URL(context), cookies.optString(i));
                        }
                    }
                    CookieManager.getInstance().flush();
                }
            });
        }

        // Skips setting when the array is empty, then waits again so the new cookies can sync.
        if (Build.VERSION.SDK_INT < 21) {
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
                Thread.sleep(500);//CookieSyncManager 비동기 때문에 sync 할때까지 대기
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the cookie header stored for the API URL, or null when none is stored.
     */
    public static String getSessionCookie(Context context) {
        return CookieManager.getInstance().getCookie(WInfo.getAPI_URL(context));
    }

    /**
     * Sets one cookie and calls back once. From API 21 the callback gets the success flag from the
     * asynchronous set; before that it waits 500 ms and then reports true.
     */
    public static void create_cookie(Context context, final String cookie, final OnCookieCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (WInfo.getCookie_URL(context).isEmpty()) {
                CookieManager.getInstance().setCookie(WInfo.getAPI_URL(context), cookie, new ValueCallback<Boolean>() {
                    @Override
                    public void onReceiveValue(Boolean isSuccess) {
                        callback.cbCookieCallback(cookie, isSuccess);
                    }
                });
            } else {
                CookieManager.getInstance().setCookie(WInfo.getCookie_URL(context), cookie, new ValueCallback<Boolean>() {
                    @Override
                    public void onReceiveValue(Boolean isSuccess) {
                        callback.cbCookieCallback(cookie, isSuccess);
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

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            callback.cbCookieCallback(cookie, true);
        }
    }
}
