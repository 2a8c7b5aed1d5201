/*
 * Shows the push notification list page in a single web fragment. The URL carries the account id
 * and a view of "event" for "notice" pushes and "all" otherwise. On open it clears the app badge
 * and broadcasts the push action, so WMainActivity refreshes its badge. The page request carries
 * encrypted device and user id headers and the push sequence. The nav bar hides and reappears
 * based on accumulated scroll distance, and the page gets top padding equal to the bar's height.
 */
package kr.co.fenlera.base.core;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.webkit.CookieManager;
import android.webkit.WebView;

import androidx.fragment.app.FragmentTransaction;

import java.util.HashMap;
import java.util.Map;

import kr.co.goddak.magicapp.R;
import kr.co.fenlera.base.component.WWebClient;
import kr.co.fenlera.base.core.fragments.WebSingleFragment;
import kr.co.fenlera.base.core.tools.WInfo;

import rsea.tool.util.DipUtil;
import rsea.tool.util.PasswordEncryption;

public class WNofiActivity extends WBaseActivity implements WWebView.WWebViewScrollListener, WWebClient.OnWebViewClientIntercept {

    /**
     * True while the nav bar is shown. onScollUp and onScollDown check it, so repeated calls do
     * not restart the animation.
     */
    private boolean controlToggle = true;
    private View wisa_navibar;
    /**
     * Scroll distance needed before the bar changes state.
     */
    private static final int HIDE_THRESHOLD = 20;
    private int scrolledDistance = 0;
    private String push_seq = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noti);
        wisa_navibar = findViewById(R.id.wisa_navibar);
        CookieManager.getInstance().setAcceptCookie(true);

        String type = getIntent().getStringExtra("type");
        push_seq = getIntent().getStringExtra("push_seq");

        String view = "notice".equals(type)?"event":"all";

        final String url = HttpMap.PUSH_PAGE+"?account_id="+ WInfo.getAccountID(this)+"&view="+view;

        // The badge is cleared before the broadcast, so the receiver reads the new count.
        WInfo.setAppBadge(this,0);
        sendBroadcast(new Intent("kr.co.fenlera.magic.PUSH"));


        WebSingleFragment fragment = (WebSingleFragment) getSupportFragmentManager().findFragmentById(R.id.main_fragment);

        Map<String,String> header = new HashMap<>();

        // If encryption throws, the headers not yet added are skipped and the page loads with a
        // partial map.
        try {
            String id ="";
            if(WInfo.getUserInfo(this)!=null){
                id=WInfo.getUserInfo(this).optString("userId");
            }
            header.put("MAGIC_DEVICE_ID", PasswordEncryption.encrypt256(WInfo.getUDID(this)));
            header.put("MAGIC_NOTIFI_SEQ", push_seq);

            // The user id header is sent only when the user info has a non-empty userId.
            if(!id.isEmpty()) {
                header.put("MAGIC_USER_ID", PasswordEncryption.encrypt256(id));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // post runs after layout, so the bar's height is measured. Dividing by density gives dp;
        // for example, 168 px at density 3.0 gives a 56px top padding in the page CSS.
        wisa_navibar.post(new Runnable() {
            @Override
            public void run() {
                try {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final int height =(int) (wisa_navibar.getHeight() / getResources().getDisplayMetrics().density);
                           fragment.initView(url,header);
                           fragment.getWebView().addWScrollListener(WNofiActivity.this);
                           fragment.getWebView().appendCssMap("user-list.css","body{ padding-top : "+height+"px;}");
                           fragment.getWebView().appendCssMap("user-list-dev.css","body{ padding-top : "+height+"px;}");

                        }
                    });

                }catch (Exception e){

                }


            }
        });

    }


    @Override
    protected void onDestroy() {
        WebSingleFragment fragment = (WebSingleFragment) getSupportFragmentManager().findFragmentById(R.id.main_fragment);

        // commitAllowingStateLoss is used because the state may already be saved during
        // destruction.
        FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
        tr.remove(fragment);
        tr.commitAllowingStateLoss();

        super.onDestroy();

    }

    public void onScollUp() {

        if(!controlToggle){
            return;
        }

        wisa_navibar.animate().translationY(-wisa_navibar.getHeight()).setInterpolator(new AccelerateInterpolator(2)).start();
        controlToggle=false;
        scrolledDistance=0;
    }



    public void onScollDown() {

        if(controlToggle){
            return;
        }

        wisa_navibar.animate().translationY(DipUtil.toPixel(0f, getResources())).setInterpolator(new DecelerateInterpolator(2)).start();
        controlToggle=true;
        scrolledDistance=0;
    }

    @Override
    public void onScrollDy(int dy) {
        // The check uses the distance from earlier events, so a toggle happens one event after the
        // threshold is passed. For example, while shown, dy values of 15 and 10 reach 25, and the
        // next event hides the bar and resets the distance to 0.
        if (scrolledDistance > HIDE_THRESHOLD && controlToggle) {
            onScollUp();
        } else if (scrolledDistance < -HIDE_THRESHOLD && !controlToggle) {
            onScollDown();
        }

        // Only movement that could change the state is counted: down while shown, up while hidden.
        if ((controlToggle && dy > 0) || (!controlToggle && dy < 0)) {
            scrolledDistance += dy;
        }

    }

    @Override
    public void onBackPressed() {
        WebSingleFragment fragment = (WebSingleFragment) getSupportFragmentManager().findFragmentById(R.id.main_fragment);

        // When the web view has no history, the activity closes.
        if(fragment==null || fragment.getWebView()==null || !fragment.getWebView().canGoBack()){
            super.onBackPressed();
            return;
        }

        if(fragment.getWebView().canGoBack()){
            fragment.getWebView().goBack();
        }
    }

    @Override
    public void onPageStarted(String url) {

    }

    @Override
    public void onPageFinished(String url) {

        // Each finished page shows the bar again.
        onScollDown();

    }

    @Override
    public boolean shouldOverrideUrlLoading(String url) {
        return false;
    }

    @Override
    public void visiableWebView(WebView webView) {

    }
}
