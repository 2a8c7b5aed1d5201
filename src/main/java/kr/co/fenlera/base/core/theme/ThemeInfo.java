/*
 * Stores the intro JSON and the theme JSON as strings in the private _theme_app SharedPreferences
 * file and parses them back when read.
 */
package kr.co.fenlera.base.core.theme;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

public class ThemeInfo {
    private static String PREF_APP = "_theme_app";

    /**
     * Upper-case theme names, matching the form ThemeFactory appends to "Theme", so T2 names class
     * ThemeT2.
     */
    public static final String[] ABLE_THEME = new String[]{"T1", "T2", "T3", "T4"};

    private static SharedPreferences getPrefrence(Context context) {
        return context.getSharedPreferences(PREF_APP, Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor getEditor(Context context) {
        return context.getSharedPreferences(PREF_APP, Context.MODE_PRIVATE).edit();
    }


    public static void setIntroInfo(Context context, JSONObject info) {
        // commit writes synchronously before returning; info must not be null.
        getEditor(context).putString("kIntroInfoV4", info.toString()).commit();
    }

    public static JSONObject getIntroInfo(Context context) {
        String infoStr = getPrefrence(context).getString("kIntroInfoV4", null);
        try {
            // A missing key yields null, which the JSONObject constructor rejects, so both missing
            // and malformed data return null.
            return new JSONObject(infoStr);
        } catch (Exception e) {
            return null;
        }
    }


    public static void setThemeInfo(Context context, JSONObject info) {
        String data = null;
        if (info != null) data = info.toString();
        // A null info stores null, which SharedPreferences treats as removing the key, so
        // getThemeInfo then returns null.
        getEditor(context).putString("kThemeInfoV2", data).commit();
    }

    public static JSONObject getThemeInfo(Context context) {
        String themeInfo = getPrefrence(context).getString("kThemeInfoV2", null);
        try {
            return new JSONObject(themeInfo);
        } catch (Exception e) {
            return null;
        }
    }


}
