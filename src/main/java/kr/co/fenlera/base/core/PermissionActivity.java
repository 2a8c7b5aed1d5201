/*
 * Shows the access-permission guide screen and fills its texts before the user dismisses it. The
 * title and body lines insert the app name from the string resources. The location section is
 * shown only when WSFunc returns a "gps" function instance, and its text comes from that instance.
 * Pressing close records the permission as confirmed through WInfo and finishes with RESULT_OK, so
 * the caller can continue its start-up.
 */
package kr.co.fenlera.base.core;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import kr.co.goddak.magicapp.R;
import kr.co.fenlera.base.core.tools.WInfo;
import kr.co.fenlera.common.func.FuncInstance;
import kr.co.fenlera.common.func.WSFunc;

import rsea.tool.util.BaseActivity;

public class PermissionActivity extends BaseActivity {

    private TextView permission_txt2;
    private TextView permission_title;
    private TextView permission_location_txt;
    private View permission_location_group;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_permission);
        permission_title = findViewById(R.id.permission_title);
        permission_txt2 = findViewById(R.id.permission_txt2);
        permission_location_txt = findViewById(R.id.permission_location_txt);
        permission_location_group = findViewById(R.id.permission_location_group);
        findViewById(R.id.permission_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirmation is stored before finishing, so it is in place when the caller
                // receives RESULT_OK.
                WInfo.confirmPermission(PermissionActivity.this,true);
                setResult(RESULT_OK);
                finish();
            }
        });


        // A null instance means no location function is present, so the whole location group is
        // hidden.
        FuncInstance instance = WSFunc.getInstance().instance("gps");
            Log.d("TAG", "onCreate: "+instance);
            if(instance==null){
                permission_location_group.setVisibility(View.GONE);
            }else{
                permission_location_group.setVisibility(View.VISIBLE);
                // gpsGuide is found and called by reflection with no arguments. A missing method,
                // a failed call or a null result is caught here, leaving the layout's default
                // text.
                try {
                    Log.d("TAG", "onCreate: "+instance.getClass().getMethod("gpsGuide").invoke(instance).toString());
                    permission_location_txt.setText(instance.getClass().getMethod("gpsGuide").invoke(instance).toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        permission_title.setText("고객님의 편리한\n "+getString(kr.co.fenlera.common.R.string.app_name) +" 앱 이용을 위해 아래\n접근권한의 허용이 필요합니다.");
        permission_txt2.setText("필수접근 권한’은 "+getString(kr.co.fenlera.common.R.string.app_name) +" 앱 실행을 위해 반드시 필요합니다.");
    }
}
