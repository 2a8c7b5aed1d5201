/*
 * Reads device, package and network facts from platform services and keeps app settings in one
 * private SharedPreferences file. Reads go through getPrefrence and writes through getEditor, and
 * each setter commits before returning. Most string setters trim their argument first. User info
 * is passed through PasswordEncryption before storage, while login information is kept as plain
 * JSON text. Getters return fixed defaults for keys never written.
 */
package kr.co.fenlera.common.tools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.app.ActivityCompat;

import java.util.UUID;

import org.json.JSONObject;

import kr.co.fenlera.common.ActivityReq;

import rsea.tool.util.PasswordEncryption;

public class WInfo {

    /**
     * Name of the single preferences file that every getter and setter here opens.
     */
    private static String PREF_APP = "_pref_app";

    public static String getPackage(Context application) {

        return application.getPackageName();

    }

    public static String getVersion(Context application) {

        PackageInfo pInfo = null;

        try {

            // Looks up this app's own package and returns the versionName it reports.
            pInfo = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);

        } catch (PackageManager.NameNotFoundException e) {


            e.printStackTrace();
        }

        return pInfo.versionName;

    }


    /**
     * Returns the greater of the stored "kCacheVersion" and the app's current version, comparing
     * dot-separated parts as integers from left to right. For example, stored 1.2.10 against
     * current 1.2.9 first differs at the third part; 10 > 9, so 1.2.10 is returned.
     */
    public static String getCacheVersion(Context application) {


        try {

            String lastSaveVersion = getPrefrence(application).getString("kCacheVersion", "");
            String currentVersion = getVersion(application);

            String[] lastSaves = lastSaveVersion.split("\\.");
            String[] currentVersions = currentVersion.split("\\.");

            // Versions with different part counts are not compared; stored 1.2 against current
            // 1.2.3 returns 1.2.3.
            if (lastSaves.length != currentVersions.length) {

                return currentVersion;
            }

            for (int i = 0; i < currentVersions.length; i++) {

                if (Integer.valueOf(lastSaves[i]) > Integer.valueOf(currentVersions[i])) {

                    return lastSaveVersion;

                } else if (Integer.valueOf(lastSaves[i]) < Integer.valueOf(currentVersions[i])) {

                    return currentVersion;

                }
            }


            // Every part is equal here, so both strings name the same version.
            return currentVersion;

        } catch (Exception e) {

            // A part that is not an integer makes Integer.valueOf throw, and the current version
            // is returned instead.
            return getVersion(application);

        }
    }

    public static void setCacheVersion(Context application, String version) {

        // commit writes the value synchronously, so a following getCacheVersion sees it.
        getEditor(application).putString("kCacheVersion", version).commit();

    }


    /**
     * Builds an id string as a UUID made from hash codes of device identifiers, so the same
     * identifiers always give the same id.
     */
    public static String getUDID(Context application) {

        TelephonyManager tm = (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);

        int hashCode = 0;
        if (Build.VERSION.SDK_INT >= 29) {

            // From API level 29 only ANDROID_ID is used, and its hash fills both halves of the
            // UUID.
            String SERIAL = Settings.Secure.getString(application.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

            hashCode = SERIAL.hashCode();

            UUID deviceUuid = new UUID(hashCode, ((long) hashCode << 32) | hashCode);
            String deviceId = deviceUuid.toString();

            return deviceId;


        } else {

            // Concatenating with "" turns a null identifier into the text "null", so it still
            // hashes. Below API 29 the ANDROID_ID hash forms the high half of the UUID, and the
            // device id and SIM serial hashes form the low half.
            String UDID = "" + tm.getDeviceId();
            String SERIAL = "" + tm.getSimSerialNumber();
            String ANDROID_ID = "" + Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID);


            hashCode = ANDROID_ID.hashCode();
            UUID deviceUuid = new UUID(hashCode, ((long) UDID.hashCode() << 32) | SERIAL.hashCode());
            String deviceId = deviceUuid.toString();

            return deviceId;
        }


    }


    /**
     * Locale 값을 기기 Country 로 사용하기 위한 함수
     *
     * @param application
     * @return Locale 값
     */
    public static String getCountryCode(Context application) {

        String locale = null;

        TelephonyManager telephonyManager = (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);

        // The network's ISO country code is preferred and upper-cased; the configured locale's
        // country is used only when that code is null.
        if(telephonyManager.getNetworkCountryIso() != null ){
            locale = telephonyManager.getNetworkCountryIso().toUpperCase();
        } else {
            locale = application.getResources().getConfiguration().locale.getCountry();
        }

        return locale;
    }


    public static String getDeviceId(Context application) {
        TelephonyManager tm = (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }

    public static String getComm(Context application) {
        TelephonyManager tm = (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getNetworkOperatorName();
    }

    /**
     * 네트워크 망종류 확인
     */
    public static int getNetworkType(Context application) {
        TelephonyManager telephonyManager =
                (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);

        // Without the permission it is asked for, when the context is an Activity, and the type
        // is unknown until it is granted: the request answers later.
        if (ActivityCompat.checkSelfPermission(application, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

            if (application instanceof Activity)
                ActivityCompat.requestPermissions((Activity) application, new String[]{android.Manifest.permission.READ_PHONE_STATE}, ActivityReq.REQUEST_PERMISSION);

            return TelephonyManager.NETWORK_TYPE_UNKNOWN;

        } else {

            // Once the permission is granted, the current data network type constant is returned.
            return telephonyManager.getDataNetworkType();


        }


    }


    public static boolean getWiFiState(Context application) {

        // wifi 활성화 여부
        WifiManager wifiManager = (WifiManager) application.getSystemService(Context.WIFI_SERVICE);


        // Reports whether Wi-Fi is switched on, not whether it is connected to a network.
        return wifiManager.isWifiEnabled();
    }


    public static String getWiFiSSID(Context application) {


        WifiManager wifiManager = (WifiManager) application.getSystemService(Context.WIFI_SERVICE);

        // The SSID of the current connection exactly as WifiManager reports it.
        return wifiManager.getConnectionInfo().getSSID();

    }


    private static SharedPreferences getPrefrence(Context context) {

        // MODE_PRIVATE limits the file to this app; getEditor opens the same file, so reads and
        // writes share one store.
        return context.getSharedPreferences(PREF_APP, Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor getEditor(Context context) {

        return context.getSharedPreferences(PREF_APP, Context.MODE_PRIVATE).edit();
    }


    public static void setGCM_KEY(Context context, String GCM_KEY) {

        // The key is trimmed before it is stored, so a null argument throws here; reads return the
        // trimmed text.
        GCM_KEY = GCM_KEY.trim();
        getEditor(context).putString("kGCM_KEY", GCM_KEY).commit();


    }

    public static String getGCM_KEY(Context context) {

        return getPrefrence(context).getString("kGCM_KEY", "");
    }


    public static void setUserInfo(Context context, JSONObject info) throws Exception {

        if (info == null) {
            // Storing null removes the key, so getUserInfo then returns null.
            getEditor(context).putString("kUserInfo", null).commit();
            return;
        }

        // The JSON text is passed to encryptGCM, and only the string it returns is stored.
        String encrypt = PasswordEncryption.encryptGCM(info.toString());

        getEditor(context).putString("kUserInfo", encrypt).commit();

    }

    public static JSONObject getUserInfo(Context context) {

        String encodeInfo = getPrefrence(context).getString("kUserInfo", null);
        if (encodeInfo == null) return null;
        try {


            // A decryption or parse failure also yields null, so callers cannot tell unreadable
            // data from absent data.
            String decode = PasswordEncryption.decryptGCM(encodeInfo);

            return new JSONObject(decode);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }


    public static void setPushKeyRespOK(Context context, Boolean result) {    //-- 결과값 전달받았는지 확인.

        // putBoolean unboxes the Boolean, so a null result throws; reads default to false until a
        // value is stored.
        getEditor(context).putBoolean("kPushKeyOK2", result).commit();

    }

    public static Boolean getPushKeyRespOK(Context context) {

        return getPrefrence(context).getBoolean("kPushKeyOK2", false);
    }


    public static void setAPI_URL(Context context, String apiUrl) {

        apiUrl = apiUrl.trim();
        // The stored URL is trimmed, so callers get it without surrounding whitespace; it defaults
        // to empty text.
        getEditor(context).putString("kApiUrl", apiUrl).commit();

    }

    public static String getAPI_URL(Context context) {
        return getPrefrence(context).getString("kApiUrl", "");

    }

    public static void setCookie_URL(Context context, String url) {

        url = url.trim();
        getEditor(context).putString("kCookieUrl", url).commit();

    }

    public static String getCookie_URL(Context context) {

        return getPrefrence(context).getString("kCookieUrl", "");

    }


    public static void setIgnoreUpdateVersion(Context context, String version) {    //-- 무시할 업데이트 버전.

        version = version.trim();
        getEditor(context).putString("kIgnoreUpdateVersion", version).commit();

    }

    public static String getIgnoreUpdateVersion(Context context) {

        return getPrefrence(context).getString("kIgnoreUpdateVersion", "");

    }


    public static void setGCM_ID(Context context, String pushKeyId) {    //-- 푸시 등록 및 GCM ID등록 키값.

        pushKeyId = pushKeyId.trim();
        getEditor(context).putString("kGcmId", pushKeyId).commit();

    }

    public static String getGCM_ID(Context context) {

        // Returns the trimmed push key id, or empty text if setGCM_ID was never called.
        return getPrefrence(context).getString("kGcmId", "");

    }

    public static void setTrackerID(Context context, String trackID) {    //-- 트래커 ID값.

        trackID = trackID.trim();
        getEditor(context).putString("kTrackID", trackID).commit();

    }

    public static String getTrackerID(Context context) {

        return getPrefrence(context).getString("kTrackID", "");

    }


    public static void setUrlParam(Context context, String param) {    //-- URL 파라미터값.

        param = param.trim();
        getEditor(context).putString("kUrlParam", param).commit();

    }

    public static String getUrlParam(Context context) {

        return getPrefrence(context).getString("kUrlParam", "");

    }

    public static void setAccountID(Context context, String accountID) {    //-- account id 값.

        accountID = accountID.trim();
        getEditor(context).putString("kAccountID", accountID).commit();

    }

    public static String getAccountID(Context context) {

        // Empty text when no account id was stored; NetworkChangeReceiver sends this value as it
        // is.
        return getPrefrence(context).getString("kAccountID", "");

    }

    public static void setSolutionType(Context context, String type) {    //-- 프로그램 구분.

        type = type.trim();
        getEditor(context).putString("kSolutionType", type).commit();

    }

    public static String getSolutionType(Context context) {

        return getPrefrence(context).getString("kSolutionType", "");

    }

    public static void setMarketingPopupUrl(Context context, String url) {    //-- 마케팅 팝업 URL.

        url = url.trim();
        getEditor(context).putString("kMarketingPopupUrl", url).commit();

    }

    public static String getMarketingPopupUrl(Context context) {

        return getPrefrence(context).getString("kMarketingPopupUrl", "");

    }


    public static void firstProcess(Context context, boolean first) {    //-- 최초 실행 여부.

        getEditor(context).putBoolean("kFirstProcessV2", first).commit();

    }

    public static boolean firstProcess(Context context) {

        // Defaults to true, so this reads true until firstProcess(context, false) is stored.
        return getPrefrence(context).getBoolean("kFirstProcessV2", true);

    }


    public static void setAppName(Context context, String appName) {    //-- 앱 이름 (trim 하지 않음)

        getEditor(context).putString("kAppName", appName).commit();

    }

    public static String getAppName(Context context) {

        return getPrefrence(context).getString("kAppName", "");

    }


    public static void setSwitchState(Context context, String switchState) {    //-- 전환 상태 (trim 하지 않음)

        getEditor(context).putString("kSwitchState", switchState).commit();

    }

    public static String getSwitchState(Context context) {

        return getPrefrence(context).getString("kSwitchState", "");

    }


    public static void setAppBadge(Context context, Integer value) {    //-- badge count 표기 설정


        // putInt unboxes the Integer, so null throws; getAppBadge defaults to 0.
        getEditor(context).putInt("kAppBadge", value).commit();


    }

    public static Integer getAppBadge(Context context) {

        return getPrefrence(context).getInt("kAppBadge", 0);
    }


    public static boolean isSmartMode(Context context) {

        // Always false; the context is not consulted.
        return false;

    }



    /**
     * 안드로이드 버전 가져오기
     *
     * @return 안드로이드 버전
     */
    public static String getSdkVersion() {

        // The platform API level as decimal text, for example "29".
        return String.valueOf(Build.VERSION.SDK_INT);

    }

    public static void setLoginInfomation(Context context, JSONObject value) {    //-- 로그인 정보 저장

        // Kept as plain JSON text, unlike user info, which goes through encryptGCM; a null value
        // throws.
        getEditor(context).putString("kLoginInfomation", value.toString()).commit();

    }

    public static JSONObject getLoginInfomation(Context context) {

        String encodeInfo = getPrefrence(context).getString("kLoginInfomation", null);
        if (encodeInfo == null) return null;
        try {

            // Malformed stored text yields null rather than an exception.
            return new JSONObject(encodeInfo);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }


    public static void confirmPermission(Context context, boolean value) {    //-- 퍼미션 설정 동의

        getEditor(context).putBoolean("kConfirmPermission", value).commit();

    }

    public static boolean confirmPermission(Context context) {

        // False until confirmPermission(context, true) has been stored.
        return getPrefrence(context).getBoolean("kConfirmPermission", false);

    }


}
