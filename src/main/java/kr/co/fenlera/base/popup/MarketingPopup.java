/*
 * A non-cancelable dialog that shows a web page and closes only when the page navigates to a link
 * whose authority is "marketing" with click=yes or click=no. It reports that choice to the
 * matching listener. The layout and WebView are looked up by resource name at runtime.
 * setOkListener and setCancelListener must be called before the page can send such a link.
 */
package kr.co.fenlera.base.popup;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MarketingPopup extends Dialog {
    private DialogInterface.OnClickListener okListener, cancelListener;
    private WebView webView;
    private  String url;
    public MarketingPopup(Context context, String url ) {
        super(context);
        this.url = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside taps are ignored, so the yes and no links are the only way to
        // close the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView( getContext().getResources().getIdentifier( "d_push_agree", "layout", getContext().getPackageName() ) );
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.webView = findViewById( getContext().getResources().getIdentifier( "wisa_marketing_webview", "id", getContext().getPackageName() ) );
        this.webView.setWebViewClient( new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri Url = Uri.parse( url );
                if( "marketing".equals( Url.getAuthority() ) ){
                    if( "yes".equals( Url.getQueryParameter("click") ) ){
                        okListener.onClick( MarketingPopup.this, 0);
                        MarketingPopup.this.dismiss();
                    }else if( "no".equals( Url.getQueryParameter("click") ) ){
                        cancelListener.onClick( MarketingPopup.this, 1);
                        MarketingPopup.this.dismiss();
                    }
                    return true;
                }else{
                    return false;
                }
            }
        });
        this.webView.loadUrl( this.url );
    }

    public void setOkListener(DialogInterface.OnClickListener okListener) {
        this.okListener = okListener;
    }

    public void setCancelListener(
            DialogInterface.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    @Override
    public void show() {
        super.show();
        getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }
}
