package kr.co.fenlera.base.core.theme;

import android.util.Log;

import kr.co.fenlera.base.core.theme.comp.ThemeEmpty;

import org.json.JSONObject;

public class ThemeFactory {
    private static String THEME_PACKAGE = "kr.co.fenlera.base.core.theme.comp";

    /**
     * The theme class is found by name: theme "t2" becomes ThemeT2 in the comp package, and it
     * must have an (Object, JSONObject) constructor. With no saved theme the empty theme is used.
     */
    public static CommonMkTheme createTheme(Object mkObject, JSONObject jObj) {
        if (jObj == null) return new ThemeEmpty(mkObject, new JSONObject());

        String theme = jObj.optString("theme");
        try {
            return (CommonMkTheme) Class.forName(THEME_PACKAGE + ".Theme" + theme.toUpperCase())
                    .getConstructor(Object.class, JSONObject.class)
                    .newInstance(mkObject, jObj);
        } catch (Exception e) {
            Log.d("ThemeFactory", "createTheme: ");

            return new ThemeEmpty(mkObject, jObj);
        }
    }
}
