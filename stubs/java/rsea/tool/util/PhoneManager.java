// Stand-in for rsea.tool.util.PhoneManager of the outside rsea.tool library (not served by any registry).
package rsea.tool.util;

import android.content.Context;

public class PhoneManager {

    /**
     * Turns an international Korean number into the domestic form ("+821012345678" -> "01012345678").
     * Separators are dropped; a domestic number stays as it is; null gives "".
     */
    public static String getGeneralPhone(Context context, String phone) {
        if (phone == null) return "";
        String no = phone.replaceAll("[^0-9+]", "");
        if (no.startsWith("+82")) no = "0" + no.substring(3);
        return no;
    }
}
