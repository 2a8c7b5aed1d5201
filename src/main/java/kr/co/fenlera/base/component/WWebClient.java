package kr.co.fenlera.base.component;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.fenlera.base.core.WWebView;

import org.json.JSONObject;

/**
 * Passes page events to the screen (intercept) and the theme listeners, applies the CSS of
 * appendCssMap, reports the first visible page and clears history once the home page has loaded.
 */
public class WWebClient extends WebViewClient {

    private WWebView webView;
    private Fragment fragment;
    private OnWebViewClientIntercept intercept;
    private List<WWebViewClientListener> wlisteners = new ArrayList<>();
    private Map<String, String> cssMap = new HashMap<>();
    private boolean clearHistory = false;
    private boolean visible = false;

    public WWebClient(WWebView webView, Fragment fragment) {
        this.webView = webView;
        this.fragment = fragment;
    }

    public interface OnWebViewClientIntercept {
        void onPageStarted(String url);

        void onPageFinished(String url);

        boolean shouldOverrideUrlLoading(String url);

        void visiableWebView(WebView view);
    }

    public interface WWebViewClientListener {
        void onPageStarted(String url);
    }

    public void setIntercept(OnWebViewClientIntercept intercept) {
        this.intercept = intercept;
    }

    public void addWClientListener(WWebViewClientListener listener) {
        wlisteners.add(listener);
    }

    /**
     * The css goes into pages that link a file whose address contains key, or whose own address
     * contains it.
     */
    public void appendCssMap(String key, String css) {
        cssMap.put(key, css);
    }

    /**
     * The history goes when the next page (the home page) has finished loading.
     */
    public void clearHistory() {
        clearHistory = true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        for (WWebViewClientListener listener : new ArrayList<>(wlisteners)) {
            listener.onPageStarted(url);
        }
        if (intercept != null) intercept.onPageStarted(url);
    }

    @Override
    public void onPageCommitVisible(WebView view, String url) {
        super.onPageCommitVisible(view, url);

        visiable(view);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        if (clearHistory) {
            clearHistory = false;
            webView.clearHistory();
        }

        if (!cssMap.isEmpty()) {
            view.evaluateJavascript("(function(m){for(var k in m){"
                    + "if(location.href.indexOf(k)>-1||document.querySelector('link[href*=\"'+k+'\"]')){"
                    + "var s=document.createElement('style');s.innerHTML=m[k];document.head.appendChild(s);}}})("
                    + new JSONObject(cssMap) + ");", null);
        }

        // 페이지 보임 보고가 없던 엔진은 여기서 한다.
        visiable(view);

        if (intercept != null) intercept.onPageFinished(url);
    }

    private void visiable(WebView view) {
        if (visible) return;
        visible = true;

        if (intercept != null) intercept.visiableWebView(view);
    }

    /**
     * The screen decides first; other than web addresses (tel:, mailto:, intent:, market: ...) go
     * to the app that handles them.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (intercept != null && intercept.shouldOverrideUrlLoading(url)) return true;

        if (url.startsWith("http://") || url.startsWith("https://")
                || url.startsWith("javascript:") || url.startsWith("about:")) {
            return false;
        }

        try {
            Intent intent;
            if (url.startsWith("intent:")) {
                // 페이지가 앱 내부 화면을 지목하지 못하게 한다.
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            }
            fragment.startActivity(intent);
        } catch (Exception e) {
            // 처리할 앱이 없음.
            e.printStackTrace();
        }
        return true;
    }
}
