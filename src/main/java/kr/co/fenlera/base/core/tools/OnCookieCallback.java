/*
 * Reports the cookie string handed to create_cookie and whether setting it succeeded.
 */
package kr.co.fenlera.base.core.tools;

public interface OnCookieCallback {
    public void cbCookieCallback(String value, boolean success);
}
