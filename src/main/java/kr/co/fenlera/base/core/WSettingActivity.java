/*
 * Settings screen that shows the installed and latest app versions, lets the user switch event
 * push consent, and opens the store listing when a newer version exists. onCreate fills the
 * version labels from local values, wires the switch and the hidden tap pattern, then sends two
 * requests whose replies come back through cbRSHttpSuccess, routed by session key. The switch is
 * live only after the server's consent value has arrived (changed_status), so setting it from that
 * reply sends nothing back. Tapping the two version rows in a set order asks whether to send a
 * test push.
 */
package kr.co.fenlera.base.core;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;

import kr.co.goddak.magicapp.R;
import kr.co.fenlera.base.core.tools.WInfo;
import kr.co.fenlera.common.AppProperties;
import kr.co.fenlera.common.http.ApiFormApp;
import kr.co.fenlera.common.http.ResourceBase;
import kr.co.fenlera.common.http.ResourcePUSH;
import kr.co.fenlera.common.http.ResourceVER;
import kr.co.fenlera.common.tools.AppUtils;

import rsea.tool.http.RSHttp;
import rsea.tool.http.resource.HttpBaseResource;

public class WSettingActivity extends WBaseActivity implements CompoundButton.OnCheckedChangeListener, RSHttp.RSHttpCallback {

    /**
     * Its checked state comes from the server on load; user toggles are sent back only once
     * changed_status is true.
     */
    private SwitchCompat event_switch ;
    private TextView server_version ;
    private TextView cur_version ;
    private Runnable permissionAfter ;
    /**
     * Tap sequence to match, where '1' is a tap on the installed-version row and '0' a tap on the
     * latest-version row.
     */
    private String pattern = "111000";
    /**
     * Index of the next expected character in pattern; reset to 0 on a mismatch or a full match.
     */
    private Integer pattern_pos = 0 ;
    private boolean changed_status = false ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        event_switch = findViewById(R.id.wisa_event_push_onoff);
        cur_version = findViewById(R.id.wisa_cur_app_version) ;
        server_version = findViewById(R.id.wisa_last_app_version) ;
        cur_version.setText(WInfo.getVersion(this));
        server_version.setText(WInfo.getCacheVersion(this));
        event_switch.setOnCheckedChangeListener(this);
        pattern();
        load_page();
    }

    private void load_page(){
        // Both requests run without progress UI or error dialogs, and their replies come back by
        // key: "get_push_agree_tot" sets the switch and "version" updates the latest-version
        // label.
        RSHttp.session(this,"get_push_agree_tot").callback(this).progress(false).showError(false).req(ResourceBase.instance(ApiFormApp.class,this)
                .ap("mode", "get_push_agree_tot")
                .ap("pack_name",AppProperties.getInstance().get("app.id"))
        );
        RSHttp.session(this,"version").callback(this).progress(false).showError(false).req(new ResourceVER(this));
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // The switch's first setChecked call comes from the server reply, made while this flag is
        // still false, so it does not echo the value back.
        if(changed_status ) {
            reqSetAgree(isChecked);
        }
    }

    private void reqSetAgree(boolean isAgree){
        // Consent is sent as "Y" or "N"; the completion callback does nothing.
        AppUtils.setSendAgree(this, isAgree ? "Y" : "N", new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void cbRSHttpSuccess(String key, HttpBaseResource... resources) {
        switch(key){
            case "get_agree":
                // The server message is shown whether or not success is true.
                if(!resources[0].body().optBoolean("success", false)){
                    alert(resources[0].body().optString("message"));
                }else{
                    alert(resources[0].body().optString("message"));
                }
                break;
            case "get_push_agree_tot":
                // Any result other than "Y", including a missing one, leaves the switch off.
                event_switch.setChecked(resources[0].body().optString("result").equals("Y"));
                // Set after setChecked so that the programmatic change above is not sent as a user
                // change.
                changed_status = true;
                break;
            case "version" :
                // A version without at least one dot, such as "3" or an empty string, is ignored,
                // leaving the cached label as it was.
                if (resources[0].body().optString("version").split("\\.").length < 2) return;
                server_version.setText(resources[0].body().optString("version"));
                WInfo.setCacheVersion(this, resources[0].body().optString("version"));
                break ;
        }
    }

    @Override
    public void cbRSHttpFail(String key, int code, HttpBaseResource... resources) {

    }



    /**
     * Compares the two labels part by part as integers, so "1.2" against "1.10" finds 2 < 10 and
     * opens the store, whereas a text comparison would call 1.2 newer.
     */
    public void onUpdateClick(View v){
        String cur_version_str = cur_version.getText().toString() ;
        String svr_version_str = server_version.getText().toString() ;
        String[] curVer = cur_version_str.split("[.]");
        String[] svrVer = svr_version_str.split("[.]");

        // The shorter version is padded with zeros by the catches below, so "1.2" and "1.2.0"
        // count as equal.
        int length = Math.max(curVer.length, svrVer.length);
        int iCur=0 , iSvr = 0 ;
        for(int i=0; i< length ; i++){
            try{
                iCur = Integer.parseInt(curVer[i]);
            }catch(ArrayIndexOutOfBoundsException | NumberFormatException e){
                iCur = 0 ;
            }
            try{
                iSvr = Integer.parseInt(svrVer[i]);
            }catch(ArrayIndexOutOfBoundsException | NumberFormatException e){
                iSvr = 0 ;
            }

            // The first unequal part decides the result; later parts are not looked at.
            if(iCur > iSvr){
                this.toast("최신버전입니다.");
                return;
            }else if(iCur < iSvr){
                String packageName = AppProperties.getInstance().get("app.id");
                Uri devUri = Uri.parse("market://details?id="+packageName);
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, devUri);
                startActivity(marketIntent);
                return;
            }
        }
        // all version parts are equal
        this.toast("최신버전입니다.");
    }

    /**
     * Advances through pattern one tap at a time. With "111000", three taps on the installed row
     * and then three on the latest row open the dialog. A wrong tap resets to the start without
     * counting itself, so after "1111" the sequence must begin again from the first '1'.
     */
    private void check_pattern(char input){
        if (pattern.length()-1 < pattern_pos) {
            pattern_pos = 0;
            return;
        }
        if (pattern.charAt(pattern_pos) == input) {
            pattern_pos = pattern_pos + 1 ;
            // A full match resets the position first, so a cancelled dialog needs the whole
            // sequence again.
            if (pattern_pos == pattern.length()) {
                pattern_pos = 0;
                confirm("테스트 푸시를 발송하시겠습니까?", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RSHttp.session(WSettingActivity.this, "push-one")
                                .showError(false)
                                .progress(false)
                                .callback(new RSHttp.RSHttpCallback() {
                                    @Override
                                    public void cbRSHttpSuccess(String rsKey, HttpBaseResource... params) {
                                        // The app's task is closed whether the push request
                                        // succeeds or fails.
                                        ActivityCompat.finishAffinity(WSettingActivity.this);
                                    }

                                    @Override
                                    public void cbRSHttpFail(String rsKey, int statusCode, HttpBaseResource... params) {
                                        ActivityCompat.finishAffinity(WSettingActivity.this);
                                    }
                                }).req(new ResourcePUSH(WSettingActivity.this));
                    }
                });
            }
        }else{
            pattern_pos = 0;
        }
    }

    private void pattern(){
        findViewById(R.id.wisa_cur_version_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check_pattern('1');
            }
        });
        findViewById(R.id.wisa_last_version_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check_pattern('0');
            }
        });
    }
}
