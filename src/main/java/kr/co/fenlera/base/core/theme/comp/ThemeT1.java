/*
 * Builds a single bottom menu row from the uiData "menus" array and styles the navigation bar from
 * the "navibar" object. Each menu entry becomes an equal-width image button with a bundled icon
 * tinted by "menuIcon", and ThemeApply attaches its action. When a "push" entry exists, a badge
 * image is placed over that button in the menu's parent.
 */
package kr.co.fenlera.base.core.theme.comp;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import kr.co.goddak.magicapp.R;
import kr.co.fenlera.base.core.theme.CommonMkTheme;
import kr.co.fenlera.base.core.theme.ThemeApply;
import kr.co.fenlera.common.tools.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import rsea.tool.util.ViewUtils;

public class ThemeT1 extends CommonMkTheme {

	/**
	 * Maps click names to drawable resource names. It is shared by all instances and filled once
	 * when the class loads.
	 */
	private static HashMap<String, String> menus_map = new HashMap<String, String>();

	static {
		menus_map.put("prev", "ic_a_prev");
		menus_map.put("next", "ic_a_next");
		menus_map.put("reload", "ic_a_refresh");
		menus_map.put("home", "ic_a_home");
		menus_map.put("share", "ic_a_share");
		menus_map.put("push", "ic_a_menu");
		menus_map.put("setting", "ic_a_tab");
	}

	public ThemeT1(Object object, JSONObject uiData) {
		super(object, uiData);
	}

	@Override
	public void applyMain() {
		JSONArray menusArr = uiData.optJSONArray("menus");
		LinearLayout menu = (LinearLayout) findViewById(R.id.wisa_menu);
		menu.setOrientation(LinearLayout.HORIZONTAL);
		// The weight sum equals the entry count, and each button gets weight 1, so every button
		// takes an equal share of the width.
		menu.setWeightSum(menusArr.length());
		menu.getLayoutParams().height = AppUtils.dpToPixel(getContext(), (float) uiData.optDouble("menusSize"));
		menu.setBackgroundDrawable(new ShapeDrawable(new Shape() {
			@Override
			public void draw(Canvas canvas, Paint paint) {
				canvas.drawColor(Color.parseColor(uiData.optString("menusBg")));
				paint.setColor(Color.parseColor("#c7c7c7"));
				paint.setStrokeWidth(0);
				// Draws a 1-pixel grey divider along the top edge over the configured background
				// colour.
				canvas.drawRect(0, 0, canvas.getWidth(), 1, paint);
			}
		}));

		int push_index = -1;

		for (int i = 0; i < menusArr.length(); i++) {
			JSONObject obj = menusArr.optJSONObject(i);
			ImageButton imgBtn = (ImageButton) LayoutInflater.from(getContext()).inflate(R.layout.w_imagebutton, menu,
					false);
			imgBtn.setClickable(false);
			imgBtn.setScaleType(ImageView.ScaleType.CENTER);
			imgBtn.getLayoutParams().width = 0;
			imgBtn.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;

			((LinearLayout.LayoutParams) imgBtn.getLayoutParams()).weight = 1;

			String iconName = menus_map.get(obj.optString("click"));
			// An unmapped click name gives 0, and getIdentifier also returns 0 for a missing
			// drawable. setImageResource(0) then leaves the button without an icon.
			int icon = iconName == null ? 0 : getContext().getResources().getIdentifier(iconName, "drawable",
					getContext().getPackageName());

			imgBtn.setColorFilter(Color.parseColor(uiData.optString("menuIcon")));
			imgBtn.setScaleType(ImageView.ScaleType.CENTER);
			imgBtn.setImageResource(icon);

			ThemeApply.applyAction(getObject(), imgBtn, obj.optString("click"));

			// If several entries are "push", the last one's index wins.
			if (obj.optString("click").equals("push"))
				push_index = i;

			menu.addView(imgBtn);
		}

		if (push_index >= 0) {
			ImageView isnew = new ImageView(getContext());

			BitmapDrawable isnew_icon = (BitmapDrawable) getContext().getResources().getDrawable(
					getContext().getResources().getIdentifier("ic_a_isnew", "drawable", getContext().getPackageName()));
			isnew.setImageDrawable(isnew_icon);
			isnew.setScaleType(ImageView.ScaleType.CENTER);

			ViewGroup parent = (ViewGroup)menu.getParent();
			
			// Assumes equal slots across the full screen width. Example: a 1080px screen with 4
			// entries gives 270px slots. Push at index 1 with a 30px-wide icon gives 270 + 135 -
			// 15 = 390px, plus 20dp.
			int eachbtnWidth = (int) ((float) ViewUtils.calculateWidth(getContext()) / menusArr.length());
			// Centres the badge vertically in a row of menusSize dp. At 50dp and density 2, that
			// is 100/2 = 50px minus half the icon height.
			isnew.setY((AppUtils.dpToPixel(getContext(), (float) uiData.optDouble("menusSize")) / 2)
					- isnew_icon.getIntrinsicHeight() / 2);

			isnew.setX((push_index * eachbtnWidth + (eachbtnWidth / 2) - isnew_icon.getIntrinsicWidth() / 2 )
					+ AppUtils.dpToPixel(getContext(), 20));
			isnew.setId(R.id.wisa_push_isnew);
			// The badge is added to the menu's parent, so its X and Y are measured in that parent,
			// not in the menu row.
			parent.addView(isnew);
		}
	}

	@Override
	public void applyNavi() {
		final ViewGroup navibar = (ViewGroup) findViewById(R.id.wisa_navibar);
		if (navibar == null)
			return;

		final TextView title = (TextView) findViewById(R.id.wisa_navibar_title);
		final ImageButton back = (ImageButton) findViewById(R.id.wisa_navibar_back);

		final JSONObject json = uiData.optJSONObject("navibar");

		// The bar height, the back button width and the title size and colour all come from the
		// "navibar" object in uiData.
		navibar.getLayoutParams().height = AppUtils.dpToPixel(getContext(), (float) json.optDouble("height"));
		back.getLayoutParams().width = AppUtils.dpToPixel(getContext(), (float) json.optDouble("height"));

		ShapeDrawable backDrawable = new ShapeDrawable(new Shape() {
			@Override
			public void draw(Canvas canvas, Paint paint) {
				canvas.drawColor(Color.parseColor(json.optString("bg")));
				paint.setColor(Color.parseColor("#cccccc"));
				canvas.drawRect(0, getHeight() - 1, getWidth(), getHeight(),
						paint); // 하부 구분선

			}
		});
		// setBackground exists only from API 16, so older devices use the older
		// setBackgroundDrawable call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			navibar.setBackground(backDrawable);
		} else {
			navibar.setBackgroundDrawable(backDrawable);
		}
		title.setTextSize((float) json.optDouble("title_size"));
		title.setTextColor(Color.parseColor(json.optString("title_color")));
		title.setText(getActivity().getTitle());

		back.setImageResource(
				getContext().getResources().getIdentifier("ic_navi_back", "drawable", getContext().getPackageName()));

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
	}
}
