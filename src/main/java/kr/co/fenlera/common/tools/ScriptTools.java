/*
 * Builds "javascript:" call strings and runs script in a WebView. script quotes its arguments and
 * URL-encodes them into a single call. eval runs a snippet only when the page has jQuery loaded,
 * choosing evaluateJavascript or loadUrl by platform level.
 */
package kr.co.fenlera.common.tools;

import android.os.Build;
import android.util.AndroidRuntimeException;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ScriptTools {


    /**
     * 자바스크립트 실행 문자열
     *
     * @param func 함수명
     * @param args 매개변수
     * @return 자바스크립트 실행 문자열
     */
    public final static String script(String func, String... args) {

        // Each argument is wrapped in single quotes and followed by a comma; for ("a b", "c") this
        // gives 'a b','c' once the last comma is trimmed, which encodes to %27a%20b%27%2C%27c%27.
        StringBuffer val = new StringBuffer();
        for (int i = 0; i < args.length; i++) {
            val.append("'");
            val.append(args[i]);
            val.append("'");
            val.append(",");
        }


        // With no arguments nothing was appended, so nothing is trimmed and the result is func().
        if (val.length() != 0)
            val.deleteCharAt(val.length() - 1);


        try {

            // A space is sent as %20, since the engine does not read '+' as one.
            return "javascript:" + func + "(" + URLEncoder.encode(val.toString(), "utf-8").replace("+", "%20") + ")";

        } catch (UnsupportedEncodingException e) {

            e.printStackTrace();
            throw new AndroidRuntimeException();

        }


    }

    public static void eval(WebView web, String script, ValueCallback<String> callback) {

        if (Build.VERSION.SDK_INT >= 19) {


            // The guard turns the snippet into a no-op on pages without jQuery; the callback
            // receives the evaluation result.
            web.evaluateJavascript("if(window.jQuery != undefined){" + script + "}", callback);

        } else {

            String jQuery = "if(window.jQuery != undefined){";
            web.loadUrl("javascript:" + jQuery + script + "}");
            // loadUrl gives back no result, so the callback is called at once with an empty
            // string.
            if(callback != null) callback.onReceiveValue("");
        }


    }

    public static void eval(WebView web, String script) {
        eval(web,script,null);
    }



}
