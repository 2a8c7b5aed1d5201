/*
 * Feeds Firebase data messages and new tokens straight into the messaging service and checks the
 * badge, the broadcast, the notification's style and tap intent, and token storage on the fake
 * server. start must run first: it saves the account ID, creates the service and keeps the
 * notification manager and its shadow. push builds one message from alternating keys and values,
 * clears earlier notifications, delivers the message and waits until a notification appears, then
 * returns it.
 */
package kr.co.fenlera.base.core.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

import kr.co.fenlera.AppTestBase;
import kr.co.fenlera.base.core.WMainActivity;
import kr.co.fenlera.base.core.tools.WInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WFirebaseMessageServiceTest extends AppTestBase {

    private WFirebaseMessageService service;
    private NotificationManager manager;
    private ShadowNotificationManager notifications;

    private void start() {
        WInfo.setAccountID(app, "shop0001");
        service = Robolectric.setupService(WFirebaseMessageService.class);
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications = shadowOf(manager);
    }

    /** Delivers a data message of key/value pairs and waits for its notification. */
    private Notification push(String... pairs) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("shop0001@fcm.googleapis.com");
        // Reads arguments two at a time as key then value; an odd count would throw on pairs[i +
        // 1].
        for (int i = 0; i < pairs.length; i += 2) message.addData(pairs[i], pairs[i + 1]);
        // Clearing first means the wait below and get(0) see only the notification this message
        // raises.
        manager.cancelAll();
        service.onMessageReceived(message.build());
        waitFor(() -> notifications.size() > 0);
        return notifications.getAllNotifications().get(0);
    }

    @Test
    public void dataMessageRaisesBadgeNotifiesAndBroadcasts() {
        start();
        Notification n = push("title", "여름 세일", "subtitle", "전 상품 10%", "img_url", "https://assets.example/img/push/p1.png",
                "type", "notice", "push_seq", "12", "link", "event.php");

        // Each data message raises the saved badge by one; the second test reaches 2 after two
        // messages.
        assertEquals(1, (int) WInfo.getAppBadge(app));
        assertEquals("kr.co.fenlera.magic.PUSH", shadowOf(app).getBroadcastIntents().get(0).getAction());
        // The channel ID is the account ID saved in start.
        assertEquals("shop0001", n.getChannelId());
        assertEquals("여름 세일", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("전 상품 10%", n.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
        Bitmap picture = n.extras.getParcelable(Notification.EXTRA_PICTURE);
        assertEquals(48, picture.getWidth());

        // A tap opens the main activity with type and push_seq copied, link passed as "page", and
        // the whole payload as the "notification" bundle.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(WMainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("notice", tap.getStringExtra("type"));
        assertEquals("12", tap.getStringExtra("push_seq"));
        assertEquals("event.php", tap.getStringExtra("page"));
        assertEquals("여름 세일", tap.getBundleExtra("notification").getString("title"));
    }

    @Test
    public void notificationStyleFollowsPayload() {
        start();
        Notification text = push("title", "공지", "subtitle", "요약", "msg", "긴 본문");
        // A msg field selects big-text style: msg becomes the expanded text and subtitle the
        // collapsed text.
        assertEquals("긴 본문", text.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals("요약", text.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        Notification plain = push("title", "공지2", "subtitle", "요약2");
        assertEquals("공지2", plain.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("요약2", plain.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Without msg or img_url, no style template is set.
        assertNull(plain.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals(2, (int) WInfo.getAppBadge(app));

        // 데이터 없는 메시지는 아무 것도 하지 않는다
        service.onMessageReceived(new RemoteMessage.Builder("shop0001@fcm.googleapis.com").build());
        // After 200 ms only the earlier plain notification remains, and the badge is unchanged: a
        // message without data does nothing.
        settle(200);
        assertEquals(1, notifications.size());
        assertEquals(2, (int) WInfo.getAppBadge(app));
    }

    @Test
    public void newTokenIsStoredSentAndAcknowledged() throws Exception {
        start();
        // The token is stored at once; the acknowledged flag turns true only after the server
        // accepts it.
        service.onNewToken("token-a");
        assertEquals("token-a", WInfo.getGCM_KEY(app));
        waitFor(() -> WInfo.getPushKeyRespOK(app));
        assertEquals("token-a", server.state().getJSONArray("tokens").getString(0));

        // 새 토큰이 서버에 닿지 못하면 확인 표시가 없어 다음 시작에서 다시 보낸다
        server.data().getJSONArray("shops").getJSONObject(0).put("pack_name", "other.app");
        service.onNewToken("token-b");
        // The flag is cleared as soon as a new token arrives, before any reply.
        assertFalse(WInfo.getPushKeyRespOK(app));
        waitFor(() -> sent("add_token") == 2);
        // Waits a little longer so that a late acknowledgement would show; the token stays stored
        // either way.
        settle(200);
        assertFalse(WInfo.getPushKeyRespOK(app));
        assertEquals("token-b", WInfo.getGCM_KEY(app));
    }
}
