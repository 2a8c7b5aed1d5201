/*
 * Request codes for activity results and permission requests. All eight values differ, so a result
 * handler can tell them apart, and each fits in 16 bits.
 */
package kr.co.fenlera.common;

public class ActivityReq {
    public static final int REQUEST_LOGIN               = 38144;
    public static final int REQUEST_PERMISSION          = 85;
    public static final int REQUEST_GPS                 = 86;
    public static final int REQUEST_CODE_INPUT_FILE     = 36999;
    public static final int REQUEST_CODE_GPS            = 37000;
    public static final int REQUEST_NOTI                = 32896;
    public static final int REQUEST_PERMISSION_AC       = 21845;  // 0x5555;
    public static final int REQUEST_PERMISSION_SETTING  = 1365;   // 0x0555;
}
