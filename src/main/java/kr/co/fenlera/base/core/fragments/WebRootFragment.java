/*
 * Hosts the main web view and drives app start-up: go() applies the theme, refreshes the push
 * badge and, when the solution type is "W" and stored user info exists, replays the stored login
 * before loading the start page. Login and matching requests go through RSHttp with this fragment
 * as callback. Their replies arrive in cbRSHttpSuccess or cbRSHttpFail, keyed by session id, which
 * chain "wing_login" into "matching" and then into completeInit(). completeInit() opens the page
 * from the activity's intent or falls back to the API URL. Every step reads mContext, which is set
 * on attach and cleared on detach. The first time the web view becomes visible, the launching
 * intent goes to push handling and the intro fragment is faded out and removed.
 */
package kr.co.fenlera.base.core.fragments;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import kr.co.goddak.magicapp.R;
import kr.co.fenlera.base.component.WWebClient;
import kr.co.fenlera.base.core.WMainActivity;
import kr.co.fenlera.base.core.theme.ThemeFactory;
import kr.co.fenlera.base.core.theme.ThemeInfo;
import kr.co.fenlera.base.core.tools.CookieTools;
import kr.co.fenlera.base.core.tools.WInfo;
import kr.co.fenlera.common.AppProperties;
import kr.co.fenlera.common.http.ApiFormApp;
import kr.co.fenlera.common.http.ResourceBase;
import kr.co.fenlera.common.http.ResourceWingLogin;

import org.json.JSONObject;

import rsea.tool.http.RSHttp;
import rsea.tool.http.resource.HttpBaseResource;

public class WebRootFragment extends WebFragment implements RSHttp.RSHttpCallback, WWebClient.OnWebViewClientIntercept {

    private Context mContext;

    /**
     * Mirrors the last visibility hint so onCreateView can run the deferred step when the hint
     * arrived before an activity was attached; isExecutedOnce is only set when setUserVisibleHint
     * itself ran it.
     */
    private boolean isVisibleToUser = false;
    private boolean isExecutedOnce = false;
    /**
     * Guards visiableWebView so push entry and intro removal happen only once per fragment
     * instance.
     */
    private boolean once = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_web_root, container, false);

        // Covers a visible hint that came while getActivity() was null: setUserVisibleHint then
        // skipped the step and left isExecutedOnce false.
        if (isVisibleToUser && !isExecutedOnce){
            executeWithActivity(getActivity());
        }

        return v;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        this.isVisibleToUser = isVisibleToUser;

        if (this.isVisibleToUser && getActivity() != null){
            isExecutedOnce = true;
            executeWithActivity(getActivity());
        }

    }

    /**
     * Only stores the activity as the context that the request and WInfo calls read.
     */
    private void executeWithActivity(final Activity activity){
        this.mContext = activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cleared so replies that arrive after detach can see the fragment is gone and return
        // early.
        this.mContext = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Needs an attached context and a created view, because appBadgeUpdate reads getView(). The
     * theme is applied before the URL check, so it takes effect even when no API URL is
     * configured.
     */
    public void go(){
        // 테마처리.
        ThemeFactory.createTheme(this, ThemeInfo.getThemeInfo(mContext)).applyMain();

        // With an empty API URL, start-up ends after theming: no badge update, login or page load.
        if (WInfo.getAPI_URL(mContext).isEmpty()) return;

        // 앱 배지 처리.
        appBadgeUpdate();

        // 자동로긴 처리하고 구동화면 진입처리한다.
        if (!WInfo.getSolutionType(mContext).equals("W") || WInfo.getUserInfo(mContext) == null){
            // For a solution type other than "W", or with no saved user, login is skipped and the
            // start page loads at once.
            completeInit();
            return;
        }

        reqLogin(WInfo.getUserInfo(mContext));
    }

    /**
     * Both branches send the same login form. They differ only in rURL, which is the cookie URL
     * when one is configured and the API URL otherwise. Progress and error display are off, so a
     * failed auto-login stays silent, and the reply returns under id "wing_login".
     */
    private void reqLogin(JSONObject userInfo){
        if (WInfo.getCookie_URL(mContext).isEmpty()){
            ResourceWingLogin res_wing_login = new ResourceWingLogin(WInfo.getAPI_URL(mContext));
            res_wing_login
                    .ap("member_id", userInfo.optString("userId"))
                    .ap("pwd", userInfo.optString("password"))
                    .ap("rURL", WInfo.getAPI_URL(mContext))
                    .ap("exec_file", "member/login.exe.php");
            RSHttp.session(mContext, "wing_login").callback(this).progress(false).showError(false).req(res_wing_login);

        }else{
            ResourceWingLogin res_wing_login = new ResourceWingLogin(WInfo.getAPI_URL(mContext));
            res_wing_login
                    .ap("member_id", userInfo.optString("userId"))
                    .ap("pwd", userInfo.optString("password"))
                    .ap("rURL", WInfo.getCookie_URL(mContext))
                    .ap("exec_file", "member/login.exe.php");
            RSHttp.session(mContext, "wing_login").callback(this).progress(false).showError(false).req(res_wing_login);

        }
    }

    /**
     * withCookie only picks the session id: a successful "matching" goes on to completeInit(),
     * while "matching_save" ends there. It sends the package name, push token and member id, and
     * returns without a request when no user info is stored.
     */
    private void reqMatching(boolean withCookie){
        final JSONObject userInfo = WInfo.getUserInfo(mContext);
        if (null == userInfo) return;

        RSHttp.session(mContext, withCookie ? "matching" : "matching_save")
                .callback(this)
                .progress(false)
                .req(ResourceBase.instance(ApiFormApp.class, mContext)
                        .ap("mode", "matching")
                        .ap("pack_name", AppProperties.getInstance().get("app.id"))
                        .ap("token", WInfo.getGCM_KEY(mContext))
                        .ap("member_id", userInfo.optString("userId"))
                );
    }


    /**
     * Shows the new-mark view for any nonzero stored badge count and hides it at 0. It does
     * nothing if the layout lacks that view.
     */
    public void appBadgeUpdate(){
        View isNew = getView().findViewById(R.id.wisa_push_isnew);
        if (null == isNew) return;

        if (WInfo.getAppBadge(mContext) == 0){
            isNew.setVisibility(View.GONE);
        }else {
            isNew.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The activity's page_process result for its intent wins when non-null; otherwise the API URL
     * is opened. The API URL is always passed as the web view's base. With no activity attached,
     * nothing loads.
     */
    private void completeInit(){
        WMainActivity ma = (WMainActivity)getActivity();
        String page_to_open = WInfo.getAPI_URL(mContext);
        if (ma != null){
            page_to_open = ma.page_process(ma.getIntent()) != null
                    ? ma.page_process(ma.getIntent())
                    : page_to_open;

            getWebView().initView(this, WInfo.getAPI_URL(mContext), page_to_open);
        }
    }

    @Override
    public void cbRSHttpSuccess(String id, HttpBaseResource... res) {
        if (mContext == null) return; //Fragment가 종료되고 비동기 콜백이 왔을경우 방어처리.

        switch (id){
            case "matching":
                completeInit();
                break;
            case "matching_save":
                break;
            case "wing_login":
                // The user id is read before a refused login clears the stored info, so the
                // report below still names the member.
                JSONObject userInfo = WInfo.getUserInfo(mContext);
                // A missing "success" flag counts as a refused login.
                boolean is_valid = res[0].body().optBoolean("success", false);
                if (!is_valid){
                    try {
                        // Clearing the user info makes the check below take the completeInit()
                        // branch and report "N".
                        WInfo.setUserInfo(mContext, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else {
                    // Only a successful login stores the returned cookies as the session.
                    CookieTools.saveSession(mContext, res[0].body().optJSONArray("cookie"));
                }

                String login_stat = "Y";

                // Stored info still present means login succeeded, so matching runs and opens the
                // page on its own success; otherwise the page opens now.
                if (WInfo.getUserInfo(mContext) != null){
                    // [매칭정보] 전송시도.
                    reqMatching(true);
                }else {
                    completeInit();
                    login_stat = "N";
                }

                // 로긴 상태 보고.
                if (userInfo != null && !userInfo.optString("userId", "").isEmpty()){
                    // Reported only when the saved info had a user id. No callback is set, so the
                    // reply is not handled here. For example, a refused login for a stored "abc"
                    // still sends login_stat "N" with member_id "abc".
                    RSHttp.session(mContext, "set_login_stat")
                            .progress(false)
                            .showError(false)
                            .req(new ApiFormApp(mContext)
                                            .ap("mode", "set_login_stat")
                                            .ap("pack_name", AppProperties.getInstance().get("app.id"))
                                            .ap("login_stat", login_stat)
                                            .ap("member_id", userInfo.optString("userId"))
                            );
                }
                break;

        }
    }

    @Override
    public void cbRSHttpFail(String id, int err, HttpBaseResource... res) {
        // A transport failure is treated like a refused login: saved info is dropped and the start
        // page opens. No login status is reported on this path.
        switch (id){
            case "wing_login":
                try {
                    WInfo.setUserInfo(mContext, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The page is opened only if the fragment is still attached.
                if (mContext != null) completeInit();
                break;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The badge is refreshed whenever a started activity returns, provided the new-mark view
        // exists.
        View isNew = getView().findViewById(R.id.wisa_push_isnew);

        if (null != isNew){
            appBadgeUpdate();
        }
    }

    @Override
    public void visiableWebView(WebView view) {
        if(!once) {
            final WMainActivity activity = (WMainActivity) getActivity();
            int api = Build.VERSION.SDK_INT;
            // Activity.isDestroyed() exists only from API 17, so older versions skip that check.
            if (api >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (null != activity && !activity.isDestroyed()) {

                    // 푸시 진입처리.
                    activity.push_notification_process(activity.getIntent());
                    final StartIntroFragment fragment = activity.introFragment();

                    // The intro is hidden through this Runnable; StartIntroFragment decides when
                    // it runs.
                    fragment.intro_expire_process(new Runnable() {
                        @Override
                        public void run() {
                           hideIntro(fragment);
                        }
                    });
                }

            }else {
                // 푸시 진입처리.
                activity.push_notification_process(activity.getIntent());
                final StartIntroFragment fragment = activity.introFragment();
                fragment.intro_expire_process(new Runnable() {
                    @Override
                    public void run() {
                        hideIntro(fragment);
                    }
                });
            }
            // Set after either branch, so later visibility callbacks do nothing.
            once = true;
        }
    }

    @Override
    public void onPageStarted(String url) {

    }

    @Override
    public void onPageFinished(String url) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Fades the intro's view to fully transparent over 1200 ms, then removes the intro fragment.
     * Nothing happens if this fragment has no view.
     */
    public void hideIntro(final StartIntroFragment introFragment){

        if (getView() != null){
            introFragment.getView().animate()
                    .alphaBy(1f)
                    .alpha(0f)
                    .setDuration(1200)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The fragment manager can be null if this fragment was detached
                            // before the fade ended. commitAllowingStateLoss lets the removal
                            // commit even after state has been saved.
                            if (getFragmentManager() != null && getFragmentManager().beginTransaction() != null) {
                                getFragmentManager().beginTransaction().remove(introFragment).commitAllowingStateLoss();
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }).start();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(String url) {
        // Returns false for every URL, so nothing is intercepted here.
        return false;
    }
}
