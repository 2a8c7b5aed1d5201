/*
 * Receives Firebase push messages and registers the device token with the app's server. A data
 * message raises the stored badge count, is copied into a Bundle for NotificationHelper, and
 * triggers an app-wide broadcast. A new token is stored and sent as an add_token request. The
 * request's success callback marks the token as acknowledged, while a failure leaves the flag as
 * it was.
 */
package kr.co.fenlera.base.core.gcm;

import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import kr.co.fenlera.base.core.nofi.NotificationHelper;
import kr.co.fenlera.base.core.tools.WInfo;
import kr.co.fenlera.common.AppProperties;
import kr.co.fenlera.common.http.ApiFormApp;
import kr.co.fenlera.common.http.ResourceBase;

import rsea.tool.http.RSHttp;
import rsea.tool.http.resource.HttpBaseResource;

public class WFirebaseMessageService extends FirebaseMessagingService implements RSHttp.RSHttpCallback {
    /**
     * Broadcast action sent after each data message has been handed to NotificationHelper;
     * receivers must filter on this exact string.
     */
    public static final String ACTION_PUSH_RECEIVE = "kr.co.fenlera.magic" + ".PUSH";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Messages with an empty data payload are skipped, so this code changes neither the badge
        // nor any notification for them.
        if (remoteMessage.getData().size() > 0) {
            int app_badge = WInfo.getAppBadge(this) + 1;
            WInfo.setAppBadge(this, app_badge);

            Bundle b = new Bundle();
            for (String key : remoteMessage.getData().keySet()) {
                b.putString(key, remoteMessage.getData().get(key));
            }
            NotificationHelper.doNotification(this, b);
            sendBroadcast(new Intent(ACTION_PUSH_RECEIVE));
        }
    }

    @Override
    public void onNewToken(String token) {
        sendRegistrationToServer(token);
    }

    private void sendRegistrationToServer(final String token) {
        // A changed token clears the acknowledged flag, so it stays false until the server
        // confirms the new token; an unchanged token keeps the earlier flag.
        if (!token.equals(WInfo.getGCM_KEY(this))) {
            WInfo.setPushKeyRespOK(this, false);
        }
        WInfo.setGCM_KEY(getApplicationContext(), token);

        HttpBaseResource[] resources = new HttpBaseResource[1];
        resources[0] = ResourceBase.instance(ApiFormApp.class, this)
                .ap("mode", "add_token")
                .ap("pack_name", AppProperties.getInstance().get("app.id"))
                .ap("token", token);
        RSHttp.session(this, "add_token")
                .callback(this)
                .progress(false)
                .showError(false)
                .req(resources);
    }

    @Override
    public void cbRSHttpSuccess(String tag, HttpBaseResource... resources) {
        if (tag.equals("add_token")) {
            WInfo.setPushKeyRespOK(this, true);
        }
    }

    @Override
    public void cbRSHttpFail(String tag, int errorCode, HttpBaseResource... resources) {

    }
}
