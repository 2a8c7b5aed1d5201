/*
 * Static helpers that read device and app facts from Android system services (version name, device
 * identifiers, telephony and Wi-Fi state). They also keep app settings in one private
 * SharedPreferences file. Each setter commits its value under its own key at once, and each getter
 * reads that key back with a fixed default, so a getter called before its setter returns "",
 * false, true or 0 as coded. User info passes through PasswordEncryption on the way in and out,
 * while login information is kept as plain JSON text.
 */
package kr.co.fenlera.base.core.tools;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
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
	// -- SharedPreferences key
	private static String PREF_APP = "_pref_app";

	public static String getPackage(Context c){
		return c.getPackageName();
	}
	public static  String getVersion(Context c){
		PackageInfo pInfo = null;
		try {
			pInfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return pInfo.versionName;
	}
	/**
	 * Returns whichever is higher of the stored kCacheVersion and the installed version name,
	 * comparing dot-separated parts as integers from left to right. Example: stored "1.10.0"
	 * against installed "1.9.3" first differs at the middle part, 10 > 9, so "1.10.0" wins; equal
	 * versions give the installed one.
	 */
	public static String getCacheVersion( Context c ) {
		try {
			String version1 = getPrefrence(c).getString("kCacheVersion", "");
			String version2 = WInfo.getVersion(c);
			String[] ver1 = version1.split("\\.");
			String[] ver2 = version2.split("\\.");
			// Versions with different part counts are not compared: stored "1.2" against installed
			// "1.2.0" returns the installed one. An unset key gives "", which splits into one
			// empty part.
			if (ver1.length != ver2.length) return version2;
			for (int i = 0; i < ver2.length; i++) {
				if (Integer.valueOf(ver1[i]) > Integer.valueOf(ver2[i]))
					return version1;
				else if (Integer.valueOf(ver1[i]) < Integer.valueOf(ver2[i]))
					return version2;
			}
			return version2;
		}catch ( Exception e ){
			return WInfo.getVersion(c);
		}
	}
	public static void setCacheVersion( Context c, String version ) {
		getEditor(c).putString("kCacheVersion", version).commit();
	}

	public static String getUDID( Context c ){
		final TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			// From Android 10 on, only ANDROID_ID is used. With h as its hashCode, the UUID is (h,
			// (h << 32) | h), so h = 5 gives a low half of 0x0000000500000005. A negative h
			// sign-extends, so the OR fills the upper 32 bits with ones and the low half equals h
			// widened to long.
			String actualId = Settings.Secure.getString( c.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID );
			String deviceId = new UUID((long)actualId.hashCode(), ((long)actualId.hashCode() << 32) | actualId.hashCode()).toString();
			return deviceId;
		}else{
			final String tmDevice, tmSerial, androidId;
			// Concatenating with "" turns a null identifier into the text "null", so hashCode
			// never sees null. The low half of the UUID puts the device id hash in its upper 32
			// bits and the SIM serial hash in its lower 32; a negative serial hash fills the upper
			// bits with ones.
			tmDevice = "" + tm.getDeviceId();
			tmSerial = "" + tm.getSimSerialNumber();
			androidId = "" + android.provider.Settings.Secure.getString(c.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
			UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
			String deviceId = deviceUuid.toString();
			return deviceId;
		}
	}
	public static String getCountryCode(Context c){
		final TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
		// Only a null ISO code falls back to the locale's country; an empty code comes back as "".
		if(tm.getNetworkCountryIso()!=null)
			return tm.getNetworkCountryIso().toUpperCase();
		else
			return c.getResources().getConfiguration().locale.getCountry();
	}
	public static String getDeviceId(Context c){
		final TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}
	public static String getComm(Context c){
		final TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getNetworkOperatorName();
	}
	/**
	 * If READ_PHONE_STATE is missing, this requests it when c is an Activity, and gives the
	 * unknown type until the grant arrives.
	 */
	public static int getNetworkType(Context c){
		final TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
		if ( ActivityCompat.checkSelfPermission(c, Manifest.permission.READ_PHONE_STATE ) != PackageManager.PERMISSION_GRANTED) {
			// The user's answer reaches that Activity's onRequestPermissionsResult with
			// ActivityReq.REQUEST_PERMISSION as the request code.
			if (c instanceof Activity)
				ActivityCompat.requestPermissions((Activity)c, new String[] { Manifest.permission.READ_PHONE_STATE }, ActivityReq.REQUEST_PERMISSION);
			return TelephonyManager.NETWORK_TYPE_UNKNOWN;
		}else{
			return tm.getDataNetworkType();
		}
	}
	public static boolean getWiFiState(Context c){
		final WifiManager wm = (WifiManager)c.getSystemService(Context.WIFI_SERVICE);
		return 	wm.isWifiEnabled();
	}
	public static String getWiFiSSID( Context c ){
		final WifiManager wm = (WifiManager)c.getSystemService(Context.WIFI_SERVICE);
		final WifiInfo wi = wm.getConnectionInfo();
		return	wi.getSSID();
	}
	public static String getSdkVersion(){
		return String.valueOf( Build.VERSION.SDK_INT );
	}
	public static boolean isSmartMode( Context c ){
		return false;
	}
	// -- SharedPreferences articles --
	private static SharedPreferences getPrefrence(Context c) {
		SharedPreferences prefs = c.getSharedPreferences(PREF_APP, Context.MODE_PRIVATE);
		return prefs;
	}
	/**
	 * Every setter takes a fresh editor and calls commit, so each value is written synchronously
	 * on the calling thread, one key per write.
	 */
	private static SharedPreferences.Editor getEditor(Context c) {
		SharedPreferences prefs = c.getSharedPreferences(PREF_APP, Context.MODE_PRIVATE);
		return prefs.edit();
	}
	// SharedPreferences articles : Set to setting..................................................
	public static void setGCM_KEY(Context c, String gcm_key){
		// trim() throws NullPointerException on null before anything is stored; the same holds for
		// every setter here that trims its argument.
		gcm_key = gcm_key.trim();
		getEditor(c).putString("kGCM_KEY", gcm_key).commit();
	}
	public static String getGCM_KEY(Context c){
		return getPrefrence(c).getString("kGCM_KEY", "");
	}

	/**
	 * A null userInfo stores null under kUserInfoV2, which SharedPreferences treats as removing
	 * the key, so getUserInfo then returns null. Otherwise the value stored is the string
	 * encryptGCM returns, and any exception it throws reaches the caller.
	 */
	public static void setUserInfo( Context c, JSONObject userInfo) throws Exception {
		if(userInfo == null) {
			getEditor(c).putString("kUserInfoV2", null ).commit();
		}else {
			String src = PasswordEncryption.encryptGCM(userInfo.toString());
			getEditor(c).putString("kUserInfoV2", src).commit();
		}
	}
	/**
	 * Returns null both when the key is absent and when decryption or JSON parsing fails, so
	 * callers can't tell a missing value from an unreadable one.
	 */
	public static JSONObject getUserInfo( Context c ) {
		String src = getPrefrence(c).getString("kUserInfoV2", null );
		if( src == null ) {
			return null;
		}
		try {
			src =  PasswordEncryption.decryptGCM( src );
			return new JSONObject(src) ;
		}catch ( Exception e ){
			e.printStackTrace();
			return null;
		}
	}

	public static void setPushKeyRespOK(Context c, Boolean alarmRespOK) {
		getEditor(c).putBoolean("kPushKeyOK2", alarmRespOK).commit();
	}
	public static Boolean getPushKeyRespOK(Context c){
		return getPrefrence(c).getBoolean("kPushKeyOK2", false);
	}
	public static void setAPI_URL(Context c, String api_url){
		api_url = api_url.trim();
		getEditor(c).putString("kApiUrl", api_url).commit();
	}
	public static String getAPI_URL(Context c){
		return getPrefrence(c).getString("kApiUrl", "");
	}
	public static void setCookie_URL(Context c, String cookie_url){
		cookie_url = cookie_url.trim();
		getEditor(c).putString("kCookieUrl", cookie_url).commit();
	}
	public static String getCookie_URL(Context c){
		return getPrefrence(c).getString("kCookieUrl", "");
	}
	public static void setIgnoreUpdateVersion(Context c, String iVer){
		iVer = iVer.trim();
		getEditor(c).putString("kIgnoreUpdateVersion", iVer).commit();
	}
	public static String getIgnoreUpdateVersion(Context c){
		return getPrefrence(c).getString("kIgnoreUpdateVersion", "");
	}
	public static void setGCM_ID(Context c, String g_id){
		g_id = g_id.trim();
		getEditor(c).putString("kGcmId", g_id).commit();
	}
	public static String getGCM_ID(Context c){
		return getPrefrence(c).getString("kGcmId", "");
	}
	public static void setTrackerID(Context c, String t_id){
		t_id = t_id .trim();
		getEditor(c).putString("kTrackID", t_id).commit();
	}
	public static String getTrackerID(Context c){
		return getPrefrence(c).getString("kTrackID", "");
	}
	public static void setUrlParam(Context c, String val){
		val = val .trim();
		getEditor(c).putString("kUrlParam", val).commit();
	}
	public static String getUrlParam(Context c){
		return getPrefrence(c).getString("kUrlParam", "");
	}
	public static void setAccountID(Context c, String accoutnId){
		accoutnId = accoutnId.trim();
		getEditor(c).putString("kAccountID", accoutnId).commit();
	}
	public static String getAccountID(Context c){
		return getPrefrence(c).getString("kAccountID", "");
	}
	public static void setSolutionType(Context c, String sType){
		sType = sType.trim();
		getEditor(c).putString("kSolutionType", sType).commit();
	}
	public static String getSolutionType(Context c){
		return getPrefrence(c).getString("kSolutionType", "");
	}
	public static void setMarketingPopupUrl(Context c, String url){
		url = url.trim();
		getEditor(c).putString("kMarketingPopupUrl", url).commit();
	}
	public static String getMarketingPopupUrl(Context c){
		return getPrefrence(c).getString("kMarketingPopupUrl", "");
	}
	public static void firstProcess(Context c, boolean isFP){
		getEditor(c).putBoolean("kFirstProcessV2", isFP).commit();
	}
	public static boolean firstProcess(Context c){
		// Defaults to true, so this reports true until firstProcess(c, false) has been stored.
		return getPrefrence(c).getBoolean("kFirstProcessV2", true);
	}
	/**
	 * Unlike the URL and ID setters, the app name and switch state are stored without trimming.
	 */
	public static void setAppName(Context c, String appName){
		getEditor(c).putString("kAppName", appName).commit();
	}
	public static String getAppName(Context c){
		return getPrefrence(c).getString("kAppName", "");
	}
	public static void setSwitchState(Context c, String switchState){
		getEditor(c).putString("kSwitchState", switchState).commit();
	}
	public static String getSwitchState(Context c){
		return getPrefrence(c).getString("kSwitchState", "");
	}
	public static void setAppBadge(Context c, Integer appBadge){
		// A null appBadge fails on unboxing before the write.
		getEditor(c).putInt("kAppBadge", appBadge).commit();
	}
	public static Integer getAppBadge(Context c){
		return getPrefrence(c).getInt("kAppBadge", 0);
	}
	/**
	 * Stored as plain JSON text, without the encryption used for user info; a null argument throws
	 * NullPointerException.
	 */
	public static void setLoginInfomation( Context c, JSONObject loginInfomation){
		getEditor(c).putString("kLoginInfomation", loginInfomation.toString() ).commit();
	}
	public static JSONObject getLoginInfomation( Context c ) {
		String _LoginInfomation = getPrefrence(c).getString("kLoginInfomation", null );
		if( _LoginInfomation == null ){
			return null;
		}
		try {
			return new JSONObject(_LoginInfomation) ;
		}catch ( Exception e ){
			e.printStackTrace();
			return null;
		}
	}
	public static void confirmPermission(Context c, boolean isConfirm){
		getEditor(c).putBoolean("kConfirmPermission", isConfirm).commit();
	}
	public static boolean confirmPermission(Context c){
		return getPrefrence(c).getBoolean("kConfirmPermission", false);
	}
}
