/*
 * Checks WSettingActivity. It shows the current version and the store's version, and a push switch
 * that follows the saved marketing agreement. Turning the switch off sends "N" and shows a toast.
 * Update opens the market only when the store version is newer. The navi bar takes the theme's
 * color, and a hidden tap pattern sends a test push.
 */
package kr.co.fenlera.base.core;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import kr.co.fenlera.AppTestBase;
import kr.co.fenlera.base.core.theme.ThemeInfo;
import kr.co.fenlera.base.core.tools.WInfo;
import kr.co.fenlera.common.tools.AppUtils;
import kr.co.goddak.magicapp.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WSettingActivityTest extends AppTestBase {

    /**
     * Returns the first shop in the server data. Edits to it show up in later server answers,
     * which storeNotNewerToastsLatest relies on.
     */
    private JSONObject shop() throws Exception {
        return server.data().getJSONArray("shops").getJSONObject(0);
    }

    private String agreement() {
        // The marketing_agree value the server recorded for this app's package id.
        return server.state().optJSONObject("agreements").optJSONObject("kr.co.goddak.magicapp").optString("marketing_agree");
    }

    @Test
    public void settingScreenShowsVersionsSwitchesAgreementAndUpdates() throws Exception {
        ThemeInfo.setThemeInfo(app, shop().getJSONObject("theme"));
        // The agreement is sent as "Y" before the screen opens, so the switch starts checked once
        // the server has it.
        AppUtils.setSendAgree(app, "Y", () -> { });
        waitFor(() -> sent("set_push_agree_tot") == 1);

        WSettingActivity activity = Robolectric.buildActivity(WSettingActivity.class).setup().get();
        TextView cur = activity.findViewById(R.id.wisa_cur_app_version);
        TextView last = activity.findViewById(R.id.wisa_last_app_version);
        SwitchCompat push = activity.findViewById(R.id.wisa_event_push_onoff);
        // Waits for both the store version and the agreement to come back before the switch is
        // used.
        waitFor(() -> "1.0.1".equals(last.getText().toString()) && push.isChecked());
        assertEquals("1.0.0", cur.getText().toString());

        // 사용자가 끄면 동의가 해제되고 안내 토스트
        push.performClick();
        waitFor(() -> "N".equals(agreement()));
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("마케팅 푸시알림이 해제 처리되었습니다."));

        // 스토어가 더 새 버전이면 마켓으로
        activity.onUpdateClick(null);
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=kr.co.goddak.magicapp", market.getDataString());

        // 테마의 내비바: 제목은 액티비티 라벨, 색은 테마, 뒤로는 닫기
        TextView title = activity.findViewById(R.id.wisa_navibar_title);
        assertEquals("설정", title.getText().toString());
        // The navi bar title color comes from the theme saved above.
        assertEquals(0xFF222222, title.getCurrentTextColor());
        activity.findViewById(R.id.wisa_navibar_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storeNotNewerToastsLatest() throws Exception {
        // Store 0.9.9 is older than 1.0.0, so update only toasts and starts nothing.
        shop().getJSONObject("store").put("version", "0.9.9");
        WSettingActivity activity = Robolectric.buildActivity(WSettingActivity.class).setup().get();
        TextView last = activity.findViewById(R.id.wisa_last_app_version);
        waitFor(() -> "0.9.9".equals(last.getText().toString()));
        activity.onUpdateClick(null);
        assertEquals("최신버전입니다.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // 스토어 버전의 숫자 아닌 부분("1.*")은 0으로 비교
        shop().getJSONObject("store").put("version", "1.*");
        WSettingActivity again = Robolectric.buildActivity(WSettingActivity.class).setup().get();
        TextView last2 = again.findViewById(R.id.wisa_last_app_version);
        waitFor(() -> "1.*".equals(last2.getText().toString()));
        // Clears the first activity's toast so the next check reads only the new one.
        ShadowToast.reset();
        again.onUpdateClick(null);
        assertEquals("최신버전입니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tapPatternSendsTestPushAndCloses() throws Exception {
        WInfo.setAccountID(app, "shop0001");
        WInfo.setGCM_KEY(app, "token-1");
        WSettingActivity activity = Robolectric.buildActivity(WSettingActivity.class).setup().get();
        // Taps current, current, current, last, last; five taps bring no prompt, and the sixth tap
        // on the last group opens it.
        for (char c : "11100".toCharArray())
            activity.findViewById(c == '1' ? R.id.wisa_cur_version_group : R.id.wisa_last_version_group).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        activity.findViewById(R.id.wisa_last_version_group).performClick();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("테스트 푸시를 발송하시겠습니까?", shadowOf(dialog).getMessage().toString());
        Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(activity.isFinishing());
        ok.performClick();
        // Confirming sends the test push and then finishes the activity.
        waitFor(activity::isFinishing);
        JSONObject push = server.state().getJSONArray("push_requests").getJSONObject(0);
        assertEquals("shop0001", push.optString("account_id"));
        // The push request carries the saved account id and the saved GCM key as aos_token.
        assertEquals("token-1", push.optString("aos_token"));
    }
}
