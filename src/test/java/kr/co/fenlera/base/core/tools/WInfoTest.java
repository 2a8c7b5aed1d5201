package kr.co.fenlera.base.core.tools;

import android.app.Application;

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
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9.0";
        assertEquals("1.9.0", WInfo.getCacheVersion(app)); // nothing saved
        WInfo.setCacheVersion(app, "1.10.0");
        assertEquals("1.10.0", WInfo.getCacheVersion(app));
        WInfo.setCacheVersion(app, "1.8.12");
        assertEquals("1.9.0", WInfo.getCacheVersion(app));
        WInfo.setCacheVersion(app, "2.0");
        assertEquals("1.9.0", WInfo.getCacheVersion(app)); // other part count
        WInfo.setCacheVersion(app, "1.x.0");
        assertEquals("1.9.0", WInfo.getCacheVersion(app));
    }
}
