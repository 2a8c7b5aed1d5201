/*
 * Hosts the app's fragments in the main_fragment container, starting with the intro fragment. It
 * routes incoming intents to the web root fragment or to WNofiActivity: deep links with host
 * "page", "load_page" extras and notification bundles. Back presses go through web history first,
 * then the fragment back stack, then a press-twice-to-exit check timed by bpTime. initPermission
 * stores a callback in permissionAfter and runs it once every listed permission is granted,
 * including after a trip to the system settings screen. A receiver refreshes the badge on push
 * broadcasts and can turn on WebView debugging.
 */
package kr.co.fenlera.base.core;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

import kr.co.goddak.magicapp.R;
import kr.co.fenlera.base.core.fragments.StartIntroFragment;
import kr.co.fenlera.base.core.fragments.WebRootFragment;
import kr.co.fenlera.base.core.fragments.WebSubFragment;
import kr.co.fenlera.base.core.tools.WInfo;
import kr.co.fenlera.common.ActivityReq;

public class WMainActivity extends WBaseActivity {

    /**
     * initPermission checks each of these, and any that are not granted are requested together in
     * one dialog.
     */
    private final String[] CHECK_PERMISSION = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Set by initPermission and kept when it is later called with null, so the re-check after the
     * settings screen runs the same callback.
     */
    private Runnable permissionAfter;
    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * on the last screen always shows the toast.
     */
    private Long bpTime = 0L;

    /**
     * Receiving this action turns on WebView content debugging.
     */
    private final String DEBUGGING_APP = "kr.co.fenlera.ACTION.DEBUGGING";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // One receiver handles both actions: push refreshes the badge, and the debugging action
        // enables WebView debugging.
        IntentFilter filter = new IntentFilter("kr.co.fenlera.magic.PUSH");
        filter.addAction(DEBUGGING_APP);
        // Only this app may send these actions: not exported from API 33, a signature permission
        // before it.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(pushUpdateReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(pushUpdateReceiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }

        // The intro fragment is added without a back stack entry, so it is the base content of the
        // container.
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction tran = manager.beginTransaction();
        StartIntroFragment fragment = (StartIntroFragment) Fragment.instantiate(this,StartIntroFragment.class.getName());
        tran.add(R.id.main_fragment,fragment);
        tran.commit();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Nothing moves if the root web fragment is not there yet, for example while the intro is
        // showing.
        if(page_process(intent)!=null){
            //이동을 시킬페이지가 존재함.
            WebRootFragment root = webRootFragment();
            if(root!=null){
                root.getWebView().move_url(page_process(intent));
            }
        }
        // The handlers are independent, so one intent can trigger both a page move and the
        // notification screen.
        movePage_process(intent);
        push_notification_process(intent);


    }


    @Override
    public void onBackPressed() {

        // Web history is consumed before any fragment or exit handling.
        Fragment currentFragment = currentFragment();

        if(currentFragment==null){
            process_back(currentFragment);
            return;
        }

        WWebView view = null;
        if(currentFragment instanceof WebRootFragment){
            view = ((WebRootFragment) currentFragment).getWebView();
        }
        if(currentFragment instanceof WebSubFragment){
            view=((WebSubFragment) currentFragment).getWebView();
        }

        if(view==null){
            process_back(currentFragment);
            return;
        }


        if(view.canGoBack()){
            //해당 페이지에서 접근 가능한 history가 있을때
            view.back();
        }else {
            process_back(currentFragment);
        }

    }

    /**
     * With an empty back stack, two presses within 5 s finish the activity. For example, with
     * bpTime 10000, a press at 13000 gives a difference of 3000, which is at most 5000, so the
     * activity finishes. A press at 16000 gives 6000, which shows the toast again and stores
     * 16000.
     */
    private void process_back(Fragment currentFragment) {
        if(getSupportFragmentManager().getBackStackEntryCount()==0)
        {
            //마지막 프래그먼트...
            Long now = System.currentTimeMillis();

            if(now-bpTime>5000)
            {
                Toast.makeText(this,"뒤로 버튼을 한번더 누르시면 종료됩니다.", Toast.LENGTH_LONG).show();
                bpTime = now ;
                return;
            }
            finish();
            return;
        }

        // A sub page is closed through its own script rather than by popping the back stack here.
        if(currentFragment instanceof WebSubFragment){
            ((WebSubFragment) currentFragment).getWebView()
                    .loadUrl("javascript:window.close();");
        }else {
            //한페이지라도 back 이동이 가능함.
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Any exception from unregistering, such as one for a receiver that is not registered, is
        // ignored.
        try {
            unregisterReceiver(pushUpdateReceiver);
        }catch (Exception e){

        }
    }

    private  BroadcastReceiver pushUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("kr.co.fenlera.magic.PUSH")){
                WebRootFragment root = webRootFragment();
                if(root!=null) {
                    root.appBadgeUpdate();
                }
            }else if(intent.getAction().equals(DEBUGGING_APP)){
                // setWebContentsDebuggingEnabled exists only from API 19.
                if (Build.VERSION.SDK_INT >= 19) {
                    WebView.setWebContentsDebuggingEnabled(true);
                }
            }
        }
    };

    public String page_process(Intent intent){
        if(intent==null) return null;

        Uri uri = intent.getData();

        String host = "";
        if (uri != null && uri.getHost() != null) {
            host = uri.getHost();
        }

        if(!"page".equals(host)){
            //처리하지 않는다.
            return null;
        }

        return WInfo.getAPI_URL(this)+"/"+intent.getData().getQuery();
    }

    /**
     * A "load_page" type sends the "page" extra to the root web view. It returns true even when no
     * root fragment exists and nothing moves.
     */
    private boolean movePage_process(Intent intent){
        if(intent==null) return false;

        String type = intent.getStringExtra("type");
        String page = intent.getStringExtra("page");
        if("load_page".equals(type)){
            WebRootFragment root = webRootFragment();
            if(root!=null) {
                root.getWebView().move_url(page);
            }
            return true;
        }

        return false;
    }

    /**
     * Acts only when a "notification" bundle is present. It forwards link, push_seq and type to
     * WNofiActivity, with type replaced by "" when it is missing.
     */
    public boolean push_notification_process(Intent intent) {

        if(intent==null) return false;

        String type = intent.getStringExtra("type");
        Bundle bundle = intent.getBundleExtra("notification");

        if(bundle==null){
            return false;
        }

        Intent nofiIntent = new Intent(this,WNofiActivity.class);
        nofiIntent.putExtra("link",bundle.getString("link"));
        nofiIntent.putExtra("type",type==null?"":type);
        nofiIntent.putExtra("push_seq",bundle.getString("push_seq"));
        startActivity(nofiIntent);

        return true;

    }

    /**
     * Called when the intro finishes, to start the root web fragment.
     */
    public void onEndedIntro() {
        //로딩이 끝남.
        WebRootFragment root = webRootFragment();
        root.go();

    }



    /**
     * Each missing permission also marks the permission as unconfirmed in WInfo before the
     * request.
     */
    public void initPermission(Runnable permissionAfter) {
        if(permissionAfter!=null){
            this.permissionAfter = permissionAfter;
        }

        List<String> requestList = new ArrayList<>();

        for(String permission : CHECK_PERMISSION){
            //퍼미션요청..
            if(ContextCompat.checkSelfPermission(this,permission)!= PackageManager.PERMISSION_GRANTED){
                WInfo.confirmPermission(this,false);
                requestList.add(permission);
            }
        }

        //권한체크 종료..
        int requestSize = requestList.size();
        // When every permission is already granted, the callback runs without a request.
        if(requestSize==0){
            doRunOnUiThread();
        }else{
            ActivityCompat.requestPermissions(this,requestList.toArray(new String[requestList.size()]), ActivityReq.REQUEST_PERMISSION);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // A single denied result counts as rejection. The dialog then offers the settings screen
        // or quitting the app.
        if(requestCode == ActivityReq.REQUEST_PERMISSION){
            boolean reject = false;
            for(int result : grantResults){
                if(result != PackageManager.PERMISSION_GRANTED){
                    reject =true;
                }
            }

            if(reject){
                //권한이 거절되었기 때문에.
                String contents =
                        "고객님의 편리한 앱 이용을 위해\n" +
                                "아래 접근권한의 허용이 필요합니다. \n\n" +
                                " - 전화(필수)\n" +
                                "최초 실행시 디바이스 식별을 위하여 이 기능에 접근합니다.\n\n" +
                                "- 사진,미디어,파일(필수)\n" +
                                "테마,스플래시,푸시 이미지를 표현하기 위하여 이 기능에 접근합니다.";

                showAlert(contents, "권한 설정하러 가기", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // The settings screen returns through onActivityResult, which runs the
                            // permission check again.
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:" + getPackageName()));
                            startActivityForResult(intent, ActivityReq.REQUEST_PERMISSION_SETTING);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }

                    }
                }, "앱 종료하기", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });

            }else{
                doRunOnUiThread();
            }
        }

    }


    private void showAlert(String Message, String okBtnTitle, DialogInterface.OnClickListener okClick, String cancelBtnTitle, DialogInterface.OnClickListener cancelClick) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(Message);
        builder.setPositiveButton(okBtnTitle, okClick);
        builder.setNegativeButton(cancelBtnTitle, cancelClick);
        // The dialog cannot be cancelled, so the user must choose one of the two buttons.
        builder.setCancelable(false);

        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == ActivityReq.REQUEST_PERMISSION_SETTING){
            initPermission(null);
        }

    }

    /**
     * Returns the first added WebRootFragment, or null when none is added yet.
     */
    public WebRootFragment webRootFragment(){
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments){
            if(fragment instanceof WebRootFragment){
                return (WebRootFragment) fragment;
            }
        }

        return null;
    }

    public StartIntroFragment introFragment(){
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments){
            if(fragment instanceof StartIntroFragment){
                return (StartIntroFragment) fragment;
            }
        }

        return null;
    }


    private Fragment currentFragment(){
        return getSupportFragmentManager().findFragmentById(R.id.main_fragment);
    }

    /**
     * runOnUiThread runs the callback at once when already on the UI thread, and otherwise posts
     * it.
     */
    private void doRunOnUiThread(){

        runOnUiThread(permissionAfter);
    }
}
