/*
 * Holds shared string keys that name where a theme is applied.
 */
package kr.co.fenlera.common.tools;

public class AppCont {
    public static final String APPLY_THEME_MAIN = "apply_main";
    public static final String APPLY_THEME_SETTING_PAGE = "apply_setting_page";
    public static final String APPLY_THEME_NOTI_PAGE = "apply_noti_page";
}
