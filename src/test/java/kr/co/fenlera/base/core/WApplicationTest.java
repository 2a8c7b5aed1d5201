/*
 * Checks the application's start-up work as seen from the first screen. It reads app.properties,
 * builds the "gps" func with the application as its context, shows an intro image saved by an
 * earlier start, and reports the front screen to the statistics endpoint.
 */
package kr.co.fenlera.base.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import kr.co.fenlera.AppTestBase;
import kr.co.fenlera.base.core.theme.ThemeInfo;
import kr.co.fenlera.common.AppProperties;
import kr.co.fenlera.common.func.FuncInstance;
import kr.co.fenlera.common.func.WSFunc;
import kr.co.fenlera.func_gps.GPSManager;
import kr.co.goddak.magicapp.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class WApplicationTest extends AppTestBase {

    @Test
    public void startLoadsPartsAndShowsSavedIntro() throws Exception {
        // app.properties read, "gps" func built from app.func.gps.class
        assertEquals("kr.co.goddak.magicapp", AppProperties.getInstance().get("app.id"));
        FuncInstance gps = WSFunc.getInstance().instance("gps");
        assertTrue(gps instanceof GPSManager);
        // The func's context is read through reflection on FuncInstance's "context" field, and it
        // must be the application object itself.
        Field context = FuncInstance.class.getDeclaredField("context");
        context.setAccessible(true);
        assertSame(app, context.get(gps));

        // an intro saved by an earlier start
        Bitmap bitmap = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = new File(app.getFilesDir(), "intro.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Intro info version 1 with one part pointing at the saved file; it is stored before the
        // activity is built so the splash reads it at start.
        ThemeInfo.setIntroInfo(app, new JSONObject().put("version", 1).put("part",
                new JSONArray().put(new JSONObject().put("file", file.getAbsolutePath()).put("fileType", "jpg"))));

        Activity activity = Robolectric.buildActivity(WMainActivity.class).setup().get();
        ViewGroup splash = activity.findViewById(R.id.wisa_intro_splash);
        ImageView image = (ImageView) splash.getChildAt(0);
        assertEquals(View.VISIBLE, image.getVisibility());
        // With an image part shown, the splash's second child stays hidden.
        assertEquals(View.GONE, splash.getChildAt(1).getVisibility());
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // A width of 40 and a red pixel show the drawable is the saved file's bitmap at its own
        // size.
        assertEquals(40, shown.getWidth());
        assertEquals(Color.RED, shown.getPixel(5, 5));

        // WSTracker reports the screen that came to the front
        waitFor(() -> sent("set_statistic") > 0);
        // The first statistics entry names the activity by its simple class name.
        assertEquals("WMainActivity", server.state().getJSONArray("statistics").getJSONObject(0).getString("page"));
    }
}
