/*
 * Exposes native device features to page JavaScript in a WebView. Methods marked
 * @JavascriptInterface either return a string directly or record a JavaScript callback name and
 * later deliver a JSON result to it. Callback names sit in activityCallback, keyed by the
 * *_RESPONSE codes, which also serve as request codes for startActivityForResult; so the hosting
 * fragment must forward its onActivityResult and onRequestPermissionsResult here. Every deferred
 * result passes through response_activity_callback_webview, which loads a script built from the
 * stored name and the JSON text into the WebView. Permission results other than the GPS one are
 * handed on to the web view's chrome client.
 */
package kr.co.fenlera.base.component;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.SparseArray;
import android.webkit.JavascriptInterface;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import kr.co.fenlera.base.core.WMainActivity;
import kr.co.fenlera.base.core.WNofiActivity;
import kr.co.fenlera.base.core.WSettingActivity;
import kr.co.fenlera.base.core.WWebView;
import kr.co.fenlera.base.core.dialog.ConfirmDialog;
import kr.co.fenlera.base.core.tools.ScriptTools;
import kr.co.fenlera.base.core.tools.WInfo;
import kr.co.fenlera.common.ActivityReq;
import kr.co.fenlera.common.AppProperties;
import kr.co.fenlera.common.GPSCallback;
import kr.co.fenlera.common.http.ApiFormApp;
import kr.co.fenlera.common.http.ResourceBase;
import kr.co.fenlera.common.tools.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

import rsea.tool.http.RSHttp;
import rsea.tool.http.resource.HttpBaseResource;
import rsea.tool.util.PhoneManager;

public class BridgeEvent {

    // Result CallbackID
    public static final int FILE_RESPONSE = 10;
    /**
     * Each value is both a startActivityForResult request code and a key in activityCallback, and
     * onActivityResult matches on it, so the values must stay distinct.
     */
    public static final int CONTACT_RESPONSE = 40;
    public static final int GPS_RESPONSE = 30;
    public static final int SCANNER_RESPONSE = 60;
    public static final int ACCOUNT_RESPONSE = 50;
    public static final int MARKETIING_AGREE_RESPONSE = 70;

    private SparseArray<String> javascriptCallback = new SparseArray<String>();
    /**
     * Maps a response code to the callback name the page last passed in. The code only puts and
     * reads entries, never removes them, so a second request of the same kind replaces the first
     * name before it is answered.
     */
    private SparseArray<String> activityCallback = new SparseArray<String>();

    String TAG = "[WB]BridgeEvent ";
    private Fragment fragment;
    private WWebView webView;

    /**
     * The fragment supplies the context, the activity for UI-thread posting, and
     * startActivityForResult/requestPermissions; webView receives the result scripts.
     */
    public BridgeEvent(Fragment fragment, WWebView webView) {
        this.fragment = fragment;
        this.webView = webView;
    }

    /**
     * Stores the credentials as JSON through WInfo.setUserInfo, then sends two requests in one
     * RSHttp session with no progress UI and no error dialogs. One marks the member as logged in;
     * the other pairs the stored push token with the member. Any exception is only printed, and
     * nothing is reported to the page.
     */
    @JavascriptInterface
    public void saveMinfo(String userId, String userPw) {
        try {
            JSONObject json = new JSONObject();
            json.put("userId", userId);
            json.put("password", userPw);

            // 자동로그인 정보 저장
            WInfo.setUserInfo(fragment.getContext(), json);

            // member_id is read back from what WInfo just stored rather than taken from the
            // argument, so setUserInfo must run before this request is built.
            RSHttp.session(fragment.getContext(), "set_login_stat").progress(false).showError(false).req(
                    new ApiFormApp(fragment.getContext()).ap("mode", "set_login_stat")
                            .ap("pack_name", AppProperties.getInstance().get("app.id"))
                            .ap("login_stat", "Y").ap("member_id", WInfo.getUserInfo(fragment.getContext()).optString("userId")),
                    new ApiFormApp(fragment.getContext()).ap("mode","matching")
                            .ap("pack_name", AppProperties.getInstance().get("app.id"))
                            .ap("token", WInfo.getGCM_KEY(fragment.getContext()))
                            .ap("member_id", WInfo.getUserInfo(fragment.getContext()).optString("userId")));
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Saves the callback before anything else so the permission path can replay it. If both
     * location permissions are held, the GPS manager answers through GPSCallback. Otherwise
     * permissions are requested, and onRequestPermissionsResult calls location again with the
     * saved name.
     */
    @JavascriptInterface
    public void location(String callback) {
        activityCallback.put(GPS_RESPONSE, callback);

        if (ActivityCompat.checkSelfPermission(fragment.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(fragment.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            try {
                // The manager is loaded by class name. If it is absent at runtime, the exception
                // is printed and the page never receives a response.
                Class cls = Class.forName("kr.co.fenlera.func_gps.GPSManager");
                Object gps_obj = cls.getConstructor(new Class[]{Context.class}).newInstance(fragment.getContext());

                cls.getMethod("requestGPS", GPSCallback.class).invoke(gps_obj, new GPSCallback() {
                    @Override
                    public void cbGPSResult(double latitude, double longitude, float accuracy) {
                    JSONObject json = new JSONObject();
                    // A latitude of exactly 0 is treated as no fix. For example, cbGPSResult(0,
                    // 127.0, 5f) sends {} instead of {"lat":…,"lng":…}; accuracy is never sent.
                    if (latitude != 0) {
                        try {
                            json.put("lat", latitude);
                            json.put("lng", longitude);
                        } catch (JSONException e) { e.printStackTrace(); }
                    }
                    response_activity_callback_webview(GPS_RESPONSE, json); }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // The result arrives at the fragment and must be forwarded to
            // onRequestPermissionsResult here under REQUEST_GPS.
            fragment.requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, ActivityReq.REQUEST_GPS);
        }
    }

    @JavascriptInterface
    public String isGpsEnabled() {
        LocationManager lm;
        lm = (LocationManager) fragment.getContext().getSystemService(Context.LOCATION_SERVICE);
        if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) return "Y";
        else return "N";
    }

    @JavascriptInterface
    public void goGPSConfig() {
        // Opens the system location settings. No result comes back; the page can call isGpsEnabled
        // again afterwards.
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        fragment.startActivity(intent);
    }

    @JavascriptInterface
    public String version() {
        return WInfo.getVersion(fragment.getContext());
    }

    @JavascriptInterface
    public String deviceId() {
        return WInfo.getUDID(fragment.getContext());
    }

    @JavascriptInterface
    public String os_version() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Picking from phone rows makes the returned Uri a single phone entry, which onActivityResult
     * queries for name and number.
     */
    @JavascriptInterface
    public void contact(String callback) {
        activityCallback.put(CONTACT_RESPONSE, callback);
        Intent intent = new Intent(Intent.ACTION_PICK);

        intent.setData(ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        fragment.startActivityForResult(intent, CONTACT_RESPONSE);
    }

    @JavascriptInterface
    public String telephone() {
        if (ActivityCompat.checkSelfPermission(fragment.getContext(), Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(fragment.getContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            try {
                TelephonyManager telephonyManager = (TelephonyManager) fragment.getContext().getSystemService(Context.TELEPHONY_SERVICE);
                String phoneNo = telephonyManager.getLine1Number();
                return PhoneManager.getGeneralPhone(fragment.getContext(), phoneNo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Chooses among three cases by account count. With exactly one account, {"name","type"} is
     * sent at once. With two or more, the system chooser opens and the answer comes through
     * onActivityResult. With none, {} is sent. If the chooser is cancelled, the callback is never
     * answered.
     */
    @JavascriptInterface
    public void account(String callback) {
        activityCallback.put(ACCOUNT_RESPONSE, callback);
        AccountManager accountManager = AccountManager.get(fragment.getContext());
        Account[] accounts = accountManager.getAccounts();
        if (accounts.length == 1) {
            JSONObject json = new JSONObject();
            try {
                json.put("name", accounts[0].name);
                json.put("type", accounts[0].type);
                response_activity_callback_webview(ACCOUNT_RESPONSE, json);
            } catch (JSONException e) { e.printStackTrace(); }

        } else if (accounts.length != 0) {
            // Preselects the first account. All type and feature filters are null, so every
            // account is offered, and alwaysPromptForAccount is false.
            Intent accountIntent = AccountManager.newChooseAccountIntent(accounts[0], null, null, false, null, null, null, null);
            fragment.startActivityForResult(accountIntent, ACCOUNT_RESPONSE);
        } else {
            JSONObject json = new JSONObject();
            response_activity_callback_webview(ACCOUNT_RESPONSE, json);
        }
    }

    @JavascriptInterface
    public void shareUrl(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, obj.optString("url"));
            // The chooser title is the Korean label for "Share".
            fragment.startActivity(Intent.createChooser(sendIntent,"공유하기"));

        } catch (JSONException e) { e.printStackTrace(); }
    }

    @JavascriptInterface
    public void scanner(String callback) {
        // The capture activity is started by class name. Its result extras "text" and "format" are
        // returned through onActivityResult.
        activityCallback.put(SCANNER_RESPONSE, callback);

        // JavascriptInterface calls arrive on a WebView background thread, so activity starts are
        // posted to the UI thread.
        fragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent;

                try {
                    intent = new Intent(fragment.getContext(), Class.forName("com.google.zxing.client.android.CaptureActivity"));
                    fragment.startActivityForResult(intent, SCANNER_RESPONSE);
                } catch (ClassNotFoundException e) {
                   e.printStackTrace();
                }
            }
        });
    }

    @JavascriptInterface
    public void goSetting() {
        fragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.startActivity(new Intent(fragment.getContext(), WSettingActivity.class));
            }
        });
    }

    @JavascriptInterface
    public void goNotice() {
        fragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(fragment.getContext(), WNofiActivity.class);
                fragment.startActivityForResult(intent, ActivityReq.REQUEST_NOTI);
            }
        });
    }

    @JavascriptInterface
    public void movePage(final String page) {
        fragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(fragment.getContext(), WMainActivity.class);
                // CLEAR_TOP with SINGLE_TOP closes activities above an existing WMainActivity, and
                // that instance receives these extras instead of a new one being created. The
                // receiver reads type "load_page" and the page value.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("type", "load_page");
                intent.putExtra("page", page);
                fragment.getActivity().startActivity(intent);
            }
        });
    }

    @JavascriptInterface
    public void browserUrl(final String url) {
        fragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    fragment.getActivity().startActivity(intent);
                } catch (Exception e) { e.printStackTrace(); }
            }
        });
    }


    // 마케팅 동의 값 조회
    @JavascriptInterface
    public void marketingAgree(String callback) {
        // The callback is registered before the request because the success handler looks it up.
        // On failure the page gets no answer.
        activityCallback.put(MARKETIING_AGREE_RESPONSE, callback);
        RSHttp.session(fragment.getContext(), "get_push_agree_tot").callback(new RSHttp.RSHttpCallback() {
            @Override
            public void cbRSHttpSuccess(String srvId, HttpBaseResource... res) {
                JSONObject json = new JSONObject();
                    try {
                        // Reads "result" from the first resource's body. optString yields "" when
                        // the server omits it, so the page still receives {"result":""}.
                        json.put("result", res[0].body().optString("result"));
                    } catch (JSONException e) { e.printStackTrace();}
                response_activity_callback_webview(MARKETIING_AGREE_RESPONSE, json);
            }

            @Override
            public void cbRSHttpFail(String srvId, int errCode, HttpBaseResource... res) {

            }
        }).progress(false).showError(false).req(ResourceBase.instance(ApiFormApp.class, fragment.getContext())
                .ap("mode","get_push_agree_tot")
                .ap("pack_name", AppProperties.getInstance().get("app.id")));
    }

    @JavascriptInterface
    public void marketingPopup(final String json) {
        ConfirmDialog confirmDialog = new ConfirmDialog(fragment.getContext());
        try {
            final JSONObject obj = new JSONObject(json);
            confirmDialog.titleText(obj.getString("title"));
            confirmDialog.msgText(obj.getString("content"));
            confirmDialog.okText("동의");
            confirmDialog.cancelText("미동의");
            confirmDialog.setOkListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppUtils.setSendAgree(fragment.getContext(), "Y", new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            });

            confirmDialog.setCancelListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppUtils.setSendAgree(fragment.getContext(), "N", new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            });
        // Non-cancelable, so the dialog ends only through one of the two buttons, and one value is
        // always stored.
        confirmDialog.setCancelable(false);
        confirmDialog.show(); } catch (JSONException e) { }
    }

    /**
     * Must be called by the hosting fragment. Only contact, account and scanner results with
     * RESULT_OK are handled; cancelled pickers leave the page's callback unanswered.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(requestCode == CONTACT_RESPONSE && resultCode == Activity.RESULT_OK) {
            // The projection order fixes the column indexes read below: 0 is the display name and
            // 1 is the number.
            Cursor cursor = fragment.getContext().getContentResolver().query(data.getData(), new String[]{
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER
            },null,null,null);
            cursor.moveToFirst();
            String name = cursor.getString(0);
            String number = cursor.getString(1);
            cursor.close();

            JSONObject json = new JSONObject();
            try {
                json.put("name", name);
                json.put("number", number);
                response_activity_callback_webview(CONTACT_RESPONSE, json);
            } catch (JSONException e) { }

        } else if(requestCode == ACCOUNT_RESPONSE && resultCode == Activity.RESULT_OK) {
            // The chooser returns the account as extras. The JSON has the same shape as the
            // single-account case in account().
            String accountType = data.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE);
            String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            try {
                JSONObject json = new JSONObject();
                json.put("name", accountName);
                json.put("type", accountType);
                response_activity_callback_webview(ACCOUNT_RESPONSE, json);
            } catch (JSONException e) { }

        } else if (requestCode == SCANNER_RESPONSE && resultCode == Activity.RESULT_OK) {
            JSONObject json = new JSONObject();
            try {
                json.put("text", data.getStringExtra("text"));
                json.put("format", data.getStringExtra("format"));
                response_activity_callback_webview(SCANNER_RESPONSE, json);
            } catch (JSONException e) { e.printStackTrace(); }
        }
    }

    /**
     * For REQUEST_GPS, location is re-run with the saved callback only when both permissions are
     * now granted; a denial sends nothing. Every other code goes to the chrome client, which
     * handles the page's own geolocation prompts.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == ActivityReq.REQUEST_GPS) {
            if (ActivityCompat.checkSelfPermission(fragment.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(fragment.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                location(activityCallback.get(GPS_RESPONSE));
            }
        } else {
            webView.getChromeClient().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Reads the callback name on the UI thread when the runnable executes, and skips the call when
     * no name is stored. For example, a stored "onLoc" with {"lat":37.5,"lng":127.0} loads
     * ScriptTools.script("onLoc", "{\"lat\":37.5,\"lng\":127.0}") into the WebView.
     */
    private void response_activity_callback_webview(final int callback, final JSONObject json) {
        // webView 일 경우 user function(success)에 현재 정보를 보내줌
        fragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activityCallback.get(callback) != null)
                    webView.loadUrl(ScriptTools.script(activityCallback.get(callback), json.toString()));
            }
        });
    }
}
