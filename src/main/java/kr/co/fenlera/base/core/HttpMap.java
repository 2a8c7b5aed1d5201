/*
 * Holds the notification list page address that WNofiActivity opens.
 */
package kr.co.fenlera.base.core;

public class HttpMap {
    public static final String PUSH_PAGE = "https://admin.noticehub.example/notice/user_list.php";
}
