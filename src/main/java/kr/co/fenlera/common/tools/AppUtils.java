/*
 * Static helpers used across the app: app name lookup, version comparison, dp conversion, file
 * download into app-specific storage, and install-source and root checks. It also has a call that
 * sends the marketing push consent to the server and then shows a toast. The checks read
 * app.testBinary from AppProperties, and a value of "YES" makes them report a test-friendly result
 * without looking at the device.
 */
package kr.co.fenlera.common.tools;

import android.content.Context;
import android.content.pm.InstallSourceInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kr.co.fenlera.common.AppProperties;
import kr.co.fenlera.common.http.ApiFormApp;
import kr.co.fenlera.common.http.ResourceBase;

import rsea.tool.http.RSHttp;
import rsea.tool.http.resource.HttpBaseResource;

public class AppUtils {
    /**
     * Resolves the app_name string resource by name at run time; if it is absent, getIdentifier
     * gives 0 and getString throws Resources.NotFoundException.
     */
    public static final String getApplicationName(Context c) {
        int stringId = c.getResources().getIdentifier("app_name", "string", c.getPackageName());
        return c.getResources().getString(stringId);
    }

    public static String CORE_VERSION = "wmgkcore_v3.1.7";

    /**
     * Compares parts numerically from the left, and the first unequal part decides. "1.10.0"
     * against "1.9.5" gives true, because 10 > 9.
     */
    public static boolean isNewVersion(String lastPushVersion, String newVersion) {
        String[] new_str = newVersion.split("\\.");
        String[] last_str = lastPushVersion.split("\\.");

        // Differing part counts, for example "1.2" against "1.2.1", count as no update. Equal
        // versions also give false.
        if (new_str.length != last_str.length)
            return false;

        boolean isUpdate = false;

        for (int i = 0; i < last_str.length; i++) {
            // A part that is not an integer makes Integer.valueOf throw NumberFormatException to
            // the caller.
            if (Integer.valueOf(new_str[i]) > Integer.valueOf(last_str[i])) {
                isUpdate = true;
                break;
            } else if (Integer.valueOf(new_str[i]) < Integer.valueOf(last_str[i])) {
                isUpdate = false;
                break;
            }
        }

        return isUpdate;
    }

    /**
     * The cast truncates: at density 2.0, 10.6dp becomes 21.2 and then 21 pixels.
     */
    public static int dpToPixel(Context context, float dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    /**
     * Downloads url into the app-specific external directory for type and returns the absolute
     * path; an existing file of that name is overwritten.
     */
    public static String internal_download(Context context, String url, String type, String fileName) throws Exception {
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            URL downloadUrl = new URL(url);
            File file = new File(context.getExternalFilesDir(type), fileName);

            is = downloadUrl.openStream();
            fos = new FileOutputStream(file);

            // Copies in 4096-byte chunks until read returns -1, so large files never sit whole in
            // memory.
            byte[] buffer = new byte[4096];
            int read;
            while ((read = is.read(buffer, 0, buffer.length)) != -1) {
                fos.write(buffer, 0, read);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            // The error is logged and then rethrown, so callers must handle it.
            throw e;
        } finally {
            if (is != null) is.close();
            if (fos != null) fos.close();
        }
    }

    /**
     * Gives the same path internal_download writes to, without touching the network.
     */
    public static File getInternalFile(Context context, String type, String fileName) {
        return new File(context.getExternalFilesDir(type), fileName);
    }

    /**
     * True only when the app was installed by the Play Store package.
     */
    public static boolean verifyGoogleInstaller(Context context) {
        if (AppProperties.getInstance().get("app.testBinary").equals("YES"))
            return true;

        // From Android 11 the installer comes from InstallSourceInfo and must match exactly.
        // Earlier versions use getInstallerPackageName and a prefix match.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            String installer = null;
            InstallSourceInfo info = null;
            try {
                info = context.getPackageManager().getInstallSourceInfo(context.getPackageName());
            } catch (PackageManager.NameNotFoundException e) {
                // A missing package leaves info null, which falls through to false.
                e.printStackTrace();
            }
            if(info != null)
                installer = info.getInstallingPackageName();
            else
                installer = null;

            return installer == null ? false : "com.android.vending".equals(installer) ? true : false;
        }
        else {
            String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            return installer == null ? false : installer.startsWith("com.android.vending") ? true : false;
        }
    }

    /**
     * True if any of these known su or superuser paths exists on the device.
     */
    public static boolean verifySuperuser() {
        if (AppProperties.getInstance().get("app.testBinary").equals("YES"))
            return false;

        final String[] paths = new String[]{
            "/system/bin/su",
            "/system/xbin/su",
            "/system/app/SuperUser.apk",
            "/data/data/com.noshufou.android.su"};

        for (int i = 0; i < paths.length; i++)
            if ((new File(paths[i])).exists())
                return true;

        return false;
    }

    /**
     * Sends the consent value with mode set_push_agree_tot and the app id, without a progress
     * dialog or error display. Only on success does it show the toast and run callback; on failure
     * nothing happens, so callback never runs.
     */
    public static void setSendAgree(Context context, String agreeYn, Runnable callback) {
        RSHttp.session(context,"set_push_agree_tot").progress(false).callback(new RSHttp.RSHttpCallback() {
            @Override
            public void cbRSHttpSuccess(String cbkey, HttpBaseResource... res) {
                getMarketingToast(context, agreeYn);
                callback.run();
            }

            @Override
            public void cbRSHttpFail(String cbkey, int code, HttpBaseResource... res) {
            }
        }).showError(false).req(ResourceBase.instance(ApiFormApp.class, context).
                ap("mode", "set_push_agree_tot").
                ap("pack_name", AppProperties.getInstance().get("app.id")).
                ap("marketing_agree", agreeYn));
    }

    /**
     * Shows a short toast with the consent state, app name and today's date in yyyy.MM.dd form.
     */
    public static void getMarketingToast(Context context, String agreeYn) {
        String agreeName;
        // Only an exact "Y" selects the allowed label; any other value, including "y", selects the
        // released one.
        if (agreeYn.equals("Y"))
            agreeName = "허용";
        else
            agreeName = "해제";

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
        Date currentTime = new Date();
        String dTime = formatter.format(currentTime);

        Toast.makeText(context, "마케팅 푸시알림이 " + agreeName + " 처리되었습니다.\n" + WInfo.getAppName(context) + " (" + dTime + ")", Toast.LENGTH_SHORT).show();
    }
}
