/*
 * An install with no installer recorded shows the forgery warning dialog at start. The only
 * requests the start sends are set_statistic ones.
 */
package kr.co.fenlera.base.core;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import kr.co.fenlera.AppTestBase;
import kr.co.goddak.magicapp.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class StartGateTest extends AppTestBase {

    @Test
    public void installNotFromStoreShowsForgeryWarning() {
        shadowOf(app.getPackageManager()).setInstallSourceInfo(app.getPackageName(), null, null);
        Robolectric.buildActivity(WMainActivity.class).setup();
        settle(300);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("앱 위변조 알림", ((TextView) dialog.findViewById(R.id.pop_title)).getText().toString());
        // Every recorded request is a set_statistic one, so the warning stops the start before any
        // other server call.
        assertEquals(0, server.state().optJSONArray("requests").length() - sent("set_statistic"));
    }
}
