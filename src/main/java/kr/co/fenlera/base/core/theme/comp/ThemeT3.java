/*
 * Hides the wisa_menu row entirely in applyMain, so this theme shows no bottom menu. The rest of
 * its behaviour comes from ThemeEmpty.
 */
package kr.co.fenlera.base.core.theme.comp;

import android.view.View;
import android.widget.LinearLayout;

import kr.co.goddak.magicapp.R;

import org.json.JSONObject;

public class ThemeT3 extends ThemeEmpty {
    
    public ThemeT3(Object base, JSONObject uijson) {
        super(base, uijson);
    }

    private int positionPos = -1;

    @Override
    public void applyMain() {
        final LinearLayout layout =
                (LinearLayout) findViewById(R.id.wisa_menu);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        // GONE, rather than INVISIBLE, means the row takes no layout space.
        layout.setVisibility(View.GONE);
    }
}
