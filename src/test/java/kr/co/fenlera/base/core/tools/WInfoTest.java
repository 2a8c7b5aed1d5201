/*
 * Checks two WInfo reads. getCacheVersion returns the higher of the saved cache version and the
 * installed versionName, comparing parts as numbers; a saved value with a different number of
 * parts or a non-numeric part yields the installed one. getNetworkType reports unknown until
 * READ_PHONE_STATE is granted.
 */
package kr.co.fenlera.base.core.tools;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WInfoTest {

    @Test
    public void cacheVersionIsTheHigherOfSavedAndInstalled() {
        Application app = RuntimeEnvironment.getApplication();
        // Sets the installed versionName through the package manager shadow.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9.0";
        assertEquals("1.9.0", WInfo.getCacheVersion(app)); // nothing saved
        WInfo.setCacheVersion(app, "1.10.0");
        // 1.10.0 beats 1.9.0 because 10 is compared to 9 as a number, not as text.
        assertEquals("1.10.0", WInfo.getCacheVersion(app));
        WInfo.setCacheVersion(app, "1.8.12");
        // A lower saved value, 1.8.12, gives way to the installed 1.9.0.
        assertEquals("1.9.0", WInfo.getCacheVersion(app));
        WInfo.setCacheVersion(app, "2.0");
        assertEquals("1.9.0", WInfo.getCacheVersion(app)); // other part count
        WInfo.setCacheVersion(app, "1.x.0");
        // A part that is not a number makes the saved value lose to the installed one.
        assertEquals("1.9.0", WInfo.getCacheVersion(app));
    }

    @Test
    public void networkTypeIsUnknownUntilPhoneStateIsGranted() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        // asked from the application, not an Activity: nothing to ask the permission with
        assertEquals(TelephonyManager.NETWORK_TYPE_UNKNOWN, WInfo.getNetworkType(app));
        assertEquals(TelephonyManager.NETWORK_TYPE_UNKNOWN, kr.co.fenlera.common.tools.WInfo.getNetworkType(app));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Once the permission is granted, the real type, LTE, is returned.
        assertEquals(TelephonyManager.NETWORK_TYPE_LTE, WInfo.getNetworkType(app));
    }
}
