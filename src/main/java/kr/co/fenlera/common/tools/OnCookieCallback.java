package kr.co.fenlera.common.tools;

/**
 * Callback receiving a URL and whether an error occurred.
 */
public interface OnCookieCallback {
    void cbCookieCallback(String url, final boolean error);
}
