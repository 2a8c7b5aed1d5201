package kr.co.fenlera.base.component;

import android.graphics.Bitmap;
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
    private OnWebViewClientIntercept intercept;
    private List<WWebViewClientListener> wlisteners = new ArrayList<>();
    private Map<String, String> cssMap = new HashMap<>();
    private boolean clearHistory = false;
    private boolean visible = false;

    public WWebClient(WWebView webView, Fragment fragment) {
        this.webView = webView;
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

        // Iterating over a copy lets a listener add another listener while it is being called; the
        // added one is first called on the next page.
        for (WWebViewClientListener listener : new ArrayList<>(wlisteners)) {
            listener.onPageStarted(url);
        }
        // Listeners hear of the page before the screen's intercept does.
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

        // The flag is reset first, so the history is dropped once, on the first page that finishes
        // after clearHistory().
        if (clearHistory) {
            clearHistory = false;
            webView.clearHistory();
        }

        if (!cssMap.isEmpty()) {
            // All entries go into the script as one JSONObject literal, so JSONObject escapes the
            // keys and CSS text. Each matching key appends its own style element, so a page
            // matching two keys gets both.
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
        // visible is never reset. visiableWebView therefore reaches the screen once for the life
        // of this client, from whichever of onPageCommitVisible and onPageFinished comes first.
        if (visible) return;
        visible = true;

        if (intercept != null) intercept.visiableWebView(view);
    }

    /**
     * The screen decides; what it leaves loads in the web view.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // With no intercept set, every URL loads in the web view.
        return intercept != null && intercept.shouldOverrideUrlLoading(url);
    }
}
