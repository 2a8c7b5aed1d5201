package kr.co.fenlera;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import kr.co.fenlera.base.core.tools.WInfo;
import stubs.server.StandInServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test in the app's host with the stand-in server up and fresh, a device id set and
 * the store as installer, set by the test's own call.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected StandInServer server;
    protected Application app;

    @Before
    public void setUpHost() {
        // The server is reset for every test, so requests recorded by an earlier test do not count
        // in sent().
        server = StandInServer.start();
        server.reset();
        app = RuntimeEnvironment.getApplication();
        // A fixed device id keeps whatever the app derives from it the same across runs.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // The Play Store package is set as both installer and initiator.
        shadowOf(app.getPackageManager()).setInstallSourceInfo(app.getPackageName(), "com.android.vending", "com.android.vending");
    }

    /**
     * Saved state of a user who has been through the start-up chain before: permissions confirmed
     * and granted, the consent asked, the store's version already declined.
     */
    protected void returningUser() {
        WInfo.setAccountID(app, "shop0001");
        WInfo.setIgnoreUpdateVersion(app, "1.0.1");
        WInfo.confirmPermission(app, true);
        WInfo.firstProcess(app, false);
        // The permissions are granted in the shadow as well as confirmed in WInfo, so the app's
        // runtime checks pass too.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Drives the main looper until the condition holds, letting requests finish; fails after 15 s. */
    protected void waitFor(BooleanSupplier condition) {
        // A wall-clock deadline of 15000 ms. Each round drains the main looper, then sleeps 20 ms
        // so work on other threads, such as HTTP requests, can post back.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // A last check after the deadline, so the failure reflects the condition's final value.
        assertTrue("condition not reached in time", condition.getAsBoolean());
    }

    /** Drives the main looper for a while, for checks that nothing more happens. */
    protected void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Unlike waitFor, this always runs the full time and never returns early.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The requests the app sent with this mode, as the stand-in recorded them. */
    protected int sent(String mode) {
        int count = 0;
        // Counts by the "mode" field only, over every request since this test's reset.
        org.json.JSONArray requests = server.state().optJSONArray("requests");
        for (int i = 0; i < requests.length(); i++)
            if (mode.equals(requests.optJSONObject(i).optString("mode"))) count++;
        return count;
    }
}
