// Stand-in for rsea.tool.util.DipUtil of the outside rsea.tool library (not served by any registry).
package rsea.tool.util;

import android.content.res.Resources;
import android.util.TypedValue;

public class DipUtil {

    public static int toPixel(float dp, Resources res) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics()));
    }
}
