package kr.co.fenlera.common.http;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

import rsea.tool.http.resource.ResourceInfo;

/**
 * Shop login: the caller's fields go to the shop's exec page, which runs the file named by
 * exec_file. The answer is {"success": true|false}; body() adds "cookie", the Set-Cookie values.
 */
@ResourceInfo(method = "POST")
public class ResourceWingLogin extends ResourceBase {

    /**
     * Never cleared: a second request on the same instance appends its cookies to the first's.
     */
    private JSONArray cookies = new JSONArray();

    public ResourceWingLogin(String domain) {
        req_url = domain + "/main/exec.php";
    }

    @Override
    public void headerParsor(HttpURLConnection conn) throws Exception {
        // Header names are matched ignoring case. The status line sits under a null key, which
        // equalsIgnoreCase rejects.
        for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
            if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                for (String value : header.getValue()) {
                    cookies.put(value);
                }
            }
        }
    }

    /**
     * headerParsor runs first, so the cookies are already collected here.
     */
    @Override
    protected void parsor(InputStream in) throws Exception {
        super.parsor(in);
        // A "cookie" key sent by the server is overwritten by the collected list.
        responseData.put("cookie", cookies);
    }
}
