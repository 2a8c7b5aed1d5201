// Stand-in for rsea.tool.util.ViewUtils of the outside rsea.tool library (not served by any registry).
package rsea.tool.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class ViewUtils {

    /**
     * Loads the image at url into the view with Glide.
     */
    public static void loadServerImage(Context context, ImageView view, String url) {
        Glide.with(context).load(url).into(view);
    }

    /**
     * Display width in pixels.
     */
    public static int calculateWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
