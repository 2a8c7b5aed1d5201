/*
 * Base of the app's screens: once creation is done it applies the saved theme to the navi bar of
 * screens whose layout has one, and offers short toasts and alert and confirm dialogs titled with
 * the application's name.
 */
package kr.co.fenlera.base.core;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import kr.co.goddak.magicapp.R;
import kr.co.fenlera.base.core.theme.ThemeFactory;
import kr.co.fenlera.base.core.theme.ThemeInfo;
import kr.co.fenlera.common.tools.AppUtils;

import rsea.tool.util.BaseActivity;

public class WBaseActivity extends BaseActivity {

    /**
     * Runs after onCreate has set the content view; screens with a wisa_navibar get the saved
     * theme's navi bar.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Screens without the wisa_navibar view stop here, so no theme is built for them.
        if (findViewById(R.id.wisa_navibar) == null) return;

        // 테마처리.
        ThemeFactory.createTheme(this, ThemeInfo.getThemeInfo(this)).applyNavi();
    }

    public void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void alert(String msg) {
        // Not cancelable: back and outside taps leave it open, and the 확인 button, with no
        // listener, just closes it.
        new AlertDialog.Builder(this)
                .setTitle(AppUtils.getApplicationName(this))
                .setMessage(msg)
                .setPositiveButton("확인", null)
                .setCancelable(false)
                .show();
    }

    public void confirm(String msg, DialogInterface.OnClickListener okListener) {
        // okListener runs only on 확인; 취소 closes the dialog without a call, so callers hear nothing
        // on refusal.
        new AlertDialog.Builder(this)
                .setTitle(AppUtils.getApplicationName(this))
                .setMessage(msg)
                .setPositiveButton("확인", okListener)
                .setNegativeButton("취소", null)
                .setCancelable(false)
                .show();
    }
}
