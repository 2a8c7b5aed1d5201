/*
 * Describes a POST request that registers this device for push. It sends the account id and the
 * push token read from WInfo when the object is built. Its response parser, header parser and
 * setParameter do nothing, and ignoreError is set, so body() returns responseData as the base
 * class leaves it.
 */
package kr.co.fenlera.common.http;

import android.content.Context;

import java.io.InputStream;
import java.net.HttpURLConnection;

import kr.co.fenlera.common.tools.WInfo;

import org.json.JSONObject;

import rsea.tool.http.resource.HttpBaseResource;
import rsea.tool.http.resource.ResourceInfo;

@ResourceInfo(method = "POST")
public class ResourcePUSH extends rsea.tool.http.resource.HttpBaseResource {

    private static final String TAG = "ResourceBase";
    private Context context;

    public ResourcePUSH(Context context) {
        // Both parameters are captured here, so a token that changes after construction needs a
        // new object.
        this.context = context;
        req_url = "https://m.appservice.example/api/push-one.php";
        this.ignoreError = true;
        ap("account_id", WInfo.getAccountID(context));
        ap("aos_token", WInfo.getGCM_KEY(context));
    }

    @Override
    public void setParameter(String... params) {

    }

    @Override
    public JSONObject body() {
        return responseData;
    }

    @Override
    protected String charSet() {
        return "utf-8";
    }

    @Override
    public void headerParsor(HttpURLConnection conn) throws Exception {

    }

    @Override
    protected void parsor(InputStream in) throws Exception {

    }
}
