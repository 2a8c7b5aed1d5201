/*
 * Checks that a connectivity change makes the network receiver upload the cache log file to the
 * server. connectivity sets the active network through the connectivity manager shadow and sends
 * the connectivity broadcast. A connected network with a non-blank log sends one set_file_log
 * request with the file name, content, account ID and package name. Going offline, or a log
 * holding only whitespace, sends nothing.
 */
package kr.co.fenlera.common.tools;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

import kr.co.fenlera.AppTestBase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class NetworkChangeReceiverTest extends AppTestBase {

    /** Sets the active network and sends the connectivity broadcast the manifest receiver listens to. */
    private void connectivity(NetworkInfo.State state) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The detailed state is looked up by the name of the plain state; CONNECTED and
        // DISCONNECTED exist in both enums.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name()),
                ConnectivityManager.TYPE_WIFI, 0, true, state));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void onlineChangeUploadsCacheLog() throws Exception {
        WInfo.setAccountID(app, "shop0001");
        CacheFile cache = new CacheFile(app);
        // The old file is deleted so the log holds only the writes below.
        new File(cache.getFilePath()).delete();
        cache.Write("E/first");
        cache.Write("E/second");

        connectivity(NetworkInfo.State.CONNECTED);
        waitFor(() -> sent("set_file_log") == 1);
        JSONObject log = server.state().getJSONArray("file_logs").getJSONObject(0);
        assertEquals("cache.txt", log.getString("file_name"));
        // Written entries come back joined by "\n\r ", and trim drops any whitespace around them.
        assertEquals("E/first\n\r E/second", log.getString("content").trim());
        assertEquals("shop0001", log.getString("account_id"));
        assertEquals("kr.co.goddak.magicapp", log.getString("pack_name"));
    }

    @Test
    public void offlineOrEmptyLogSendsNothing() throws Exception {
        CacheFile cache = new CacheFile(app);
        new File(cache.getFilePath()).delete();
        cache.Write("E/kept");
        // While disconnected, the entry already written stays unsent.
        connectivity(NetworkInfo.State.DISCONNECTED);
        settle(300);

        new File(cache.getFilePath()).delete();
        // A log holding only whitespace counts as empty.
        cache.Write(" ");
        connectivity(NetworkInfo.State.CONNECTED);
        settle(300);
        // Every request other than set_statistic is counted, and that count must be zero.
        assertEquals(0, server.state().getJSONArray("requests").length() - sent("set_statistic"));
    }
}
