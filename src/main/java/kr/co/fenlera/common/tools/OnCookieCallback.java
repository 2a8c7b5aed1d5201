/*
 * Callback receiving a string value and a success flag.
 */
package kr.co.fenlera.common.tools;

public interface OnCookieCallback {
    void cbCookieCallback(String value, final boolean success);
}
