/*
 * Default theme that hides the bottom menu and gives the navigation bar a fixed look: a 52.3333dp
 * height, a translucent white background with a grey divider along the bottom, the activity title
 * in black, and a back button that calls onBackPressed. Subclasses such as ThemeCNAIN replace
 * applyMain but inherit this applyNavi.
 */
package kr.co.fenlera.base.core.theme.comp;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.co.goddak.magicapp.R;
import kr.co.fenlera.base.core.theme.CommonMkTheme;
import kr.co.fenlera.common.tools.AppUtils;

import org.json.JSONObject;

import rsea.tool.util.ViewUtils;

public class ThemeEmpty extends CommonMkTheme {

	public ThemeEmpty(Object object, JSONObject uiData) {
		super(object, uiData);
	}

	@Override
	public void applyMain() {
		LinearLayout menu = (LinearLayout) findViewById(R.id.wisa_menu);
		menu.setOrientation(LinearLayout.HORIZONTAL);
		menu.setVisibility(View.GONE);
	}

	@Override
	public void applyNavi() {
		final ViewGroup navibar = (ViewGroup) findViewById(R.id.wisa_navibar);
		// Screens without a navigation bar skip all styling.
		if (navibar == null)
			return;

		final TextView title = (TextView) findViewById(R.id.wisa_navibar_title);
		final ImageButton back = (ImageButton) findViewById(R.id.wisa_navibar_back);

		navibar.getLayoutParams().height = AppUtils.dpToPixel(getContext(), 52.3333F);
		// The back button's width is set to the bar height, making it a square hit area.
		back.getLayoutParams().width = AppUtils.dpToPixel(getContext(), 52.3333F);

		ShapeDrawable backDrawable = new ShapeDrawable(new Shape() {
			@Override
			public void draw(Canvas canvas, Paint paint) {
				canvas.drawColor(Color.parseColor("#e1ffffff"));
				paint.setColor(Color.parseColor("#cccccc"));
				// getWidth and getHeight here are the Shape's own size, set from the drawable's
				// bounds, so this draws a 1-pixel line along the bottom edge.
				canvas.drawRect(0, getHeight() - 1, getWidth(), getHeight(),
						paint); // 하부 구분선

			}
		});

		navibar.setBackgroundDrawable(backDrawable);

		title.setTextSize(15f);
		title.setTextColor(Color.parseColor("#000000"));
		title.setText(getActivity().getTitle());

		ViewUtils.loadServerImage(getContext(), back, "https://assets.example/img/theme/T2/ic_navi_back.png");

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
	}
}
