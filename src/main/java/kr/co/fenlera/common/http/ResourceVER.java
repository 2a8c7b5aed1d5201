/*
 * Looks up the store listing version of the running app by fetching the Play details page with id
 * set to this package name. parsor reads the HTML with Jsoup and scans elements with class htlgb
 * for the first text shaped like a version number. It always writes a "version" key into
 * responseData. The installed version from WInfo is used whenever the stream is null, nothing
 * matches or parsing throws.
 */
package kr.co.fenlera.common.http;

import android.content.Context;

import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.regex.Pattern;

import kr.co.fenlera.common.tools.WInfo;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

import rsea.tool.http.resource.HttpBaseResource;
import rsea.tool.http.resource.ResourceInfo;

@ResourceInfo(method = "GET")
public class ResourceVER extends rsea.tool.http.resource.HttpBaseResource {

    private static final String TAG = "ResourceBase";
    private Context context;

    public ResourceVER(Context context) {
        this.context = context;
        String packageName = context.getPackageName();
        req_url = "https://play.google.com/store/apps/details";
        this.ignoreError = true;
        ap("id", packageName);
    }

    @Override
    public void setParameter(String... parameters) {

    }

    @Override
    public JSONObject body() {
        return responseData;
    }

    @Override
    protected void parsor(InputStream in) throws Exception {
        responseData = new JSONObject();
        try {
            if (in != null) {
                Document doc = Jsoup.parse(CharStreams.toString(new InputStreamReader(in, Charsets.UTF_8)));
                Elements elements = doc.select(".htlgb");

                // Take the first element whose text looks like a version number, else fall back to the installed version
                String ver = WInfo.getVersion(context);
                // Accepts one to four dot-separated numeric parts, the last may be "*": "1.4.2"
                // matches, "Varies with device" does not.
                Pattern pattern = Pattern.compile("(^(?:(\\d+)\\.)?(?:(\\d+)\\.)?(?:(\\d+)\\.)?(\\*|\\d+)$)");
                // Example: texts ["3 MB", "1.4.2"]; i=0 fails and is not last; i=1 matches and
                // breaks, giving "1.4.2".
                for (int i = 0; i < elements.size(); i++) {
                    ver = elements.get(i).text();
                    if (Pattern.matches(pattern.pattern(), ver)) {
                        break;
                    }

                    // Only on the last element with no match does the installed version replace
                    // it; with no elements at all, ver keeps the installed version.
                    if (i == elements.size() - 1)
                        ver = WInfo.getVersion(context);
                }

                responseData.put("version", ver);
            } else
                responseData.put("version", WInfo.getVersion(context));
        } catch (NumberFormatException e) {
            responseData.put("version", WInfo.getVersion(context));
        } catch (Exception e) {
            responseData.put("version", WInfo.getVersion(context));
        }
    }

    @Override
    protected String charSet() {
        return "utf-8";
    }

    @Override
    public void headerParsor(HttpURLConnection conn) throws Exception {

    }
}
