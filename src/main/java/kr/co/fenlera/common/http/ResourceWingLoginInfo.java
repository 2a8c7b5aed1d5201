/*
 * Fetches a shop's member login page and reports which social logins it offers. The request is
 * sent to domain plus /member/login.php, carrying the given cookie if there is one. parsor reads
 * the HTML once, then runs four independent checks over the same Document. It puts a Naver and a
 * Facebook OAuth URL, a Kakao script path and a guest-order flag into responseData.
 */
package kr.co.fenlera.common.http;

import android.util.Log;

import com.google.common.io.CharStreams;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

import rsea.tool.http.resource.ResourceInfo;

@ResourceInfo(method = "GET")
public class ResourceWingLoginInfo extends ResourceBase {

    private Map<String, String> session;

    public ResourceWingLoginInfo(String domain, String cookie) {
        responseData = new JSONObject();
        // domain must include the scheme and have no trailing slash for the path to join
        // correctly.
        req_url = domain + "/member/login.php";

        if (cookie != null)
            reqHeaders.put("Cookie", cookie);
    }

    @Override
    protected void parsor(InputStream in) throws Exception {
        String html = CharStreams.toString(new InputStreamReader(in, Charset.forName("UTF-8")));
        Document doc = Jsoup.parse(html);

        // A null from a helper removes that key under org.json put rules, so a provider that was
        // not found leaves its key absent, not null.
        responseData.put("naver", naver(doc));
        responseData.put("facebook", facebook(doc));
        responseData.put("kakao", kakao(doc));
        responseData.put("no_member", no_memeber(doc));
    }

    private String naver(Document doc) {
        // Concatenates the text of all script tags, so a URL in any of them is found.
        String content = doc.getElementsByTag("script").html();
        // Group 1 takes everything after "authorize?" up to the last double quote on that same
        // line, since the match is greedy and "." stops at line breaks.
        Pattern p = Pattern.compile("https:\\/\\/nid\\.naver\\.com\\/oauth2\\.0\\/authorize\\?(.*)\\\"");
        Matcher m = p.matcher(content);

        if (m.find())
            return "https://nid.naver.com/oauth2.0/authorize?" + m.toMatchResult().group(1);
        else
            return null;
    }

    private String facebook(Document doc) {
        String content = doc.getElementsByTag("script").html();
        // Same approach as naver, but the URL ends at a single quote.
        Pattern p = Pattern.compile("https:\\/\\/www\\.facebook\\.com\\/dialog\\/oauth\\?(.*)\\'");
        Matcher m = p.matcher(content);

        if (m.find())
            return "https://www.facebook.com/dialog/oauth?" + m.toMatchResult().group(1);
        else
            return null;
    }

    private String kakao(Document doc) {
        String content = doc.getElementsByTag("script").html();
        // Only the presence of this exact init call matters; the result is a fixed relative path
        // that runs loginWithKakao().
        Pattern p = Pattern.compile("Kakao.init\\(\\'YOUR_KAKAO_APP_KEY\\'\\);");
        Matcher m = p.matcher(content);

        Log.d("ResourceWingLoginInfo", "kakao: " + doc.getElementsByTag("script").html());

        if (m.find())
            return "member/login.php?script=loginWithKakao()";
        else
            return null;
    }

    private boolean no_memeber(Document doc) {
        // True when the page has an input named exec with value orderDetail, used to mark that
        // ordering without membership is offered.
        Elements e = doc.select("input[name='exec'][value='orderDetail']");
        return e.size() != 0 ? true : false;
    }

    @Override
    protected String charSet() {
        return "utf-8";
    }
}
