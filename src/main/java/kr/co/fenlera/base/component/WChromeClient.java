/*
 * Handles the browser-side callbacks of a WebView hosted in a WebFragment. It animates the
 * fragment's progress bar, shows JavaScript alerts and confirms as native dialogs, opens popup
 * windows as stacked WebSubFragment screens, runs an image picker for file inputs, and answers
 * page geolocation prompts after asking for Android location permissions. The file and geolocation
 * flows are asynchronous: the pending WebView callback is kept in a field and completed when the
 * fragment forwards onActivityResult or onRequestPermissionsResult here. An opener holds one child
 * window at a time, because its open-new-window flag is set on creation and cleared when the child
 * closes.
 */
package kr.co.fenlera.base.component;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import kr.co.goddak.magicapp.R;
import kr.co.fenlera.base.core.WWebView;
import kr.co.fenlera.base.core.fragments.WebFragment;
import kr.co.fenlera.base.core.fragments.WebSubFragment;
import kr.co.fenlera.common.ActivityReq;
import kr.co.fenlera.common.tools.AppUtils;

public class WChromeClient extends WebChromeClient {
    private static final String TAG = "WChromeClient";

    /**
     * Looked up on the first progress event, once the fragment's view exists.
     */
    private ProgressBar progress_bar;
    /**
     * The constructor casts to WebFragment, so any other Fragment type fails with
     * ClassCastException.
     */
    private WebFragment fragment;

    /**
     * Holds the pending file callback together with mGenericType, which records whether it expects
     * a Uri or a Uri[].
     */
    private ValueCallback<?> mFilePathCallback;
    private Class mGenericType;

    /**
     * Kept between the geolocation prompt and the permission result so the page's request can
     * still be answered.
     */
    private String gpsOrigin;
    private GeolocationPermissions.Callback gpsPermission;

    public WChromeClient(Fragment fragment) {
        super();
        this.fragment = (WebFragment)fragment;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (progress_bar == null) {
            progress_bar = fragment.getView().findViewById(R.id.wisa_webview_progress);
        }

        // A lower value means a new load has started, so the bar is reset before animating. For
        // example, going from 100 to 10 jumps to 0 and then animates to 10 over 500 ms instead of
        // running backwards.
        if (newProgress < progress_bar.getProgress())
            progress_bar.setProgress(0);
        ObjectAnimator animation = ObjectAnimator.ofInt(progress_bar, "progress", newProgress);
        animation.setDuration(500);
        animation.start();
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        new AlertDialog.Builder(fragment.getContext())
                .setTitle(AppUtils.getApplicationName(fragment.getContext()))
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) { result.confirm(); }
                })
                .setCancelable(false)
                .create()
                .show();
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        new AlertDialog.Builder(fragment.getContext())
                .setTitle(AppUtils.getApplicationName(fragment.getContext()))
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) { result.confirm(); }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) { result.cancel();}
                })
                .setCancelable(false)
                .create()
                .show();
        return true;
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        Log.d(TAG, "onCreateWindow: " + this.fragment.isOpenNewWindow() + " " + this.fragment);
        if (this.fragment.isOpenNewWindow()) {
            return false;
        }
        // Set before the child is shown; onCloseWindow in the child's client clears it.
        this.fragment.setOpenNewWindow(true);

        WWebView newWebView = new WWebView(this.fragment.getContext());
        String tag = WebSubFragment.class.getSimpleName();

        WebSubFragment child = (WebSubFragment) Fragment.instantiate(this.fragment.getActivity(), WebSubFragment.class.getName());
        child.setOpener(this.fragment);
        child.setWebView(newWebView);
        // The back-stack entry lets back navigation or popBackStack remove the child.
        // commitAllowingStateLoss lets the transaction run even after the activity's state is
        // saved.
        this.fragment
                .getFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.window_enter, 0, 0, R.anim.window_exit)
                .add(R.id.main_fragment, child, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        if (transport != null) {
            transport.setWebView(newWebView);
            resultMsg.sendToTarget();
            return true;
        }

        return false;
    }

    @Override
    public void onCloseWindow(WebView window) {
        super.onCloseWindow(window);

        try {
            fragment.getFragmentManager().popBackStack();
        } catch (Exception e) {
            Log.e("[Be]", "popBackStack: " + e.getMessage());
        }

        if (fragment instanceof WebSubFragment) {
            if (((WebSubFragment)fragment).opener() != null) {
                ((WebSubFragment)fragment).opener().setOpenNewWindow(false);
                ((WebSubFragment)fragment).setOpener(null);
            }
        }
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        super.onShowCustomView(view, callback);
    }

    @Override
    public boolean onShowFileChooser(WebView wv, ValueCallback<Uri[]> filePathCallback, FileChooserParams fcp) {
        runChooser(filePathCallback, Uri[].class);
        return true; // return true indicates we are opening the chooser
    }

    /**
     * acceptType is ignored; the result is delivered as a single Uri.
     */
    public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType) {
        runChooser(filePathCallback, Uri.class);
    }

    /**
     * acceptType and capture are ignored; the result is delivered as a single Uri.
     */
    public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String capture) {
        runChooser(filePathCallback, Uri.class);
    }

    /**
     * The WebView expects every chooser callback to be answered, so an older pending one is
     * answered with null before the new one replaces it.
     */
    private void runChooser(ValueCallback<?> filePathCallback, Class genericType) {
        // cancelling previous callbacks if any
        if (mFilePathCallback != null)
            mFilePathCallback.onReceiveValue(null);
        mFilePathCallback = filePathCallback;
        mGenericType = genericType;

        // This is the actual chooser dialog we will open, wrapped inside another intent
        // it's basic intent with action GET_CONTENT and type of content we want to pick
        Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT);
        innerIntent.addCategory(Intent.CATEGORY_OPENABLE); // this makes filter to contain only results that can be "opened", like files, not contacts
        innerIntent.setType("image/*"); // the filter for files, in this case images only

        // This is the wrapping intent, wrapping the inner intent
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, innerIntent);

        // The result reaches the fragment, which must forward it to onActivityResult here.
        fragment.startActivityForResult(chooserIntent, ActivityReq.REQUEST_CODE_INPUT_FILE);
    }

    // sends the picked file to the pending upload callback
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Acts only when a callback is pending. A cancelled or empty pick delivers null to a Uri
        // callback and an empty Uri[] to an array callback; a picked file becomes a one-element
        // array.
        if (requestCode == ActivityReq.REQUEST_CODE_INPUT_FILE && mFilePathCallback != null && mGenericType != null) {
            Uri result = null;
            String response = null;


            if (resultCode == Activity.RESULT_OK && ((response = intent.getDataString()) != null)) {
                result = Uri.parse(response);
            }
            if (mGenericType.equals(Uri.class)) {
                ((ValueCallback<Uri>)mFilePathCallback).onReceiveValue(result);
            } else if (mGenericType.equals(Uri[].class)) {
                ((ValueCallback<Uri[]>)mFilePathCallback).onReceiveValue(result == null ? new Uri[0] : new Uri[] { result });
            }


            // Cleared so the next runChooser does not answer an already answered callback.
            mFilePathCallback = null;
        }
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        super.onGeolocationPermissionsShowPrompt(origin, callback);
        Log.d(TAG, "onGeolocationPermissionsShowPrompt: " + origin);
        if (ActivityCompat.checkSelfPermission(fragment.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(fragment.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            callback.invoke(origin, true, false);
        } else {
            gpsPermission = callback;
            gpsOrigin = origin;
            fragment.requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, ActivityReq.REQUEST_CODE_GPS);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == ActivityReq.REQUEST_CODE_GPS) {
            // Granted only when at least two results came back and both are granted. For example,
            // [GRANTED, DENIED] gives false, and the page is denied.
            boolean checked = grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED;
            if (gpsPermission != null)
                gpsPermission.invoke(gpsOrigin, checked, false);
        }
    }

}
