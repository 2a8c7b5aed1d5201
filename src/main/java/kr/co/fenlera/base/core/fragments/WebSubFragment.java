/*
 * Fragment showing a web view under a small navigation bar with a title, host line and finish
 * button. It reuses a web view supplied through setWebView before the view is created, or builds a
 * new WWebView, and makes it fill the wrap layout. While a page loads, the title reads a loading
 * text and the host line is hidden. When loading finishes, the title shows the page title, or the
 * host when that title is missing or a URL, and the host line reappears. The opener fragment is
 * only stored and handed back.
 */
package kr.co.fenlera.base.core.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import kr.co.goddak.magicapp.R;
import kr.co.fenlera.base.component.WWebClient;
import kr.co.fenlera.base.core.WWebView;

public class WebSubFragment extends WebFragment implements WWebClient.OnWebViewClientIntercept {

    /**
     * Set by setOpener and only read back through opener().
     */
    private WebFragment opener;
    private TextView titleView;
    private TextView urlView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_web_sub, null);

        // 기존에 생성된 웹뷰 있으면 활용.
        if (webView == null){
            // No web view was supplied, so a new one is made. A supplied one instead gets its id
            // reset to wisa_webview.
            webView = new WWebView(getContext());
        }else {
            //및 초기화
            webView.setId(R.id.wisa_webview);
        }
        FrameLayout webViewWrap = v.findViewById(R.id.wisa_webview_wrap);
        // The web view fills the wrap in both directions.
        webViewWrap.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        return v;
    }

    /**
     * Must be called before onCreateView for the given web view to be reused rather than replaced.
     */
    public void setWebView(WWebView webView){
        this.webView = webView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleView = view.findViewById(R.id.wisa_subnavi_title);
        urlView = view.findViewById(R.id.wisa_subnavi_url);
        view.findViewById(R.id.wisa_subnavi_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 내부 상태 초기화
                getWebView().clearHistory();

                getActivity().onBackPressed();
            }
        });

        titleView.setText("읽어들이는중");
        urlView.setVisibility(View.GONE);

        // Registers this fragment as the intercept, whose page callbacks drive the title bar.
        getWebView().initView(this);
    }


    public WebFragment opener(){
        return opener;
    }

    public void setOpener(WebFragment opener){
        this.opener = opener;
    }


    @Override
    public void onPageStarted(String url) {
        titleView.setText("읽어들이는중");
        urlView.setVisibility(View.GONE);
    }

    @Override
    public void onPageFinished(String url) {
        // A title that is only a URL, or none (e.g. after a load error), is swapped for the host,
        // which reads better in the title bar.
        if (getWebView().getTitle() == null || getWebView().getTitle().startsWith("http://") || getWebView().getTitle().startsWith("https://")){
            titleView.setText(Uri.parse(url).getHost());
        }else{
            titleView.setText(getWebView().getTitle());
        }

        // The host line is shown even when the title already holds the host.
        urlView.setText(Uri.parse(url).getHost());
        urlView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean shouldOverrideUrlLoading(String url) {
        // Returns false for every URL, so nothing is intercepted here.
        return false;
    }

    @Override
    public void visiableWebView(WebView webView) {

    }
}
