/*
 * Uploads a locally cached log file to the server when a broadcast reaches this receiver while an
 * active network is connected. onReceive first checks connectivity with isOnline, then reads the
 * file through CacheFile. Unless that text is blank, it sends a multipart "set_file_log" request
 * built from the account id stored by WInfo and the "app.id" property. A failure reading the file
 * is only logged, so onReceive returns normally.
 */
package kr.co.fenlera.common.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.IOException;

import kr.co.fenlera.common.AppProperties;
import kr.co.fenlera.common.http.ApiFormApp;
import kr.co.fenlera.common.http.ResourceBase;

import rsea.tool.http.RSHttp;

public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (isOnline(context)) {
            try {
                CacheFile cacheFile = new CacheFile(context);
                String content = cacheFile.Read();
                // A file holding only whitespace is skipped, so no request goes out for an empty
                // log.
                if(content.trim().isEmpty()){
                    return;
                }
                Log.d("CacheFile get boolean ", "" + isOnline(context));
                Log.d("CacheFile ", "content ,"+content);
                Log.d("CacheFile", cacheFile.getFilePath());

                // Error display and progress are turned off, and the "$log_file" entry is given
                // the cache file's path rather than the content read above.
                RSHttp.session(context, "set_file_log")
                        .showError(false)
                        .progress(false)
                        .req(ResourceBase.instance(ApiFormApp.class, context)
                                .useMultiPart()
                                .ap("mode", "set_file_log")
                                .ap("account_id",WInfo.getAccountID(context))
                                .ap("pack_name", AppProperties.getInstance().get("app.id"))
                                .ap("page_type", "api_from_app")
                                .ap("$log_file", cacheFile.getFilePath())

                        );

            } catch (IOException e) {
                Log.d("CacheFile", "CacheFile error" + e.toString());
                e.printStackTrace();
            }
        }
    }

    public boolean isOnline(Context con) {
        ConnectivityManager cm = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A null active network counts as offline, as does one that exists but is not connected.
        return netInfo != null && netInfo.isConnected();
    }
}
