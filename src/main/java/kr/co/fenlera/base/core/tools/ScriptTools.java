package kr.co.fenlera.base.core.tools;

import android.os.Build;
import android.util.AndroidRuntimeException;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ScriptTools {
    /**
     * Builds "javascript:fn('a','b')" with each parameter single-quoted. The whole argument list
     * is URL-encoded, so quotes and commas come out percent-escaped, for example
     * %27a%27%2C%27b%27. A space is sent as %20, since the engine does not read '+' as one.
     */
    public static final String script(String jsMethod, String... params) {
        StringBuffer pValues = new StringBuffer();
        for (int i = 0; i < params.length; i++) {
            pValues.append("\'");
            pValues.append(params[i]);
            pValues.append("\'");
            pValues.append(",");
        }
        if (pValues.length() != 0)
            pValues.deleteCharAt(pValues.length() - 1);
        try {
            return "javascript:" + jsMethod + "(" + URLEncoder.encode(pValues.toString(), "utf-8").replace("+", "%20") + ")";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            throw new AndroidRuntimeException();
        }
    }

    public static void eval(WebView webView, String script, ValueCallback<String> resultCallback) {
        if (Build.VERSION.SDK_INT >= 19) {
            // The script runs only when jQuery is present on the page.
            webView.evaluateJavascript("if(window.jQuery != undefined){" + script + "}", resultCallback);
        } else {
            webView.loadUrl("javascript:if(window.jQuery != undefined){" + script + "}");
            // Before API 19 no result can be read back, so the callback always gets an empty
            // string.
            if (resultCallback != null)
                resultCallback.onReceiveValue("");
        }
    }

    public static void eval(WebView webView, String script) {
        eval(webView, script, null);
    }
}
