package kr.co.fenlera.base.core.fragments;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import kr.co.goddak.magicapp.R;
import kr.co.fenlera.base.core.WWebView;

/**
 * Fragment holding one WWebView; activity and permission results go on to the web view's bridge
 * and chrome client.
 */
public class WebFragment extends Fragment {

    protected WWebView webView;
    /**
     * True while a window.open sub window of this fragment is shown.
     */
    private boolean openNewWindow = false;

    /**
     * The web view set by the subclass, else the layout's wisa_webview; null before the view
     * exists.
     */
    public WWebView getWebView() {
        // The lookup is kept in webView, so a web view set by a subclass is never replaced by the
        // layout's.
        if (webView == null && getView() != null) {
            webView = getView().findViewById(R.id.wisa_webview);
        }
        return webView;
    }

    public boolean isOpenNewWindow() {
        return openNewWindow;
    }

    public void setOpenNewWindow(boolean openNewWindow) {
        this.openNewWindow = openNewWindow;
    }

    /**
     * Handed on only once initView has set the web view's clients.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results that arrive while the web view has no chrome client are dropped, not queued.
        if (getWebView() != null && getWebView().getChromeClient() != null) {
            getWebView().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Same rule as onActivityResult: permission answers that arrive without a chrome client
        // are dropped.
        if (getWebView() != null && getWebView().getChromeClient() != null) {
            getWebView().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
