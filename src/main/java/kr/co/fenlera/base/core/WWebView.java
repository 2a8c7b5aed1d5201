/*
 * Web view that installs the app's JavaScript bridge, Chrome client and page client, sets a device
 * cookie, and only then loads the first page. Every initView overload leads to the four-argument
 * form, which must run before navigation, back/home helpers or result forwarding, since they use
 * the clients and bridge it creates. The setter overrides keep typed references to the clients and
 * tell page listeners when a new page client is installed. Scroll changes go out to registered
 * listeners as vertical deltas.
 */
package kr.co.fenlera.base.core;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kr.co.fenlera.base.component.BridgeEvent;
import kr.co.fenlera.base.component.WChromeClient;
import kr.co.fenlera.base.component.WWebClient;
import kr.co.fenlera.base.core.tools.CookieTools;
import kr.co.fenlera.base.core.tools.OnCookieCallback;
import kr.co.fenlera.base.core.tools.WInfo;

public class WWebView extends WebView {

    private List<WWebViewScrollListener> scrollListeners = new ArrayList<>();
    private List<WWebViewPageListener> pageListeners = new ArrayList<>();
    private WChromeClient chromeClient;
    private WWebClient wWebClient;
    private BridgeEvent bridgeEvent;
    private String homeUrl;
    private Fragment fragment;

    public WWebView(Context context) {
        super(context);
    }

    public WWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initView(Fragment fragment){initView(fragment,null,null,null);}
    /**
     * With one URL given, it serves as both the home page and the first page to load.
     */
    public void initView(Fragment fragment, String loadUrl, Map<String,String> header){initView(fragment,loadUrl,loadUrl,header);}
    public void initView(Fragment fragment, String loadUrl){initView(fragment,loadUrl,loadUrl,null);}
    public void initView(Fragment fragment, String homeUrl, String loadUrl){initView(fragment,homeUrl,loadUrl,null);}
    public void initView(Fragment fragment, String homeUrl, String loadUrl, final Map<String,String> header ){
        WebViewSetting.load(fragment.getContext(), this);
        this.fragment = fragment;
        this.homeUrl = homeUrl;
        bridgeEvent = new BridgeEvent(fragment, this);
        // Web pages reach the bridge through the JavaScript name "wisa".
        addJavascriptInterface(bridgeEvent, "wisa");
        setWebChromeClient(new WChromeClient(fragment));
        setWebViewClient(new WWebClient(this, fragment));
        // The first page loads only after the cookie callback runs, so the cookie is in place
        // before the request; when loadUrl is null nothing is loaded.
        CookieTools.create_cookie(fragment.getContext(), "wisamall_access_device=APP", new OnCookieCallback() {
            @Override
            public void cbCookieCallback(String value, boolean success) {
                Log.v("debbbbbug : ", loadUrl+" , "+value);
                if(loadUrl != null) {
                    // Only the exact API base URL gets the app query string added; any other URL
                    // loads as given, with the extra headers when they are supplied.
                    if (loadUrl.equals(WInfo.getAPI_URL(getContext())))
                        if (header == null)
                            WWebView.this.loadUrl(loadUrl+"?"+WInfo.getUrlParam(getContext()));
                        else
                            WWebView.this.loadUrl(loadUrl+"?"+WInfo.getUrlParam(getContext()), header);
                    else
                        if (header == null)
                            WWebView.this.loadUrl(loadUrl);
                        else
                            WWebView.this.loadUrl(loadUrl, header);
                }
            }
        });
        // Must follow setWebViewClient, which is what assigns wWebClient.
        if(fragment instanceof WWebClient.OnWebViewClientIntercept){
            wWebClient.setIntercept((WWebClient.OnWebViewClientIntercept) fragment);
        }
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        super.setWebChromeClient(client);
        // Only a WChromeClient can be set here; any other client fails the cast.
        chromeClient = (WChromeClient) client;
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        super.setWebViewClient(client);
        // Page listeners hear about each new client only if they were added before it was set, as
        // initView sets it once.
        wWebClient = (WWebClient) client;
        for (WWebViewPageListener listener : pageListeners) {
            listener.onPageStart(wWebClient);
        }
    }

    public interface WWebViewScrollListener {
        void onScrollDy(int dy);
    }
    public interface WWebViewPageListener{
        void onPageStart(WWebClient client);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Positive when content scrolls down: t=300 with oldt=250 gives dy=50.
        int dy = t - oldt;
        for (WWebViewScrollListener listener : scrollListeners) {
            listener.onScrollDy(dy);
        }
    }

    public void addWScrollListener(WWebViewScrollListener listener){
        this.scrollListeners.add(listener);
    }
    public void addWPageListener(WWebViewPageListener listener){this.pageListeners.add(listener);}

    public void appendCssMap(String k, String v){
        // Works only after initView has installed the page client.
        wWebClient.appendCssMap(k, v);
    }

    public WChromeClient getChromeClient(){
        return chromeClient;
    }
    public WWebClient getWebClient(){ return wWebClient; }

    public void back(){
        if(canGoBack()){
            goBack();
        }else{
            if(fragment != null){
                ((WBaseActivity)fragment.getActivity()).toast("이동할 페이지가 없습니다.");
            }
        }
    }

    public void next(){
        if(canGoForward()){
            goForward();
        }else{
            if(fragment != null){
                ((WBaseActivity)fragment.getActivity()).toast("이동할 페이지가 없습니다.");
            }
        }
    }

    public void home(){
        if(homeUrl != null){
            loadUrl(homeUrl);
            // Asks the page client to clear its history after loading home, so back does not
            // return to the pages before home.
            wWebClient.clearHistory();
        }
    }

    public void move_url(String url){
        // The exact API base URL gets the app query string; absolute http(s) and javascript URLs
        // load unchanged; anything else is treated as a path under the API base, so "cart" becomes
        // the API URL followed by "/cart".
        if(url.equals(WInfo.getAPI_URL(getContext())))
            loadUrl(url+"?"+WInfo.getUrlParam(getContext()));
        else if(url.startsWith("http://") || url.startsWith("https://"))
            loadUrl(url);
        else if(url.startsWith("javascript")){
            loadUrl(url);
        } else {
            loadUrl(WInfo.getAPI_URL(getContext()) + "/" + url);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to the bridge first, then the Chrome client; both exist only after initView.
        bridgeEvent.onActivityResult(requestCode, resultCode, data);
        chromeClient.onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        bridgeEvent.onRequestPermissionsResult(requestCode, permissions, grantResults);
        chromeClient.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onResume(){
        super.onResume();

    }
    public void onPause(){
        super.onPause();

    }
}
