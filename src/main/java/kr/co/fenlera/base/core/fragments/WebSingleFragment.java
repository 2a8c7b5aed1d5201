/*
 * Fragment holding a single web view that loads a given URL, optionally with extra request
 * headers. Each web view callback is forwarded to the host activity when that activity implements
 * the same intercept interface. Otherwise page events are dropped and no URL is intercepted.
 */
package kr.co.fenlera.base.core.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.Map;

import kr.co.goddak.magicapp.R;
import kr.co.fenlera.base.component.WWebClient;

/**
 * WebSingleFragment : 웹뷰 하나를 단독 포함한 프래그먼트. 웹뷰 이벤트는 액티비티로 전달한다.
 */
public class WebSingleFragment extends WebFragment implements WWebClient.OnWebViewClientIntercept {

    public WebSingleFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's XML layout params are not resolved against a
        // container here.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_web_single, null);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Passes this fragment as the intercept, so page events come back through the forwarding
     * methods below.
     */
    public void initView(String url){
        getWebView().initView(this, url);
    }

    public void initView(String url, Map<String, String> headers){
        // Same as the single-argument form, but the headers are handed to the web view with the
        // URL.
        getWebView().initView(this, url, headers);
    }

    @Override
    public void onPageStarted(String url) {
        if (getActivity() instanceof WWebClient.OnWebViewClientIntercept){
            ((WWebClient.OnWebViewClientIntercept) getActivity()).onPageStarted(url);
        }
    }

    @Override
    public void onPageFinished(String url) {
        if (getActivity() instanceof WWebClient.OnWebViewClientIntercept){
            ((WWebClient.OnWebViewClientIntercept) getActivity()).onPageFinished(url);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(String url) {
        if (getActivity() instanceof WWebClient.OnWebViewClientIntercept){
            // The activity's answer decides whether loading the URL is intercepted.
            return ((WWebClient.OnWebViewClientIntercept) getActivity()).shouldOverrideUrlLoading(url);
        }
        // With no listening activity, URLs are never intercepted.
        return false;
    }

    @Override
    public void visiableWebView(WebView webView) {
        if (getActivity() instanceof WWebClient.OnWebViewClientIntercept){
            ((WWebClient.OnWebViewClientIntercept) getActivity()).visiableWebView(webView);
        }
    }
}
