/*
 * Builds a single-row bottom menu and styles the navigation bar from the theme's JSON. applyMain
 * turns each entry of the "menus" array into an equal-width icon slot in wisa_menu and binds its
 * action through ThemeApply. For "push" entries it also loads a badge image with Glide and places
 * it over the row by absolute coordinates. applyNavi sizes and colours wisa_navibar from the
 * "navibar" object, shows the activity title, and makes the back button call onBackPressed.
 */
package kr.co.fenlera.base.core.theme.comp;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import kr.co.goddak.magicapp.R;
import kr.co.fenlera.base.core.theme.CommonMkTheme;
import kr.co.fenlera.base.core.theme.ThemeApply;
import kr.co.fenlera.common.tools.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import rsea.tool.util.DipUtil;
import rsea.tool.util.ViewUtils;

public class ThemeT2 extends CommonMkTheme {

    public ThemeT2(Object base, JSONObject uijson) {
        super(base, uijson);
    }

    /**
     * Holds the index of the last "push" entry seen in applyMain, or -1 when there is none.
     */
    private int positionPos = -1;

    @Override
    public void applyMain() {
        // uiData must contain a "menus" array, because its length is read straight away.
        final JSONArray menus = uiData.optJSONArray("menus");

        final LinearLayout layout = (LinearLayout) findViewById(R.id.wisa_menu);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        // The weight sum equals the entry count and each slot gets weight 1, so 4 entries each
        // take a quarter of the row.
        layout.setWeightSum(menus.length());

        // The background is redrawn on each draw: it is filled with menusBg, then a 1-pixel grey
        // line is drawn along the top as a separator. menusBg must be a string Color.parseColor
        // accepts, such as "#rrggbb", or drawing throws.
        layout.setBackgroundDrawable(new ShapeDrawable(new Shape() {
            @Override
            public void draw(Canvas canvas, Paint paint) {
                canvas.drawColor(Color.parseColor(uiData.optString("menusBg")));
                paint.setColor(Color.parseColor("#c7c7c7"));
                paint.setStrokeWidth(0);
                canvas.drawRect(0, 0, canvas.getWidth(), 1, paint);
            }
        }));

        for (int i = 0; i < menus.length(); i++) {
            JSONObject object = menus.optJSONObject(i);
            // attachToRoot is false, so the frame gets LinearLayout params to adjust but is added
            // to the row only at the end of the loop.
            FrameLayout frameLayout =
                    (FrameLayout) LayoutInflater.from(getContext())
                            .inflate(R.layout.w_imagebutton_v2, layout, false);

            frameLayout.setClickable(false);
            // A width of 0 with weight 1 lets the LinearLayout split the width evenly by weight
            // instead of by measured content.
            frameLayout.getLayoutParams().width = 0;
            frameLayout.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            ((LinearLayout.LayoutParams) frameLayout.getLayoutParams()).weight = 1;

            // The inflated layout's first child is used as the icon, so it has to be an ImageView.
            ViewUtils.loadServerImage(getContext(), (ImageView) frameLayout.getChildAt(0),
                    object.optString("icon_url"));

            ThemeApply.applyAction(getObject(), frameLayout, object.optString("click"));

            if(object.optString("click").equals("push")) {
                positionPos = i;
                // A final copy of the loop index, so the Glide callback that runs later can read
                // it.
                final int itemPos = i;

                final ImageView isNew = new ImageView(getContext());
                // The badge is a 23.33333 dp square.
                final int newSize = DipUtil.toPixel(23.33333f, getContext().getResources());
                isNew.setLayoutParams(new RelativeLayout.LayoutParams(newSize, newSize));
                isNew.setScaleType(ImageView.ScaleType.CENTER);

                // Both callbacks return false, so Glide still does its own handling, showing the
                // image or the failure result in isNew.
                Glide.with(getContext())
                        .load(object.optString("badge_url"))
                        .listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                // Each slot's width is the value from ViewUtils.calculateWidth
                                // divided by the entry count. With 1080 and 4 entries, sizeOfItem
                                // is 270.
                                final int sizeOfItem = (int) (ViewUtils.calculateWidth(getContext()) / menus.length());
                                final int menuHeight = DipUtil.toPixel(55.3333f, getContext().getResources());
                                // The badge is centred vertically in a 55.3333 dp band, using
                                // integer division on half the band and half the image height.
                                isNew.setY(menuHeight / 2 - resource.getIntrinsicHeight() / 2);
                                // This places the badge at the center of its own push slot, then
                                // shifts it 20 dp right so it sits beside the icon rather than
                                // over it.
                                isNew.setX((itemPos * sizeOfItem) + (sizeOfItem / 2) - resource.getIntrinsicWidth() / 2 + AppUtils.dpToPixel(getContext(), 20));
                                return false;
                            }
                        })
                        .into(isNew);

                // The badge goes into the menu's parent rather than the row, so it floats over the
                // slots without taking a weighted share.
                ViewGroup parent = (ViewGroup) layout.getParent();

                // The id lets other code find the badge view with R.id.wisa_push_isnew.
                isNew.setId(R.id.wisa_push_isnew);

                parent.addView(isNew);
            }

            layout.addView(frameLayout);
        }
    }

    @Override
    public void applyNavi() {
        // Screens without a navigation bar skip all navigation styling.
        final ViewGroup group = (ViewGroup) findViewById(R.id.wisa_navibar);
        if (group == null) {
            return;
        }

        final TextView title = (TextView) findViewById(R.id.wisa_navibar_title);
        final ImageButton back = (ImageButton) findViewById(R.id.wisa_navibar_back);

        // uiData must hold a "navibar" object. Its "height" sets both the bar height and the back
        // button width, giving a square button.
        final JSONObject json = uiData.optJSONObject("navibar");

        group.getLayoutParams().height = AppUtils.dpToPixel(getContext(), (float) json.optDouble("height"));
        back.getLayoutParams().width = AppUtils.dpToPixel(getContext(), (float) json.optDouble("height"));

        // Fills with the "bg" colour, then draws a 1-pixel grey line along the bottom edge, using
        // the shape's own size.
        group.setBackgroundDrawable(new ShapeDrawable(new Shape() {
            @Override
            public void draw(Canvas canvas, Paint paint) {
                canvas.drawColor(Color.parseColor(json.optString("bg")));
                paint.setColor(Color.parseColor("#cccccc"));
                canvas.drawRect(0, getHeight() - 1, getWidth(), getHeight(), paint);
            }
        }));

        // title_size is passed to setTextSize, which treats it as scaled pixels.
        title.setTextSize((float) json.optDouble("title_size"));
        title.setTextColor(Color.parseColor(json.optString("title_color")));
        title.setText(getActivity().getTitle());

        ViewUtils.loadServerImage(getContext(), back, json.optString("icon_url"));

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }
}
