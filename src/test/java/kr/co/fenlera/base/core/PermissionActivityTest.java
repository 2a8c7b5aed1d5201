/*
 * Follows a first start through PermissionActivity and the runtime permission request, including a
 * refusal. WMainActivity starts PermissionActivity for a result, and closing that screen records
 * the confirmation and returns RESULT_OK. Main then asks for runtime permissions with request code
 * 85. A refusal shows an alert that offers the app settings or exit. Coming back from settings
 * still refused asks again, and no check_apikey request is sent meanwhile.
 */
package kr.co.fenlera.base.core;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import kr.co.fenlera.AppTestBase;
import kr.co.fenlera.base.core.tools.WInfo;
import kr.co.goddak.magicapp.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PermissionActivityTest extends AppTestBase {

    @Test
    public void firstStartExplainsThenAsksAgainAfterSettings() {
        WMainActivity main = Robolectric.buildActivity(WMainActivity.class).setup().get();
        ShadowActivity shadowMain = shadowOf(main);
        // Takes the queued start of the permission screen, so later calls to
        // getNextStartedActivityForResult see only later starts.
        Intent screen = shadowMain.getNextStartedActivityForResult().intent;
        assertEquals(PermissionActivity.class.getName(), screen.getComponent().getClassName());

        // the explanation names the app and shows the gps func's guide
        PermissionActivity permission = Robolectric.buildActivity(PermissionActivity.class, screen).setup().get();
        assertTrue(((TextView) permission.findViewById(R.id.permission_title)).getText().toString().contains("매직앱 앱 이용"));
        assertEquals(View.VISIBLE, permission.findViewById(R.id.permission_location_group).getVisibility());
        assertTrue(((TextView) permission.findViewById(R.id.permission_location_txt)).getText().toString().startsWith("- 위치(선택)"));

        permission.findViewById(R.id.permission_close).performClick();
        assertTrue(permission.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(permission).getResultCode());
        assertTrue(WInfo.confirmPermission(app));

        // back on the main screen the runtime permissions are asked
        shadowMain.receiveResult(screen, Activity.RESULT_OK, null);
        ShadowActivity.PermissionsRequest request = shadowMain.getLastRequestedPermission();
        assertEquals(85, request.requestCode);
        // The system permission dialog is queued as a started activity too. It is taken off here
        // so that the settings intent is the next one read.
        shadowMain.getNextStartedActivityForResult(); // the system's permission dialog
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.READ_PHONE_STATE));

        // refused: the alert offers settings or exit
        main.onRequestPermissionsResult(85, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(alert).getMessage().toString().contains("- 전화(필수)"));
        assertEquals("앱 종료하기", alert.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the positive button so that the settings start is queued.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowMain.getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // Settings open this app's own detail page through a "package:" URI.
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        // back from the settings still refused: asked again, the start waits
        shadowMain.receiveResult(settings, Activity.RESULT_CANCELED, null);
        // A new request object shows the permissions were asked again, still with code 85.
        assertNotSame(request, shadowMain.getLastRequestedPermission());
        assertEquals(85, shadowMain.getLastRequestedPermission().requestCode);
        // No check_apikey request reached the test server, so the start chain is still waiting.
        assertEquals(0, sent("check_apikey"));
    }
}
