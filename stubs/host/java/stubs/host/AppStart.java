/*
 * Stand-in for the device that starts the app: runs it in its host, Robolectric, as a launcher
 * would (WApplication from the manifest, WMainActivity from its launcher intent) with the
 * stand-in server up, drives the main looper, prints what the screen shows and writes a
 * screenshot to target/screenshot.png. The install source stays as the host gives it.
 * Not part of the test suite: README's start command runs it alone.
 */
package stubs.host;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;



import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import kr.co.fenlera.base.core.WMainActivity;
import kr.co.fenlera.base.core.WWebView;
import kr.co.goddak.magicapp.R;
import stubs.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        StandInServer.start();
        // Every run uses this one ANDROID_ID, whereas each real device has its own.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), WMainActivity.class);
        Activity activity = Robolectric.buildActivity(WMainActivity.class, launcher).setup().get();
        // A device keeps running; here the main looper is drained 100 times 50 ms apart, about
        // five seconds, and the screen is read only once afterwards.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }


        System.out.println("== screen: " + activity.getClass().getSimpleName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog: " + text(dialog.findViewById(R.id.pop_title)));
            System.out.println(text(dialog.findViewById(R.id.pop_msg)));
            System.out.println("[" + text(dialog.findViewById(R.id.pop_cancel_btn)) + "]");
        }
        WWebView web = activity.findViewById(R.id.wisa_webview);
        if (web != null && shadowOf(web).getLastLoadedUrl() != null)
            System.out.println("== page: " + shadowOf(web).getLastLoadedUrl());
        ViewGroup menu = activity.findViewById(R.id.wisa_menu);
        if (menu != null && menu.getVisibility() == View.VISIBLE && menu.getChildCount() > 0)
            System.out.println("== menu buttons: " + menu.getChildCount());

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        // Unlike a device's window manager, this code paints the dialog's window by hand, centred
        // over the screen after dimming it with black at alpha 120.
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            canvas.drawColor(Color.argb(120, 0, 0, 0));
            canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: target/screenshot.png");
    }

    private static String text(View view) {
        return view instanceof TextView ? ((TextView) view).getText().toString() : "";
    }
}
