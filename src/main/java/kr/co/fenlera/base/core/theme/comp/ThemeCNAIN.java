/*
 * Builds a two-row bottom menu from the "menus" and "menusBg" objects in uiData, under a web view
 * whose container keeps a bottom margin of one row. The lower row is always shown. The upper row
 * is pushed down by one row height so it sits behind the lower row until an "open" button slides
 * it up. Open state is kept as a Boolean tag on the upper row and read by open, close and toggle.
 * Any scroll of the web view closes the row again, and each page start shows either the login or
 * the mypage button depending on the stored user info.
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

public class ThemeCNAIN extends ThemeEmpty {

	/**
	 * Distance in dp that the upper row is shifted down while closed. It equals MENU_HEIGHT, so
	 * the closed row lies exactly over the lower row.
	 */
	final float HIDE_MENU_HEIGHT = 52.3333F;
	private LinearLayout menuLayout;
	LinearLayout menu2Layout;
	private WWebView mainView;
	private WWebClient mainClient;
	public ImageView newBadge;
	public FrameLayout loginButton;
	public FrameLayout mypageButton;
	public FrameLayout openButton;
	public FrameLayout settingButton;
	/**
	 * Index of the "push" entry in the bottom list, kept so the badge listener can place the badge
	 * over that button. It stays -1 when there is no such entry.
	 */
	private int positionPos = -1;

	public LinearLayout menu1Layout;
	final float MENU_HEIGHT = 52.3333F;

	public ThemeCNAIN(Object object, JSONObject uiData) {
		super(object, uiData);
	}

	@Override
	public void applyMain() {

		final JSONObject menus = uiData.optJSONObject("menus");
		final JSONObject menusBg = uiData.optJSONObject("menusBg");

		// Without the web view there is nothing to hang the scroll and page listeners on, so the
		// whole menu setup is skipped.
		mainView = getActivity().findViewById(R.id.wisa_webview);

		if (mainView == null)
			return;

		// set margins to bottom and set bottom margin.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ((ViewGroup) mainView
				.getParent()).getLayoutParams();
		// Clearing the ABOVE rule and setting a fixed bottom margin of one row means the web
		// content ends above the lower row only. The opened upper row then overlaps the page
		// rather than resizing it.
		layoutParams.addRule(RelativeLayout.ABOVE, 0);
		layoutParams.bottomMargin = AppUtils.dpToPixel(getContext(), MENU_HEIGHT);

		menuLayout = (LinearLayout) findViewById(R.id.wisa_menu);// 아래 메뉴
		menuLayout.setOrientation(LinearLayout.VERTICAL);
		// The height follows the two children added at the end, each one row high.
		menuLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

		menu1Layout = new LinearLayout(getContext()); // 작은 버튼싸는 레이아웃
		menu2Layout = new LinearLayout(getContext()); // 큰 버튼 싸는 레이아웃

		menu1Layout.setOrientation(LinearLayout.HORIZONTAL);
		menu2Layout.setOrientation(LinearLayout.HORIZONTAL);

		// Each button gets weight 1, so the weight sum is what divides the row into equal slots.
		menu1Layout.setWeightSum(menus.optInt("bottom")); // 나눌 갯수
		menu2Layout.setWeightSum(menus.optInt("top")); // 나눌 갯수

		ShapeDrawable bottomBG = new ShapeDrawable(new Shape() {
			@Override
			public void draw(Canvas canvas, Paint paint) {
				// The background colour comes from menusBg, and a 1-pixel grey line is drawn along
				// the top edge as a divider.
				canvas.drawColor(Color.parseColor(menusBg.optString("bottom")));

				paint.setColor(Color.parseColor("#c7c7c7"));
				paint.setStrokeWidth(0);
				canvas.drawRect(0, 0, canvas.getWidth(), 1, paint);
			}
		});

		menu1Layout.setBackgroundDrawable(bottomBG);

		// fill buttons up
		JSONArray botMenuList = menus.optJSONArray("bottom");

		// Each entry's "click" value sets the title, the click action, and whether the button is
		// remembered in a field.
		for (int i = 0; i < botMenuList.length(); i++) {
			JSONObject obj = botMenuList.optJSONObject(i);

			FrameLayout vgb = (FrameLayout) LayoutInflater.from(getContext())
					.inflate(R.layout.w_imagebutton_bottom, menu1Layout, false);
			// A button stays unclickable unless eventHandle attaches a listener, because setting
			// an OnClickListener makes a view clickable again.
			vgb.setClickable(false);
			// Zero width with weight 1 lets the LinearLayout split the row evenly between buttons.
			vgb.getLayoutParams().width = 0;
			vgb.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
			((LinearLayout.LayoutParams) vgb.getLayoutParams()).weight = 1;

			ViewUtils.loadServerImage(getContext(), (ImageView) vgb.getChildAt(0), obj.optString("icon_url"));

			setButtonTitle(obj.optString("click"), vgb);
			this.eventHandle(obj.optString("click"), vgb);

			menu1Layout.addView(vgb);

			// 로그인 버튼 기억
			if (obj.optString("click").equals("login")) {
				loginButton = vgb;
			}
			// 메뉴 열기/닫기 버튼 기억
			if (obj.optString("click").equals("open")) {
				openButton = vgb;
			}
			// 마이페이지 버튼 기억
			if (obj.optString("click").equals("mypage")) {
				mypageButton = vgb;
				// Mypage starts hidden and is shown only by the page-start listener once a user is
				// logged in. Setting starts hidden and is shown only while the upper row is open.
				vgb.setVisibility(View.GONE);
			}
			// 설정 버튼 기억
			if (obj.optString("click").equals("setting")) {
				settingButton = vgb;
				vgb.setVisibility(View.GONE);
			}

			// 푸쉬 버튼 위치에 알람 아이콘 생성, 기억
			if (obj.optString("click").equals("push")) {
				positionPos = i;
				final ImageView isNew = new ImageView(getContext());
				int size = DipUtil.toPixel(23.33333F, getContext().getResources());
				isNew.setLayoutParams(new RelativeLayout.LayoutParams(size, size));

				Glide.with(getContext()).load(obj.optString("badge_url")).listener(new RequestListener<String, GlideDrawable>() {
					@Override
					public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache,
							boolean isFirstResource) {
						int eachbtnWidth = (int) ((float) ViewUtils.calculateWidth(getContext()) / menus.optInt("bottomNm"));

						int menuHeight = AppUtils.dpToPixel(getContext(), 51.0F);
						// Centres the badge vertically in a 51dp band and then shifts it down by
						// one row height, past the upper row. Horizontally it is centred on the
						// push slot and then moved 20dp right. Example with a 1080px screen,
						// bottomNm 5, push at index 2 and a 40px-wide badge: 2*216 + 108 - 20 =
						// 520px, plus 20dp.
						isNew.setY((menuHeight / 2 - resource.getIntrinsicHeight() / 2)
								+ DipUtil.toPixel(MENU_HEIGHT, getContext().getResources()));
						isNew.setX(
								(positionPos * eachbtnWidth + (eachbtnWidth / 2) - resource.getIntrinsicWidth() / 2)
								+ AppUtils.dpToPixel(getContext(), 20.0F));
						// Returning false lets Glide go on and set the loaded image into the view.
						return false;
					}

					@Override
					public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
						return false;
					}
				}).into(isNew);
				isNew.setId(R.id.wisa_push_isnew);
				// The badge is only created here, so it stays null when no push entry exists.
				newBadge = isNew;
			}
		}

		// 숨겨진 뷰 처리할 리니어 레이아웃 추가
		ShapeDrawable topMenuBG = new ShapeDrawable(new Shape() {
			@Override
			public void draw(Canvas canvas, Paint paint) {
				canvas.drawColor(Color.parseColor(menusBg.optString("top")));
				// The paint is not recoloured here, so the 1-pixel top line uses the paint's own
				// colour.
				canvas.drawRect(0, 0, canvas.getWidth(), 1, paint);
			}
		});
		menu2Layout.setBackgroundDrawable(topMenuBG);

		// fill up hidden menus
		JSONArray topList = menus.optJSONArray("top");
		for (int i = 0; i < topList.length(); i++) {
			JSONObject obj = topList.optJSONObject(i);

			FrameLayout vgb = (FrameLayout) LayoutInflater.from(getContext())
					.inflate(R.layout.w_imagebutton_top, menu2Layout, false);

			vgb.setClickable(false);
			vgb.getLayoutParams().width = 0;
			vgb.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
			((LinearLayout.LayoutParams) vgb.getLayoutParams()).weight = 1;

			ViewUtils.loadServerImage(getContext(), (ImageView) vgb.getChildAt(0), obj.optString("icon_url"));

			// No title is set for these buttons, so the layout's own text is kept.
			this.eventHandle(obj.optString("click"), vgb);
			menu2Layout.addView(vgb);
		}

		// The upper row is added first so the lower row is drawn after it and covers it while it
		// is shifted down.
		menuLayout.addView(menu2Layout,
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						AppUtils.dpToPixel(getContext(), MENU_HEIGHT)));
		menuLayout.addView(menu1Layout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				AppUtils.dpToPixel(getContext(), MENU_HEIGHT)));

		// 알람 버튼이 없으면 배지도 없다.
		if (newBadge != null)
			((ViewGroup) menuLayout.getParent()).addView(newBadge);
		// Starts closed. The tag is still null here, which open, close and toggle all treat as
		// closed.
		menu2Layout.setTranslationY(AppUtils.dpToPixel(getContext(), HIDE_MENU_HEIGHT));

		mainView.addWScrollListener(new WWebView.WWebViewScrollListener() {

			@Override
			public void onScrollDy(int dy) {
				// Any vertical scroll, in either direction, closes the upper row.
				close();
			}
		});

		mainView.addWPageListener(new WWebView.WWebViewPageListener() {

			@Override
			public void onPageStart(WWebClient main) {
				if (main != null) {
					
					// A new client listener is added on each page start, so it is the client
					// active for that page that reports onPageStarted.
					main.addWClientListener(new WWebClient.WWebViewClientListener() {
						
						@Override
						public void onPageStarted(String url) {
							// loginButton and mypageButton are only set if the menu JSON has
							// "login" and "mypage" entries.
							if (loginButton == null || mypageButton == null) {
								return;
							}
							// 로그인 상태가 아닐 때
							if(WInfo.getUserInfo(getContext()) == null) {
								loginButton.setVisibility(View.VISIBLE);
								mypageButton.setVisibility(View.GONE);
							}
							// 로그인 했을 때  회원 아이디랑 패스워드 둘다 비어 있지 않으면
							else if (!WInfo.getUserInfo(getContext()).optString("userId").isEmpty()
									&& !WInfo.getUserInfo(getContext()).optString("password").isEmpty()) {
								loginButton.setVisibility(View.GONE);
								mypageButton.setVisibility(View.VISIBLE);
							}
							// 로그인 안했을 때
							else {
								loginButton.setVisibility(View.VISIBLE);
								mypageButton.setVisibility(View.GONE);
							}
						}
					});
					
				}
			}
		});
		
		
		

	}

	/**
	 * Maps click names to site paths. The map is filled in the instance initializer below, so it
	 * is complete once the object is built and before applyMain uses it.
	 */
	final Map<String, String> LINK_MAP = new HashMap<String, String>();

	{
		LINK_MAP.put("login", "/member/login.php");
		LINK_MAP.put("mypage", "/mypage/mypage.php");
		LINK_MAP.put("latest_prd", "/shop/click_prd.php");
		LINK_MAP.put("wish", "/mypage/wish_list.php");
		LINK_MAP.put("cart", "/shop/cart.php");
		LINK_MAP.put("deliver", "/mypage/order_list.php");
		LINK_MAP.put("location", "/board/?db=basic_1");
	}

	/**
	 * The checks run in a fixed order: link map, then open, then close, then ThemeApply actions. A
	 * name found in the map never reaches ThemeApply. A name matched by none of them gets no
	 * listener, so its button stays unclickable.
	 */
	private void eventHandle(final String click, View btn) {

		if (LINK_MAP.containsKey(click)) {
			// The path is stored as the view's tag so the shared listener can read it back on
			// click.
			btn.setTag(LINK_MAP.get(click));
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v.getTag().toString().startsWith("http") || v.getTag().toString().startsWith("https"))
						mainView.loadUrl(v.getTag().toString());
					else
						mainView.loadUrl(WInfo.getAPI_URL(getContext()) + v.getTag().toString());
				}
			});
			return;
		}
		if (click.equalsIgnoreCase("open")) {
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					open();
				}
			});
			return;
		}

		if (click.equalsIgnoreCase("close")) {
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					close();
				}
			});
			return;
		}

		if (ThemeApply.ableAction(click)) {
			ThemeApply.applyAction(getObject(), btn, click);
			return;
		}
	}

	/**
	 * Expects the inflated bottom button to hold its TextView as child 1. Click names not listed
	 * here keep the layout's default text.
	 */
	private void setButtonTitle(String click, FrameLayout vgb) {
		if (click.equals("prev")) {
			((TextView) vgb.getChildAt(1)).setText("뒤로");
		} else if (click.equals("next")) {
			((TextView) vgb.getChildAt(1)).setText("앞으로");
		} else if (click.equals("reload")) {
			((TextView) vgb.getChildAt(1)).setText("새로고침");
		} else if (click.equals("home")) {
			((TextView) vgb.getChildAt(1)).setText("홈");
		} else if (click.equals("push")) {
			((TextView) vgb.getChildAt(1)).setText("알람");
		} else if (click.equals("login")) {
			((TextView) vgb.getChildAt(1)).setText("로그인");
		} else if (click.equals("mypage")) {
			((TextView) vgb.getChildAt(1)).setText("마이페이지");
		} else if (click.equals("setting")) {
			((TextView) vgb.getChildAt(1)).setText("설정");
		} else if (click.equals("open")) {
			((TextView) vgb.getChildAt(1)).setText("추가메뉴");
		}
	}

	/**
	 * Animates only when the row is currently open, then marks it closed. Calling it repeatedly is
	 * harmless, apart from the button visibility resets. A button the menu JSON lacks is skipped.
	 */
	private void close() {
		Boolean tag = (Boolean) menu2Layout.getTag();
		if (tag == null ? false : tag.booleanValue())
			menu2Layout.animate().translationY(AppUtils.dpToPixel(getContext(),HIDE_MENU_HEIGHT)).start();
		menu2Layout.setTag(false);

		if (openButton != null)
			openButton.setVisibility(View.VISIBLE);
		if (settingButton != null)
			settingButton.setVisibility(View.GONE);
	}

	/**
	 * Slides the row up to translation 0 only if it is not already open. It then swaps the open
	 * button for the setting button, which reverses what close does.
	 */
	private void open() {
		Boolean tag = (Boolean) menu2Layout.getTag();
		if (!(tag == null ? false : tag.booleanValue()))
			menu2Layout.animate().translationY(0).start();
		menu2Layout.setTag(true);
		openButton.setVisibility(View.GONE);
		if (settingButton != null)
			settingButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Chooses open or close from the same tag check, so a null tag counts as closed and leads to
	 * open.
	 */
	private void toggle() {
		Boolean tag = (Boolean) menu2Layout.getTag();
		if (tag == null ? false : tag.booleanValue())
			close();
		else
			open();
	}
}
