/*
 * Builds a two-row menu under the main web view from the theme's JSON. applyMain sets a bottom
 * margin on the web view's container, then builds a top row and a bottom row of equal-width
 * buttons from the "menus" arrays and stacks them in the wisa_menu layout. A button's click tag
 * either goes to ThemeApply as a built-in action, or is looked up in TOP_LINK_MAP for a URL that
 * eventHandle loads into the web view. A bottom item tagged "push" also gets a badge image, which
 * Glide loads and which is placed over that button's column in the menu layout's parent.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.HashMap;
import java.util.Map;

import kr.co.goddak.magicapp.R;
import kr.co.fenlera.base.component.WWebClient;
import kr.co.fenlera.base.core.WWebView;
import kr.co.fenlera.base.core.theme.ThemeApply;
import kr.co.fenlera.base.core.tools.WInfo;
import kr.co.fenlera.common.tools.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import rsea.tool.util.DipUtil;
import rsea.tool.util.ViewUtils;

public class ThemeTESTNAIN extends ThemeEmpty {
    public FrameLayout loginButton;
    public FrameLayout mypageButton;
    public FrameLayout settingButton;
    public FrameLayout openButton;
    private LinearLayout menuLayout;
    public LinearLayout menu1Layout;
    LinearLayout menu2Layout;
    /**
     * Set only when a bottom item has click "push"; it stays null otherwise, and applyMain checks
     * that before attaching a badge.
     */
    public ImageView newBadge;
    private WWebView mainView;
    private WWebClient mainClient;
    /**
     * Index of the "push" button in the bottom row, read later by the badge's Glide listener; -1
     * until such an item is seen.
     */
    private int positionPos = -1;
    /**
     * Row heights in dp; applyMain uses them to size each row, and TOP_MENU_HEIGHT also shifts the
     * badge down past the top row.
     */
    final float BOTTOM_MENU_HEIGHT = 52.3333f;
    final float TOP_MENU_HEIGHT = 25.3333f;
    /**
     * Maps a button's click tag to its page_url, for both rows; it is filled before eventHandle
     * runs for that button, so the link is already there when the tag is set.
     */
    final Map<String, String> TOP_LINK_MAP = new HashMap<>();

    public ThemeTESTNAIN(Object object, JSONObject roottheme) {
        super(object, roottheme);
    }


    @Override
    public void applyMain() {
        final JSONObject menus = uiData.optJSONObject("menus");
        final JSONObject menusBg=uiData.optJSONObject("menusBg");


        // If the activity has no wisa_webview, nothing else is built.
        mainView = getActivity().findViewById(R.id.wisa_webview);
        if (mainView == null)
            return;
        RelativeLayout.LayoutParams mainParams = (RelativeLayout.LayoutParams) ((ViewGroup) mainView.getParent()).getLayoutParams();
        // An anchor of 0 clears the ABOVE rule, so the container is no longer positioned above
        // another view and only the margin below keeps it clear of the menu.
        mainParams.addRule(RelativeLayout.ABOVE, 0);
        // 77.6666 dp equals TOP_MENU_HEIGHT plus BOTTOM_MENU_HEIGHT (25.3333 + 52.3333), so the
        // margin matches the two stacked rows.
        mainParams.bottomMargin = AppUtils.dpToPixel(getContext(), 77.6666f);


        menuLayout = (LinearLayout) findViewById(R.id.wisa_menu);
        menuLayout.setOrientation(LinearLayout.VERTICAL);
        // WRAP_CONTENT lets the vertical layout take the summed height of both rows added at the
        // end.
        menuLayout.getLayoutParams().height= ViewGroup.LayoutParams.WRAP_CONTENT;
        menu1Layout = new LinearLayout(getContext());
        menu2Layout = new LinearLayout(getContext());
        menu1Layout.setOrientation(LinearLayout.HORIZONTAL);
        menu2Layout.setOrientation(LinearLayout.HORIZONTAL);
        menu1Layout.setWeightSum(menus.optInt("bottom"));
        menu2Layout.setWeightSum(menus.optInt("top"));


        // 하단 메뉴 Border.

        ShapeDrawable bottomDrawable= new ShapeDrawable(new Shape() {
            @Override
            public void draw(Canvas canvas, Paint paint) {
                // Color.parseColor throws IllegalArgumentException on an empty or malformed
                // string, so a bad menusBg value fails at draw time.
                canvas.drawColor(Color.parseColor(menusBg.optString("bottom")));
                paint.setColor(Color.parseColor("#c7c7c7"));
                paint.setStrokeWidth(0);
                // Fills a rectangle one pixel high along the top edge, which is the grey border
                // line above the bottom row.
                canvas.drawRect(0,0, canvas.getWidth(), 1,paint);
            }
        });

        menu1Layout.setBackgroundDrawable(bottomDrawable);

        // 하단버튼 생성.

        final JSONArray bottom = menus.optJSONArray("bottom");
        for (int i = 0; i < bottom.length(); i++) {
            final JSONObject item = bottom.optJSONObject(i);
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Passing the row as root with attach false makes the inflater generate
            // LinearLayout.LayoutParams, which the weight cast below depends on.
            FrameLayout button = (FrameLayout) inflater.inflate(R.layout.w_imagebutton_bottom, menu1Layout, false);
            // setOnClickListener in eventHandle makes link buttons clickable again.
            button.setClickable(false);
            // Width 0 with weight 1 shares the row width equally between the buttons.
            button.getLayoutParams().width = 0;
            button.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            ((LinearLayout.LayoutParams) button.getLayoutParams()).weight = 1.0f;
            // Child 0 is the icon ImageView; setButtonTitle writes to child 1.
            ViewUtils.loadServerImage(getContext(), (ImageView) button.getChildAt(0), item.optString("icon_url"));
            setButtonTitle(item.optString("click"), button);
            TOP_LINK_MAP.put(item.optString("click"), item.optString("page_url"));
            // eventHandle copies the map value into the tag right away, so a later put under the
            // same click key from the other row does not change this button's URL.
            eventHandle(item.optString("click"), button);
            menu1Layout.addView(button);

            // With more than one "push" item, the last one wins for both positionPos and newBadge.
            if(item.optString("click").equals("push")){
                positionPos=i;
                final ImageView isNew = new ImageView(getContext());
                // Square badge, 23.33 dp per side, converted to pixels.
                int width=DipUtil.toPixel(23.33333f,getContext().getResources());
                int height=width;
                isNew.setLayoutParams(new RelativeLayout.LayoutParams(width,height));
                Glide.with(getContext()).load(item.optString("badge_url")).listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // Returning false lets Glide continue its normal handling of the failure.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // Column width is the screen width divided by "bottomNm". For example,
                        // 1080 px across 5 columns gives 216 px.
                        float tmpWidth=(float) ViewUtils.calculateWidth(getContext())/menus.optInt("bottomNm");
                        int realWidth=(int)tmpWidth;
                        int bottomWidth=AppUtils.dpToPixel(getContext(),51);
                        // Centres the drawable vertically in a 51 dp band, then moves it down by
                        // the top row's height, since the bottom row sits below it.
                        isNew.setY(bottomWidth/2-resource.getIntrinsicHeight()/2+DipUtil.toPixel(TOP_MENU_HEIGHT,getContext().getResources()));
                        // Centre of column positionPos minus half the drawable, plus 20 dp. For
                        // example, with 216 px columns, positionPos 2 and a 60 px drawable: 2*216
                        // + 108 - 30 = 510 px, then plus 20 dp.
                        isNew.setX(((positionPos)*realWidth+(realWidth/2)-resource.getIntrinsicWidth()/2)+AppUtils.dpToPixel(getContext(), 20));

                        return false;
                    }
                }).into(isNew);
                // A fixed id, so the badge can be found later with R.id.wisa_push_isnew.
                isNew.setId(R.id.wisa_push_isnew);
                newBadge=isNew;

            }



        }

        // 상단 메뉴 Border.
        ShapeDrawable topDrawable= new ShapeDrawable(new Shape() {
            @Override
            public void draw(Canvas canvas, Paint paint) {
                canvas.drawColor(Color.parseColor(menusBg.optString("top")));
                canvas.drawRect(0,0, canvas.getWidth(), 1,paint);
            }
        });
        menu2Layout.setBackgroundDrawable(topDrawable);

        // 상단버튼 생성.
        final JSONArray top = menus.optJSONArray("top");
        for (int i = 0; i < top.length(); i++) {
            final JSONObject item = top.optJSONObject(i);
            LayoutInflater inflater = LayoutInflater.from(getContext());
            FrameLayout button = (FrameLayout) inflater.inflate(R.layout.w_imagebutton_top, menu2Layout, false);
            button.setClickable(false);
            button.getLayoutParams().width = 0;
            ((LinearLayout.LayoutParams) button.getLayoutParams()).weight = 1.0f;
            setButtonTitle(item.optString("click"), button);
            TOP_LINK_MAP.put(item.optString("click"), item.optString("page_url"));
            eventHandle(item.optString("click"), button);
            menu2Layout.addView(button);
        }

        // The top row (menu2Layout) is added first and the bottom row (menu1Layout) second, so the
        // vertical layout shows them in that order.
        menuLayout.addView(menu2Layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                AppUtils.dpToPixel(getContext(), TOP_MENU_HEIGHT)
        ));
        menuLayout.addView(menu1Layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                AppUtils.dpToPixel(getContext(), BOTTOM_MENU_HEIGHT)
        ));


        // 알람 버튼이 없으면 배지도 없다.
        if (newBadge != null)
            ((ViewGroup)menuLayout.getParent()).addView(newBadge);

    }

    // 버튼 이벤트.
    private void eventHandle(String tag, View button) {
        // Built-in actions are wired by ThemeApply and return early, so they get no URL tag or
        // listener here.
        if (ThemeApply.ableAction(tag)) {
            ThemeApply.applyAction(getObject(), button, tag);
            return;
        }

        // Both rows put their tags in TOP_LINK_MAP first; an entry with no page_url links the API
        // URL itself.
        button.setTag(TOP_LINK_MAP.get(tag));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Absolute and javascript: URLs load as they are; any other tag is treated as a
                // path and added to the API URL, e.g. "/mypage" becomes API_URL + "/mypage".
                if (v.getTag().toString().startsWith("http") || v.getTag().toString().startsWith("https")) {
                    mainView.loadUrl(v.getTag().toString());
                } else if (v.getTag().toString().startsWith("javascript:")) {
                    mainView.loadUrl(v.getTag().toString());
                } else {
                    mainView.loadUrl(WInfo.getAPI_URL(getContext()) + v.getTag().toString());
                }
            }
        });
    }

    /**
     * Fills child 1's TextView with a Korean label for known click tags; any other tag keeps
     * whatever text the inflated layout already has.
     */
    private void setButtonTitle(String click, FrameLayout button) {
        if (click.equals("prev")) {
            ((TextView) button.getChildAt(1)).setText("뒤로");
        } else if (click.equals("next")) {
            ((TextView) button.getChildAt(1)).setText("앞으로");
        } else if (click.equals("reload")) {
            ((TextView) button.getChildAt(1)).setText("새로고침");
        } else if (click.equals("home")) {
            ((TextView) button.getChildAt(1)).setText("홈");
        } else if (click.equals("push")) {
            ((TextView) button.getChildAt(1)).setText("알람");
        } else if (click.equals("setting")) {
            ((TextView) button.getChildAt(1)).setText("설정");
        } else if (click.equals("category")) {
            ((TextView) button.getChildAt(1)).setText("카테고리");
        } else if (click.equals("latest_prd")) {
            ((TextView) button.getChildAt(1)).setText("최근본상품");
        } else if (click.equals("cart")) {
            ((TextView) button.getChildAt(1)).setText("장바구니");
        } else if (click.equals("mypage")) {
            ((TextView) button.getChildAt(1)).setText("마이페이지");
        }
    }
}
