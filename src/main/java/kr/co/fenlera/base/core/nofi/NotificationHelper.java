/*
 * Builds and posts a system notification from a push-message Bundle on a new background thread, so
 * the image download and its retries never block the caller. The Bundle's keys pick the
 * notification style and fill the Intent that opens WMainActivity on tap. An image URL gives a
 * big-picture notification, a non-empty msg gives a big-text one, and otherwise a plain one is
 * built. Image download failures are retried and finally reported to the server as an
 * exception-log request.
 */
package kr.co.fenlera.base.core.nofi;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import kr.co.fenlera.base.core.WMainActivity;
import kr.co.fenlera.base.core.tools.WInfo;
import kr.co.fenlera.common.AppProperties;
import kr.co.fenlera.common.http.ApiFormApp;
import kr.co.fenlera.common.http.ResourceBase;
import kr.co.fenlera.common.tools.AppUtils;

import rsea.tool.http.RSHttp;

public class NotificationHelper {

    private Thread notification_play;

    public static void doNotification(final Context context, final Bundle bundle) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                final int launcherIcon = context.getResources().getIdentifier("ic_launcher", "mipmap", context.getPackageName());
                final int notificationIcon = context.getResources().getIdentifier("ic_notification", "mipmap", context.getPackageName());
                // The truncated millisecond clock serves as both the notification id and the
                // PendingIntent request code, so each push gets its own notification and its own
                // PendingIntent with separate extras.
                final int intUniqueId = (int) System.currentTimeMillis();
                final String title = bundle.getString("title");
                final String subtitle = bundle.getString("subtitle");
                final String msg = bundle.getString("msg");
                final String img_url = bundle.getString("img_url");

                final String type = bundle.getString("type");
                final String pushSeq = bundle.getString("push_seq");

                // The account ID doubles as the channel ID, so the builder here and the channel
                // created below must use the same value.
                final String NOTIFICATION_CHANNEL_ID = WInfo.getAccountID(context);
                Uri defaultSoundUri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
                mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);

                mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), launcherIcon));
                // Lollipop and later use the separate ic_notification mipmap as the small icon;
                // earlier versions reuse the launcher icon.
                if (Build.VERSION.SDK_INT >= 21) {
                    mBuilder.setSmallIcon(notificationIcon);
                } else {
                    mBuilder.setSmallIcon(launcherIcon);
                }

                mBuilder.setContentTitle(title);
                mBuilder.setSound(defaultSoundUri);
                mBuilder.setAutoCancel(true);
                Intent notificationIntent = new Intent(context, WMainActivity.class);
                // NEW_TASK is needed because the context passed from the messaging service is not
                // an Activity; CLEAR_TOP brings an existing WMainActivity forward and closes
                // activities above it.
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                notificationIntent.putExtra("type", type);
                notificationIntent.putExtra("page", bundle.getString("link"));
                notificationIntent.putExtra("push_seq", pushSeq);
                // The full push Bundle is attached as well, so WMainActivity can read keys beyond
                // the three copied above.
                notificationIntent.putExtra("notification", bundle);

                PendingIntent pendingIntent = PendingIntent.getActivity(context, intUniqueId, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
                mBuilder.setContentIntent(pendingIntent);

                Notification notification = null;
                // The picture download runs here on the worker thread; with retry 10 it may wait
                // through several 30-second pauses before the notification is posted, with a null
                // picture if every attempt fails.
                if (img_url != null && !img_url.isEmpty()) {
                    mBuilder.setContentText("두 손가락으로 당겨주세요▼");
                    notification = new NotificationCompat.BigPictureStyle(mBuilder)
                            .bigPicture(getBitmapFromURL(context, img_url, 10))
                            .setSummaryText(subtitle)
                            .build();
                } else if (msg != null && !msg.isEmpty()) {
                    // The subtitle is the collapsed line, while the full msg appears once the
                    // notification is expanded.
                    mBuilder.setContentText(subtitle);

                    notification = new NotificationCompat.BigTextStyle(mBuilder)
                            .setBigContentTitle(title)
                            .bigText(msg).build();
                } else {
                    mBuilder.setContentText(subtitle);

                    notification = mBuilder.build();
                }
                if (notification != null) {
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // Android 8.0 and later will not show a notification whose channel does not
                    // exist, so the channel is created before notify; creating an existing channel
                    // ID again keeps the user's settings for it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        int importance = NotificationManager.IMPORTANCE_DEFAULT; //Set the importance level
                        NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, AppUtils.getApplicationName(context) + " 알림", importance);
                        notificationChannel.enableVibration(true);
                        notificationChannel.enableLights(true);
                        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                        notificationManager.createNotificationChannel(notificationChannel);
                    }
                    notificationManager.notify(intUniqueId, notification);
                }
            }
        }).start();

    }

    // Retries after a 30 second pause until retry drops below zero, then reports the failure
    private static Bitmap getBitmapFromURL(Context context, final String strURL, final int retry) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(strURL);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            // decodeStream returns null instead of throwing when the response cannot be decoded as
            // an image, and that null is returned with no retry.
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return myBitmap;
        } catch (IOException e) {
            if (connection != null) connection.disconnect();
            // Trace with retry 10: calls run with 10, 9, down to 0 and then -1, giving 12 attempts
            // and 11 pauses (330 seconds) before null is returned.
            if (retry < 0) {
                reqExceptionLog(context, e);
                return null;
            } else {
                try {
                    Thread.sleep(30000);
                } catch (InterruptedException ie) {
                    reqExceptionLog(context, ie);
                    return null;
                }
                return getBitmapFromURL(context, strURL, retry - 1);
            }
        }
    }

    private static void reqExceptionLog(Context context, Exception e) {
        // Sends the exception's toString as result_data with no callback, and with the progress
        // dialog and error display turned off, so nothing is shown to the user.
        RSHttp.session(context, "set_exception_log")
                .showError(false)
                .progress(false)
                .req(ResourceBase.instance(ApiFormApp.class, context)
                        .ap("mode", "set_exception_log")
                        .ap("account_id", WInfo.getAccountID(context))
                        .ap("page_type", "api_from_app")
                        .ap("pack_name", AppProperties.getInstance().get("app.id"))
                        .ap("result_data", e.toString()));
    }
}
