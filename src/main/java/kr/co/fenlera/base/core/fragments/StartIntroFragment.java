/*
 * Runs the app's start-up sequence. It shows a saved intro image or GIF in the splash view, checks
 * the device, and obtains permission. It then runs a chain of server requests in which each
 * handler in cbRSHttpSuccess sends the next one: check_apikey, get_intro (which may download newer
 * intro files on a background thread), a marketing-consent prompt on first launch, get_theme after
 * a Play services check on a worker thread, and finally version_chk. The chain ends either with an
 * update prompt or with WMainActivity.onEndedIntro, and every step shares mContext and existWinfo.
 * intro_expire_process lets the host wait until a play-once GIF splash has finished.
 */
package kr.co.fenlera.base.core.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.File;
import java.io.IOException;
import java.util.Random;
import java.util.UUID;

import kr.co.goddak.magicapp.R;
import kr.co.fenlera.base.core.PermissionActivity;
import kr.co.fenlera.base.core.WMainActivity;
import kr.co.fenlera.base.core.dialog.CancelDialog;
import kr.co.fenlera.base.core.dialog.ConfirmDialog;
import kr.co.fenlera.base.core.gcm.WFirebaseMessageService;
import kr.co.fenlera.base.core.theme.ThemeInfo;
import kr.co.fenlera.base.core.tools.WInfo;
import kr.co.fenlera.base.popup.MarketingPopup;
import kr.co.fenlera.common.ActivityReq;
import kr.co.fenlera.common.AppProperties;
import kr.co.fenlera.common.http.ApiFormApp;
import kr.co.fenlera.common.http.ResourceBase;
import kr.co.fenlera.common.http.ResourceVER;
import kr.co.fenlera.common.tools.AppUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import rsea.tool.http.RSHttp;
import rsea.tool.http.resource.HttpBaseResource;

/**
 * Acts as its own HTTP callback, so every request below returns its result by tag to
 * cbRSHttpSuccess or cbRSHttpFail, and the switch there drives the next step.
 */
public class StartIntroFragment extends Fragment implements RSHttp.RSHttpCallback {

    /**
     * The same code launches PermissionActivity and is matched in onActivityResult to tell its
     * result apart.
     */
    private static final int REQUESTCODE_INTRO = ActivityReq.REQUEST_PERMISSION_AC;

    private ViewGroup intro_view;
    /**
     * Set in onAttach and cleared in onDetach; the response handlers check it for null so the
     * chain stops once the fragment is detached. go and exitIntro cast it to WMainActivity, so the
     * host must be that activity.
     */
    private Context mContext;
    /**
     * Filled from the check_apikey response and read by the version_chk handler; only "Y" enables
     * the update prompt, so the default "N" leads straight to exitIntro.
     */
    private String update_use ="N";
    /**
     * Caches the drawable picked by getSavedIntro so a random part is chosen and decoded once per
     * fragment instance; intro_expire_process also reads it to tell whether a GIF splash is
     * showing.
     */
    private Drawable introDrawable;
    private boolean isVisibleToUser = false;
    /**
     * Set when setUserVisibleHint runs the activity step, so onCreateView does not repeat it.
     */
    private boolean isExecutedOnce = false;
    /**
     * True when an account ID was saved by an earlier check_apikey, marking a returning user; it
     * hides request errors from such users and decides in cbRSHttpFail whether to enter the app or
     * close it.
     */
    private boolean existWinfo =false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach runs before onCreate, so mContext is already set when the stored account ID is
        // read here.
        if(!"".equals(WInfo.getAccountID(mContext))){
            existWinfo=true;
        }
    }
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated from mContext rather than the supplied inflater. If the
        // visibility hint came before the view existed and could not run then, the deferred call
        // is made here.
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_intro, container, false);
        if (isVisibleToUser && !isExecutedOnce){
            executeWithActivity(getActivity());
        }
        return view;
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        //view 생성 전에 호출되면 getActivity가 null이므로,
        //onCreateView에서 isExecutedOnce로 중복 실행을 막는다.
        if (isVisibleToUser && getActivity() != null) {
            isExecutedOnce = true;
            executeWithActivity(getActivity());
        }
    }

    /**
     * Only refreshes mContext from the given activity; no start-up step runs here.
     */
    private void executeWithActivity(Activity activity){
        mContext = activity;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the context is what later makes cbRSHttpSuccess and the intro-download callback
        // return early.
        mContext = null;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // The splash container is expected to hold an ImageView at child 0 and a GifImageView at
        // child 1, as doPlaySplash and intro_expire_process assume.
        intro_view = getView().findViewById(R.id.wisa_intro_splash);
        // The saved splash is put on screen before the checks, so it stays visible while the
        // request chain runs.
        doPlaySplash();
        go();
    }

    /**
     * Runs on view creation and again after PermissionActivity returns OK. The root check comes
     * first, then the installer check; each shows a non-cancelable dialog whose button exits the
     * process, and returns so nothing later runs. Once an earlier check_apikey has confirmed
     * permission, the host's initPermission runs and its callback starts the request chain.
     */
    public void go() {

        if (AppUtils.verifySuperuser()) {
            Dialog policyDialog = createRootWarninggDialig(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    System.runFinalization();
                    System.exit(0);
                }
            });
            policyDialog.show();
            return;
        }

        if (!AppUtils.verifyGoogleInstaller(mContext)) {
            Dialog policyDialog = createForgeryWarninggDialig(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    System.runFinalization();
                    System.exit(0);
                }
            });
            policyDialog.show();
            return;
        }

        if (WInfo.confirmPermission(mContext)) {
            ((WMainActivity) mContext).initPermission(new Runnable() {
                @Override
                public void run() {
                    reqCheckApiKey();
                }
            });
        } else {
            // Without confirmed permission, PermissionActivity opens with no transition animation;
            // onActivityResult then either calls go again or closes the activity.
            startActivityForResult(new Intent(mContext, PermissionActivity.class), REQUESTCODE_INTRO);
            getActivity().overridePendingTransition(0,0);
        }
    }


    /**
     * 각종 api 요청
     */
    private void reqCheckApiKey() {
        // First request of the chain. Errors are shown only to first-time users, and the handler
        // saves the server configuration and sends get_intro.
        RSHttp.session(mContext, "check_apikey")
                .callback(this)
                .progress(false)
                .showError(!existWinfo)
                .req(ResourceBase.instance(ApiFormApp.class, mContext)
                        .ap("mode", "check_apikey")
                        .ap("pack_name",AppProperties.getInstance().get("app.id"))
                );
    }

    private void reqTheme() {
        // Sends the themes this build supports, joined by commas; the handler saves a newer theme
        // and then always calls reqUpdate.
        RSHttp.session(mContext, "get_theme")
                .callback(this)
                .progress(false)
                .showError(!existWinfo)
                .req(ResourceBase.instance(ApiFormApp.class, mContext)
                        .ap("mode", "get_theme")
                        .ap("able_theme", StringUtils.join(ThemeInfo.ABLE_THEME, ","))
                        .ap("pack_name",AppProperties.getInstance().get("app.id"))
                );
    }

    private void reqUpdate() {
        // The version request is built by ResourceVER; the version_chk handler compares its answer
        // with the installed version.
        RSHttp.session(mContext, "version_chk")
                .callback(this)
                .progress(false)
                .showError(!existWinfo)
                .req(new ResourceVER(mContext));
    }

    private void reqSetAgree(boolean isAgree) {
        RSHttp.session(mContext, "set_agree")
                .callback(this)
                .progress(false)
                .req(ResourceBase.instance(ApiFormApp.class, mContext)
                        .ap("mode", "set_agree")
                        .ap("pack_name",AppProperties.getInstance().get("app.id"))
                        .ap("notice_push_agree", isAgree ? "Y" : "N")
                        .ap("order_push_agree", "N")
                );
    }

    /**
     * 저장되어있는 인트로가 있다면 이를 재생하는 함수. 이미 재생 중이면 아무것도 하지 않음.
     */
    private void doPlaySplash() {
        final View view = intro_view;
        // The tag becomes "loaded" once an intro is shown, so later calls leave a playing splash
        // alone. When nothing was shown the tag stays null, so the call made after an intro
        // download can still show the new files.
        if (view.getTag() != null)
            return;
        Drawable drawable = getSavedIntro();

        final GifImageView gifView = (GifImageView) intro_view.getChildAt(1);
        final ImageView imageView = (ImageView) intro_view.getChildAt(0);

        // Both views start hidden. A ColorDrawable means there is no saved intro, so neither view
        // is made visible.
        imageView.setVisibility(View.GONE);
        gifView.setVisibility(View.GONE);

        if (drawable instanceof GifDrawable) {
            gifView.setImageDrawable(drawable);
            gifView.setVisibility(View.VISIBLE);
            intro_view.setTag("loaded");
        } else if (!(drawable instanceof ColorDrawable)) {
            imageView.setImageDrawable(drawable);
            imageView.setVisibility(View.VISIBLE);
            intro_view.setTag("loaded");
        }
    }

    /**
     * 저장되어있는 인트로 정보를 가져오는 함수이며, 만일 저장되어 있는 인트로가 없다면,
     * 인트로가 재생되지 않도록 ColorDrawable을 반환.
     *
     * @return Drawable 인트로 이미지 혹은 Gif이미지
     */
    private Drawable getSavedIntro() {
        // Early black results are returned without caching, so a later call reads the saved info
        // again. That later call can then pick up files that were downloaded in the meantime.
        if (introDrawable != null)
            return introDrawable;
        JSONObject introObj = ThemeInfo.getIntroInfo(mContext);
        if (introObj == null)
            return new ColorDrawable(Color.BLACK);

        JSONArray jsonPart = introObj.optJSONArray("part");
        // With several parts one is chosen at random; for example three parts give index 0, 1 or 2
        // from nextInt(3), and a single part always gives index 0.
        JSONObject part = jsonPart.optJSONObject(jsonPart.length() > 1 ? new Random().nextInt(jsonPart.length()) : 0);
        if (part == null) {
            return new ColorDrawable(Color.BLACK);
        }
        if (part.optString("file").isEmpty()) {
            return new ColorDrawable(Color.BLACK);
        }
        File introImg = new File(part.optString("file"));
        if (!introImg.exists()) {
            return new ColorDrawable(Color.BLACK);
        }
        // Only parts marked "gif" are decoded as animations, and any other type goes through
        // Drawable.createFromPath. A GIF that fails to load caches a black ColorDrawable, which
        // doPlaySplash treats as no intro.
        if (part.optString("fileType").equals("gif")) {
            try {
                introDrawable = new GifDrawable(introImg.getAbsolutePath());
            } catch (IOException e) {
                introDrawable = new ColorDrawable(Color.BLACK);
            }
        } else {
            introDrawable = Drawable.createFromPath(introImg.getAbsolutePath());
        }
        return introDrawable;
    }

    /**
     * 저장되어있는 intro의 버전을 반환하는 함수.
     *
     * @return int 저장되어있는 고도화 앱 인트로 버전 혹은 고도화 앱의 인트로가 저장되어 있지 않은 버전.
     */
    private Integer getSavedVersion() {
        // Returning 0 when the info is absent, has no parts or is missing any part file makes any
        // positive server version count as newer, so get_intro downloads again. For example, a
        // saved version 5 with one deleted file yields 0, and a server version 5 then triggers the
        // download.
        JSONObject introObj = ThemeInfo.getIntroInfo(mContext);
        if (introObj == null)
            return 0;
        if (introObj.optJSONArray("part").length() == 0)
            return 0;
        for (int i = 0; i < introObj.optJSONArray("part").length(); i++) {
            if (!new File(introObj.optJSONArray("part").optJSONObject(i).optString("file")).exists())
                return 0;
        }
        return introObj.optInt("version");
    }

    /**
     * 저장되어있는 테마의 버전을 반환하는 함수.
     *
     * @return int 저장되어있는 고도화 앱 테마 버전 혹은 고도화 앱의 테마가 저장되어 있지 않은 버전.
     */
    private Integer getSavedThemeVersion() {
        // A missing theme counts as version 0, so the get_theme handler saves any positive server
        // version.
        JSONObject themeInfo = ThemeInfo.getThemeInfo(mContext);
        if (themeInfo == null) {
            return 0;
        } else {
            return Integer.valueOf(themeInfo.optString("version"));
        }
    }

    /**
     * 마케팅 팝업을 보여주는 함수. 처음 접속하는 유저라면 마케팅 문구를 받아 동의 팝업을 띄우고,
     * 그 이후에는 바로 다음 단계로 진행.
     */
    private void showMarketingPopup() {
        // The consent dialog's callbacks clear WInfo.firstProcess, so the prompt appears only
        // until the user answers it once.
        if (WInfo.firstProcess(mContext)) {
            getMarketingMsg();
        } else {
            marketingNextStep();
        }
    }

    /**
     * Called from the worker thread in marketingNextStep, so the error dialog is posted to the
     * main looper instead of being shown directly. Dismissing that dialog, or an error the user
     * cannot resolve, closes the activity. The false result only skips starting the messaging
     * service.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        final int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(mContext);
        if (resultCode != ConnectionResult.SUCCESS) { //success는 0값
            if (googleApiAvailability.isUserResolvableError(resultCode)) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Dialog errorDialog = googleApiAvailability.getErrorDialog(getActivity(), resultCode, WMainActivity.PLAY_SERVICES_RESOLUTION_REQUEST);
                        errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        getActivity().finish();
                                    }
                                });
                        errorDialog.show();
                    }
                }, 0);
            } else {
                Log.i("checkPlayServices", "This device is not supported.");
                getActivity().finish();
            }
            return false;
        }
        return true;
    }

    public void marketingNextStep() {
        //pn처리를 새로운 thread를 만들어서 처리한다
        Thread pnThread = new Thread() {
            @Override
            public void run() {
                //google play service를 사용할 수 있으면 메시지 서비스를 시작
                if (checkPlayServices()) {
                    Intent intent = new Intent(mContext, WFirebaseMessageService.class);
                    mContext.startService(intent);
                }

                reqTheme();

            }
        };

        pnThread.start();
    }

    @Override
    public void cbRSHttpSuccess(String tag, HttpBaseResource... res) {
        // A response that arrives after onDetach is dropped, which also ends the chain.
        if (mContext == null) {
            return;
        }

        switch (tag) {
            case "check_apikey": {
                if (!"null".equals(res[0].body().optString("cookie_url"))) { // cookie_url 값이 "null" 문자열이면 저장하지 않음
                   WInfo.setCookie_URL(mContext, res[0].body().optString("cookie_url"));
                }
                // Each server setting is saved in turn. confirmPermission(true) makes the next
                // launch's go take the initPermission path instead of opening PermissionActivity.
                final String url = res[0].body().optString("site_url");
                WInfo.setAPI_URL(mContext, url);
                WInfo.setGCM_ID(mContext, res[0].body().optString("gcm_id"));
                WInfo.setSolutionType(mContext, res[0].body().optString("solution_type"));
                WInfo.setTrackerID(mContext, res[0].body().optString("tracker_id"));
                WInfo.setAccountID(mContext, res[0].body().optString("account_id"));
                WInfo.setUrlParam(mContext, res[0].body().optString("url_param"));
                WInfo.setMarketingPopupUrl(mContext, res[0].body().optString("marketing_url"));
                WInfo.setAppName(mContext, res[0].body().optString("app_name"));
                WInfo.confirmPermission(mContext, true);


                // The push token is registered only when a token exists and the server has not yet
                // acknowledged one. This request runs beside the chain, and its success case sets
                // the acknowledgement flag.
                if (!WInfo.getPushKeyRespOK(getActivity()) && !WInfo.getGCM_KEY(mContext).isEmpty()) {
                    RSHttp.session(getActivity(), "add_token")
                            .callback(this)
                            .progress( false)
                            .showError(false)
                            .req(ResourceBase.instance(ApiFormApp.class, getActivity())
                                    .ap("mode", "add_token")
                                    .ap("pack_name",AppProperties.getInstance().get("app.id"))
                                    .ap("token", WInfo.getGCM_KEY(mContext)));
                }

                RSHttp.session(mContext, "get_intro")
                        .callback(this)
                        .progress( false)
                        .showError(!existWinfo)
                        .req(ResourceBase.instance(ApiFormApp.class, mContext)
                                .ap("mode", "get_intro")
                                .ap("pack_name",AppProperties.getInstance().get("app.id"))
                        );
                // Kept for the version_chk step at the end of the chain, which reads it to decide
                // whether to offer an update.
                this.update_use = res[0].body().optString("update_use");

                break;
            }
            case "get_intro": {
                // The download runs only when the server version is strictly greater than the
                // saved one. For example, server 3 against saved 3 goes straight to
                // showMarketingPopup, while server 4 starts the thread.
                final int serverVer = Integer.valueOf(res[0].body().optString("version"));
                final JSONObject bodys = res[0].body();


                boolean isValidVersion = serverVer > getSavedVersion();

                if (isValidVersion) {
                    Thread introUpdate = new Thread() {

                        @Override
                        public void run() {
                            try {
                                JSONArray introImgArry = bodys.optJSONArray("intro_img");
                                JSONObject jsonIntro = new JSONObject();
                                JSONArray partArry = new JSONArray();
                                for (int i = 0; i < introImgArry.length(); i++) {
                                    JSONObject part = new JSONObject();
                                    // Each image URL is downloaded under a random name, a UUID
                                    // with its four hyphens removed (32 hex characters). The
                                    // part's type comes from the URL ending: ".gif" gives gif,
                                    // anything else jpg.
                                    part.put("file", AppUtils.internal_download(mContext, introImgArry.getString(i), "intro", UUID.randomUUID().toString().replaceAll("-", "")));
                                    if (introImgArry.getString(i).endsWith(".gif")) {
                                        part.put("fileType", "gif");
                                    } else {
                                        part.put("fileType", "jpg");
                                    }
                                    partArry.put(part);
                                }
                                jsonIntro.put("part", partArry);
                                jsonIntro.put("version", serverVer);
                                // The new part list and version are saved only after every
                                // download succeeds. An exception keeps the old info, yet the code
                                // below still continues the chain.
                                ThemeInfo.setIntroInfo(mContext, jsonIntro);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Playing the splash and showing the marketing popup touch views, so
                            // they are moved back to the UI thread. After detach the chain stops,
                            // as it does for a late response.
                            Activity activity = getActivity();
                            if (activity == null) {
                                return;
                            }
                            activity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    if (mContext == null) {
                                        return;
                                    }
                                    doPlaySplash();
                                    showMarketingPopup();
                                }
                            });
                        }
                    };
                    introUpdate.start();
                } else {
                    showMarketingPopup();
                }

                break;
            }
            case "get_theme": {
                final JSONObject body = res[0].body();
                final int serverThemeVer = Integer.valueOf(body.optString("version"));
                // Both branches call reqUpdate; the only difference is that a newer theme body is
                // saved first.
                boolean isValidtheme = serverThemeVer > getSavedThemeVersion();
                if (isValidtheme) {
                    ThemeInfo.setThemeInfo(mContext, body);
                    reqUpdate();
                } else {
                    reqUpdate();
                }

                break;
            }
            case "version_chk": {
                final String bodyVer = res[0].body().optString("version");
                String nowVer = WInfo.getVersion(mContext);

                try {

                    // With update_use other than "Y", or no newer version, the intro ends at once
                    // through exitIntro.
                    if ("Y".equals(update_use)) {
                        boolean isNewVersion = AppUtils.isNewVersion(nowVer, bodyVer);
                        // The prompt appears only when the server version is newer and differs
                        // from the version the user already answered. Both buttons record that
                        // version, so each release is offered once.
                        if (isNewVersion && !(bodyVer.equals(WInfo.getIgnoreUpdateVersion(mContext)))) {
                            ConfirmDialog alert = new ConfirmDialog(mContext);
                            alert.titleText("업데이트 알림");
                            alert.msgText("새로운 버전이 존재합니다.");
                            alert.okText("업데이트");
                            alert.cancelText("취소");
                            alert.setOkListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    WInfo.setIgnoreUpdateVersion(mContext, bodyVer);
                                    String mPackageName = AppProperties.getInstance().get("app.id");
                                    // Accepting opens the store page for the configured app id and
                                    // closes the activity instead of entering the app.
                                    Uri uri = Uri.parse("market://details?id=" + mPackageName);
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    mContext.startActivity(intent);
                                    getActivity().finish();
                                }
                            });
                            alert.setCancelListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    WInfo.setIgnoreUpdateVersion(mContext, bodyVer);
                                    exitIntro();
                                }
                            });
                            alert.setCancelable(false);
                            alert.show();
                        } else {
                            exitIntro();
                        }
                    } else {
                        exitIntro();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case "get_marketing_msg": {
                JSONObject msg = res[0].body().optJSONObject("marketing");
                // Either answer sends the consent value through AppUtils.setSendAgree. Its
                // callback clears the first-run flag and calls marketingNextStep, so the chain
                // resumes whichever button is pressed.
                Dialog marketingDig = createMarketingDialog(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        AppUtils.setSendAgree(mContext, "Y", new Runnable() {
                            @Override
                            public void run() {
                                WInfo.firstProcess(mContext, false);
                                marketingNextStep();
                            }
                        });
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        AppUtils.setSendAgree(mContext, "N", new Runnable() {
                            @Override
                            public void run() {
                                WInfo.firstProcess(mContext, false);
                                marketingNextStep();
                            }
                        });

                    }
                }, msg);
                marketingDig.show();
                break;
            }
            case "add_token": {
                // This case has no break and falls through to default, which only ends the switch.
                WInfo.setPushKeyRespOK(getActivity(), true);
            }
            default: {
                break;
            }
        }
    }

    @Override
    public void cbRSHttpFail(String tag, int code, HttpBaseResource... res) {
        // Any request of the chain failing ends it. Returning users go on into the app with data
        // saved earlier, while first-time users have the activity closed. The silent add_token
        // request is no part of the chain, so its failure is left for a later launch.
        if ("add_token".equals(tag)) {
            return;
        }
        if (existWinfo){
            exitIntro();
        }else {
            getActivity().finish();
        }

        return;
    }

    private void exitIntro() {
        ((WMainActivity) mContext).onEndedIntro();
    }

    /**
     * Lets the host hold its next step until the splash is done. A loop count other than 1 (0
     * means endless in GIF) runs the runnable at once. A play-once GIF runs it right away if it
     * has already finished, and otherwise from its animation listener. An exception also runs it,
     * so a failure here does not hold the caller back.
     */
    public void intro_expire_process(final Runnable runnable) {

        try {

            // The saved intro stores fileType inside each part, so the drawable that is shown
            // tells whether the splash is a GIF.
            if (introDrawable instanceof GifDrawable) {
                GifDrawable gifDrawable = (GifDrawable) ((GifImageView) intro_view.getChildAt(1)).getDrawable();


                if (gifDrawable.getLoopCount() != 1)//무한 or n반복하는 gif.
                {
                    runnable.run();
                } else {//gif 실행이 완료된 후에 process 진행.
                    if (gifDrawable.isAnimationCompleted()) {
                        runnable.run();
                    } else {
                        gifDrawable.addAnimationListener(new AnimationListener() {
                            public void onAnimationCompleted(int loopNumber) {
                                runnable.run();
                            }
                        });
                    }
                }
            } else {
                runnable.run();
            }
        } catch (Exception e) {
            e.printStackTrace();
            runnable.run();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The PermissionActivity result either restarts go, which now sees confirmed permission,
        // or closes the activity when the user did not finish with RESULT_OK.
        if (requestCode == REQUESTCODE_INTRO && resultCode == Activity.RESULT_OK) {
            go();
            return;
        } else if (requestCode == REQUESTCODE_INTRO && resultCode != Activity.RESULT_OK) {
            getActivity().finish();
        }

    }

    public void getMarketingMsg() {
        // Unlike the chain's other requests, this one always shows errors, whether or not the user
        // is returning.
        RSHttp.session(mContext, "get_marketing_msg")
                .callback(this)
                .progress( false)
                .showError(true)
                .req(ResourceBase.instance(ApiFormApp.class, mContext)
                        .ap("mode", "get_marketing_msg")
                        .ap("pack_name",AppProperties.getInstance().get("app.id"))
                );
    }

    /**
     * With no saved marketing URL, a ConfirmDialog is built from the response's title and message.
     * Otherwise MarketingPopup loads that URL and takes the two listeners directly, with no
     * second-chance dialog.
     */
    private Dialog createMarketingDialog(final DialogInterface.OnClickListener confirm, final DialogInterface.OnClickListener cancel, final JSONObject marketing) {
        String marketingUrl = WInfo.getMarketingPopupUrl(mContext);
        if (marketingUrl.isEmpty()) {
            ConfirmDialog alertDialog = new ConfirmDialog(mContext);
            alertDialog.titleText(marketing.optString("marketing_title"));
            alertDialog.msgText(marketing.optString("marketing_msg"));
            alertDialog.okText("동의");
            alertDialog.cancelText("미동의");

            alertDialog.setOkListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    confirm.onClick(dialog, which);
                }
            });

            alertDialog.setCancelListener(new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // When the server sets marketing_re_yn to "Y", declining opens a second dialog
                    // whose buttons lead to the same confirm and cancel. Otherwise declining
                    // counts as refusal at once.
                    if (marketing.optString("marketing_re_yn").equals("Y")) {
                        createMarketing_re_Dialog(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                confirm.onClick(dialog, which);
                            }
                        }, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                cancel.onClick(dialog, which);
                            }


                        }, marketing).show();
                    } else {
                        cancel.onClick(dialog, which);
                    }
                }
            });

            alertDialog.setCancelable(false);
            return alertDialog;
        } else {

            MarketingPopup mp = new MarketingPopup(mContext, marketingUrl);
            mp.setOkListener(confirm);
            mp.setCancelListener(cancel);
            return mp;
        }

    }

    private Dialog createMarketing_re_Dialog(final DialogInterface.OnClickListener confirm, final DialogInterface.OnClickListener cancel, final JSONObject marketing) {

        ConfirmDialog alertDialog = new ConfirmDialog(mContext);

        // A null result comes only when marketing_re_yn is empty. The single caller invokes this
        // only after seeing "Y", so it always receives a dialog.
        if (!marketing.optString("marketing_re_yn", "").isEmpty()) {
            alertDialog.titleText(marketing.optString("marketing_title_re"));
            alertDialog.msgText(marketing.optString("marketing_msg_re"));
            alertDialog.okText("동의");
            alertDialog.cancelText("미동의");
            alertDialog.setOkListener(confirm);
            alertDialog.setCancelListener(cancel);
            alertDialog.setCancelable(false);

            return alertDialog;
        }
        alertDialog.dismiss();
        return null;

    }

    /**
     * Non-cancelable, so the button is the only way out; the listener passed from go ends the
     * process.
     */
    private Dialog createForgeryWarninggDialig(final DialogInterface.OnClickListener fun) {
        CancelDialog alert = new CancelDialog(mContext);
        alert.titleText("앱 위변조 알림");
        alert.msgText("현재 설치된 앱은 임의로 조작하여\n재배포한 앱으로 해당 앱을 삭제 후,\n공식 마켓을 통해 재설치하여 주시기 바랍니다.");
        alert.cancelText("확인");

        alert.setCancelListener(fun);

        alert.setCancelable(false);
        return alert;
    }


    /**
     * Built like the installer warning: non-cancelable, with one button that runs the exit
     * listener passed from go.
     */
    private Dialog createRootWarninggDialig(final DialogInterface.OnClickListener fun) {
        CancelDialog alert = new CancelDialog(mContext);
        alert.titleText("루트 권한 접근 알림");
        alert.msgText("이 앱은 루트 권한으로 접근 할 수 없습니다.\n앱을 종료합니다.");
        alert.cancelText("확인");

        alert.setCancelListener(fun);

        alert.setCancelable(false);
        return alert;
    }
}
