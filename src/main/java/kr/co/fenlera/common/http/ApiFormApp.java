package kr.co.fenlera.common.http;

import android.content.Context;

import rsea.tool.http.resource.ResourceInfo;

/**
 * The app server's form API; the request kind goes in the "mode" field the caller adds.
 */
@ResourceInfo(method = "POST")
public class ApiFormApp extends ResourceBase {

    public ApiFormApp(Context context) {
        // The context goes unused; the constructor's signature is what ResourceBase.instance looks
        // up.
        req_url = "https://m.appservice.example/api/app_api.php";
    }
}
