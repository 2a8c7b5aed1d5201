/*
 * Builds a two-row bottom menu: a basic row that stays in view and an extend row that slides up
 * over the web content. applyMain fills the basic row from "basic" and the extend row from the
 * enabled entries of "extends", stacks them in wisa_menu, and starts the extend row moved down out
 * of sight. A "more" entry toggles the extend row. Choosing an extend entry, or any scroll of the
 * web view, closes it. open, close and toggle share one piece of state, a Boolean tag on
 * menu2Layout, where null counts as closed.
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
import android.view.animation.AccelerateInterpolator;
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
import org.json.JSONException;
import org.json.JSONObject;

import rsea.tool.util.DipUtil;
import rsea.tool.util.ViewUtils;

public class ThemeT4 extends ThemeEmpty {

    public ThemeT4(Object base, JSONObject uijson) {
        super(base, uijson);

        // These are fixed paths keyed by action name; nothing in this class reads LINK_MAP.
        LINK_MAP.put("login", "/member/login.php");
        LINK_MAP.put("mypage", "/mypage/mypage.php");
        LINK_MAP.put("latest_prd", "/shop/click_prd.php");

        LINK_MAP.put("wish", "/mypage/wish_list.php");

        LINK_MAP.put("cart", "/shop/cart.php");
        LINK_MAP.put("deliver", "/mypage/order_list.php");

        LINK_MAP.put("location", "/board/?db=basic_1");
    }

    private int positionPos = -1;

    /**
     * All three heights are in dp. MENU_HEIGHT is the basic row height and the web view's bottom
     * margin, and EXTEND_MENU_HEIGHT is the extend row height.
     */
    final float MENU_HEIGHT = 52.3333f;
    final float EXTEND_MENU_HEIGHT = 70f;
    /**
     * Moving the 70 dp extend row down 71 dp puts it at 71 to 141 dp. Inside the 122.33 dp menu
     * column, that part lies wholly under the basic row at 70 to 122.33 dp, which is drawn over
     * it.
     */
    final float HIDE_MENU_HEIGHT = 71f;

    private LinearLayout menuLayout;
    private WWebView mainView;
    private WWebClient mainClient;

    public LinearLayout menu1Layout;
    public LinearLayout menu2Layout;
    LinearLayout testLayout;

    /**
     * The arrow and its background come from the "more" entry's frame. open and close fade them.
     */
    public View extend_arrow_view;
    public View extend_arrow_view_bg;
    /**
     * Keeps the badge of the last "push" entry so applyMain can add it to the menu's container
     * after both rows exist.
     */
    public ImageView newBadge;

    /**
     * Field initialisers run before the constructor body, so this map already exists when the
     * constructor fills it.
     */
    final Map<String, String> LINK_MAP = new HashMap<>();

    @Override
    public void applyMain() {
        // uiData must contain both "basic" and "extends" objects, each with a "menus" array.
        final JSONObject basic_object = uiData.optJSONObject("basic");
        final  JSONObject extend_object = uiData.optJSONObject("extends");

        final JSONArray basic_menus = basic_object.optJSONArray("menus");
        final JSONArray extend_menus = extend_object.optJSONArray("menus");


        final String basic_menusBg = basic_object.optString("menusBg");
        final String extend_menusBg = extend_object.optString("menusBg");

        final String extend_menusTitleColor = extend_object.optString("titleColor");



        JSONArray filter_array = new JSONArray();

        // Without a web view, the method returns before any menu is built or any layout is
        // changed.
        mainView = getActivity().findViewById(R.id.wisa_webview);
        if(mainView == null)
            return;

        // Keeps only entries whose "enable" is true. An entry with a missing or non-boolean
        // "enable" throws JSONException, which is printed and skipped. With 5 entries and 2
        // disabled, filter_array has 3 entries, which become the extend row's weight sum.
        for(int i = 0; i< extend_menus.length(); i++) {
            try {
                JSONObject object = extend_menus.getJSONObject(i);
                if(object.getBoolean("enable") == true) {

                    filter_array.put(object);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        // Adjusts the layout params of the web view's parent, so that parent must sit in a
        // RelativeLayout. Giving ABOVE an anchor of 0 drops that rule, and the bottom margin keeps
        // the content clear of the basic row only; the open extend row overlaps the content.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)((ViewGroup)mainView.getParent()).getLayoutParams();

        params.addRule(RelativeLayout.ABOVE, 0);
        params.bottomMargin = AppUtils.dpToPixel(getContext(), MENU_HEIGHT);

        menuLayout = (LinearLayout)findViewById(R.id.wisa_menu);
        menuLayout.setOrientation(LinearLayout.VERTICAL);
        // WRAP_CONTENT lets the column grow to both rows, 70 + 52.3333 dp.
        menuLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

        menu1Layout = new LinearLayout(getContext());
        menu2Layout = new LinearLayout(getContext());

        testLayout = new LinearLayout(getContext());

        menu1Layout.setOrientation(LinearLayout.HORIZONTAL);
        menu2Layout.setOrientation(LinearLayout.HORIZONTAL);

        testLayout.setOrientation(LinearLayout.HORIZONTAL);

        menu1Layout.setWeightSum(basic_menus.length());

        menu2Layout.setWeightSum(filter_array.length());

        ShapeDrawable basicDrawable = new ShapeDrawable(new Shape() {
            @Override
            public void draw(Canvas canvas, Paint paint) {
                canvas.drawColor(Color.parseColor(basic_menusBg));
                paint.setColor(Color.parseColor("#c7c7c7"));
                paint.setStrokeWidth(0);
                canvas.drawRect(0, 0, canvas.getWidth(), 1, paint);
            }
        });

        menu1Layout.setBackgroundDrawable(basicDrawable);

        for (int i = 0; i < basic_menus.length(); i++) {
            JSONObject object = basic_menus.optJSONObject(i);
            FrameLayout frameLayout =
                    (FrameLayout) LayoutInflater.from(getContext())
                            .inflate(R.layout.w_imagebutton_bottom, menu1Layout, false);

            // Basic entries do not use the bottom layout's second child.
            View center_dot = frameLayout.getChildAt(1);
            center_dot.setVisibility(View.GONE);

            frameLayout.setClickable(false);
            frameLayout.getLayoutParams().width = 0;
            frameLayout.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            ((LinearLayout.LayoutParams) frameLayout.getLayoutParams()).weight = 1;

            ViewUtils.loadServerImage(getContext(), (ImageView) frameLayout.getChildAt(0),
                    object.optString("icon_url"));

            // For a "more" entry, child 3 (the arrow) takes the extend row colour and child 2 (its
            // backing) takes the separator grey. Both start GONE at alpha 0 until open fades them
            // in. If several entries are "more", the last one's views are kept.
            if(object.optString("click").equals("more")){

                ImageView im = (ImageView) frameLayout.getChildAt(3);
                im.setColorFilter(Color.parseColor(extend_menusBg));

                ImageView im2 = (ImageView) frameLayout.getChildAt(2);
                im2.setColorFilter(Color.parseColor("#c7c7c7"));

                extend_arrow_view = frameLayout.getChildAt(3);
                extend_arrow_view.setVisibility(View.GONE);
                extend_arrow_view.setAlpha(0);


                extend_arrow_view_bg = frameLayout.getChildAt(2);
                extend_arrow_view_bg.setVisibility(View.GONE);
                extend_arrow_view_bg.setAlpha(0);
            }

            // Actions ThemeApply recognises are bound there. Anything else goes to eventHandle,
            // which wires only "more".
            if(ThemeApply.ableAction(object.optString("click"))) {
                ThemeApply.applyAction(getObject(), frameLayout, object.optString("click"));
            }

            else {
                eventHandle(object.optString("click"), frameLayout);
            }

            menu1Layout.addView(frameLayout);
            // The badge is not added to the row here. It is kept in newBadge and added to the
            // container once both rows exist.
            if(object.optString("click").equals("push")) {
                positionPos = i;

                final ImageView isNew = new ImageView(getContext());
                final int newSize = DipUtil.toPixel(23.33333f, getContext().getResources());
                isNew.setLayoutParams(new RelativeLayout.LayoutParams(newSize, newSize));

                Glide.with(getContext())
                        .load(object.optString("badge_url"))
                        .listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                final int sizeOfItem = (int) (ViewUtils.calculateWidth(getContext()) / basic_menus.length());
                                final int menuHeight = AppUtils.dpToPixel(getContext(), 51);
                                // The Y position adds the 70 dp extend row height, because the
                                // basic row sits under it. Assuming a density of 3, a 60 px image
                                // gives 153/2 - 30 = 46, plus 210 = 256 px.
                                isNew.setY((menuHeight / 2 - resource.getIntrinsicHeight() / 2) + DipUtil.toPixel(EXTEND_MENU_HEIGHT, getContext().getResources()));
                                // Reads positionPos when the image is ready, not when the request
                                // is made.
                                isNew.setX((positionPos * sizeOfItem) + (sizeOfItem / 2) - resource.getIntrinsicWidth() / 2 + AppUtils.dpToPixel(getContext(), 20));
                                return false;
                            }
                        })
                        .into(isNew);

                isNew.setId(R.id.wisa_push_isnew);
                newBadge = isNew;
            }

        }

        final ShapeDrawable extendDrawable = new ShapeDrawable(new Shape() {
            @Override
            public void draw(Canvas canvas, Paint paint) {
                canvas.drawColor(Color.parseColor(extend_menusBg));
                paint.setColor(Color.parseColor("#c7c7c7"));
                paint.setStrokeWidth(0);
                canvas.drawRect(0, 0, canvas.getWidth(), 1, paint);
            }
        });


        menu2Layout.setBackgroundDrawable(extendDrawable);

        for (int i = 0; i < filter_array.length(); i++) {
            JSONObject object = filter_array.optJSONObject(i);
            FrameLayout frameLayout =
                    (FrameLayout) LayoutInflater.from(getContext())
                            .inflate(R.layout.w_imagebutton_top, menu2Layout, false);

            frameLayout.setClickable(false);
            frameLayout.getLayoutParams().width = 0;
            frameLayout.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            ((LinearLayout.LayoutParams) frameLayout.getLayoutParams()).weight = 1;

            ViewUtils.loadServerImage(getContext(), (ImageView) frameLayout.getChildAt(0),
                    object.optString("icon_url"));

            // An entry with a title gets a 5 dp bottom margin on the icon and a 20 dp top margin
            // on the label, which then shows the title in titleColor. Untitled entries keep the
            // label as inflated.
            if(!object.optString("title").isEmpty()) {
                ((FrameLayout.LayoutParams) frameLayout.getChildAt(0).getLayoutParams()).bottomMargin = AppUtils.dpToPixel(getContext(), 5);
                ((FrameLayout.LayoutParams) frameLayout.getChildAt(1).getLayoutParams()).topMargin = AppUtils.dpToPixel(getContext(), 20);
                ((TextView) frameLayout.getChildAt(1)).setText(object.optString("title"));
                ((TextView) frameLayout.getChildAt(1)).setTextColor(Color.parseColor(extend_menusTitleColor));
            }

            // Extend entries are tested on page_url, not on click. Unrecognised URLs get a
            // listener that loads the page in the web view.
            if(ThemeApply.ableAction(object.optString("page_url"))) {
                ThemeApply.applyAction(getObject(), frameLayout, object.optString("page_url"));
            }

            else {
                eventHandle(object.optString("click"), frameLayout, object.optString("page_url"));
            }

            menu2Layout.addView(frameLayout);
        }


        // The extend row is added first and the basic row second. This puts the basic row at the
        // bottom and draws it over the hidden extend row.
        menuLayout.addView(menu2Layout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPixel(getContext(), EXTEND_MENU_HEIGHT)));

        menuLayout.addView(menu1Layout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPixel(getContext(),MENU_HEIGHT)));

        ViewGroup container = (ViewGroup) menuLayout.getParent();

        if (newBadge != null) {
            container.addView(newBadge);
        }

        // This is the starting closed position. The tag is still null, which open, close and
        // toggle read as closed.
        menu2Layout.setTranslationY(AppUtils.dpToPixel(getContext(), HIDE_MENU_HEIGHT));

        // Any scroll, in either direction, closes the extend row.
        mainView.addWScrollListener(new WWebView.WWebViewScrollListener() {
            @Override
            public void onScrollDy(int dy) {
                close();
            }
        });
    }


    /**
     * Only the name "more" gets a listener. Other names leave the view without one.
     */
    private void eventHandle(String name, View view){
        if(name.equals("more"))
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View viewParam) {
                    ((FrameLayout)viewParam).getChildAt(2);

                    toggle(viewParam);
                }
            });
    }

    private void eventHandle(String name, View view, String url){

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View viewParam) {
                // The page path is appended to the API base URL; for example "/shop/cart.php"
                // becomes that base followed by "/shop/cart.php". The extend row then closes.
                mainView.loadUrl(WInfo.getAPI_URL(getContext()) + url);
                close();
            }
        });

    }


    /**
     * Animates only when closed: the arrow fades in over 100 ms, its backing over 180 ms, and the
     * row slides to translationY 0 in 180 ms. The tag is set to true even when the row was already
     * open.
     */
    private void open(){
        Boolean bIsOpen = (Boolean)menu2Layout.getTag();
        if(bIsOpen == null)
            bIsOpen = false;

        if(!bIsOpen) {
            extend_arrow_view.setVisibility(View.VISIBLE);
            extend_arrow_view.animate().setInterpolator(new AccelerateInterpolator()).alpha(1).setDuration(100).start();

            extend_arrow_view_bg.setVisibility(View.VISIBLE);
            extend_arrow_view_bg.animate().setInterpolator(new AccelerateInterpolator()).alpha(1).setDuration(180).start();

            menu2Layout.animate().setInterpolator(new AccelerateInterpolator()).translationY(0).setDuration(180).start();
        }
        menu2Layout.setTag(true);
    }
    /**
     * Reverses open only when the tag says open, swapping the two fade durations and sliding the
     * row back down 71 dp. The tag becomes false either way, so calling it while closed does
     * nothing visible.
     */
    private void close(){
        Boolean bIsOpen = (Boolean)menu2Layout.getTag();
        if(bIsOpen == null)
            bIsOpen = false;

        if(bIsOpen) {
            extend_arrow_view.animate().setInterpolator(new AccelerateInterpolator()).alpha(0).setDuration(180).start();
            extend_arrow_view_bg.animate().setInterpolator(new AccelerateInterpolator()).alpha(0).setDuration(100).start();
            menu2Layout.animate().setInterpolator(new AccelerateInterpolator()).translationY(AppUtils.dpToPixel(getContext(), HIDE_MENU_HEIGHT)).setDuration(180).start();
        }
        menu2Layout.setTag(false);
    }

    /**
     * Picks open or close from the tag, so repeated taps on "more" alternate between them.
     */
    private void toggle(View viewParam){
        Boolean bIsOpen = (Boolean)menu2Layout.getTag();
        if(bIsOpen == null)
            bIsOpen = false;

        if(bIsOpen) {
            close();
        }else {
            open();
        }
    }

    /**
     * Sets the label, child 1, for nine fixed event names. Any other name leaves the text
     * unchanged.
     */
    private void setButtonTitle(String eventName, FrameLayout frameLayout){

        if(eventName.equals("prev")) {
            ((TextView)frameLayout.getChildAt(1)).setText("뒤로");
        }
        else if(eventName.equals("next")) {
            ((TextView)frameLayout.getChildAt(1)).setText("앞으로");
        }
        else if(eventName.equals("reload")) {
            ((TextView)frameLayout.getChildAt(1)).setText("새로고침");
        }
        else if(eventName.equals("home")) {
            ((TextView)frameLayout.getChildAt(1)).setText("홈");
        }
        else if(eventName.equals("push")) {
            ((TextView)frameLayout.getChildAt(1)).setText("알람");
        }
        else if(eventName.equals("login")) {
            ((TextView)frameLayout.getChildAt(1)).setText("로그인");
        }
        else if(eventName.equals("mypage")) {
            ((TextView)frameLayout.getChildAt(1)).setText("마이페이지");
        }
        else if(eventName.equals("setting")) {
            ((TextView)frameLayout.getChildAt(1)).setText("설정");
        }
        else if(eventName.equals("open")) {
            ((TextView)frameLayout.getChildAt(1)).setText("추가메뉴");
        }
    }
}
