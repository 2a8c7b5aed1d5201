// Stand-in for rsea.tool.http.RSHttp of the outside rsea.tool library (not served by any registry).
package rsea.tool.http;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import rsea.tool.http.resource.HttpBaseResource;

/**
 * Sends resources one after another on a background thread and reports on the main looper:
 * cbRSHttpSuccess once all succeed, else cbRSHttpFail with the HTTP status (-1 on IO or parse error).
 */
public class RSHttp {

    public interface RSHttpCallback {
        void cbRSHttpSuccess(String key, HttpBaseResource... res);

        void cbRSHttpFail(String key, int code, HttpBaseResource... res);
    }

    private final Context context;
    private final String key;
    private RSHttpCallback callback;
    private boolean progress = false;
    private boolean showError = false;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ProgressDialog progressDialog;

    private RSHttp(Context context, String key) {
        this.context = context;
        this.key = key;
    }

    public static RSHttp session(Context context, String key) {
        return new RSHttp(context, key);
    }

    public RSHttp callback(RSHttpCallback callback) {
        this.callback = callback;
        return this;
    }

    public RSHttp progress(boolean progress) {
        this.progress = progress;
        return this;
    }

    public RSHttp showError(boolean showError) {
        this.showError = showError;
        return this;
    }

    public void req(final HttpBaseResource... resources) {
        if (progress && isAlive()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isAlive())
                        progressDialog = ProgressDialog.show(context, null, "잠시만 기다려 주세요...", true, false);
                }
            });
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = 0;
                for (HttpBaseResource res : resources) {
                    try {
                        code = res.execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                        code = -1;
                    }
                    if (code != 0) break;
                }
                final int result = code;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        finish(result, resources);
                    }
                });
            }
        }, "RSHttp-" + key).start();
    }

    private void finish(final int code, final HttpBaseResource... resources) {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) progressDialog.dismiss();
            progressDialog = null;
        }

        if (code == 0) {
            if (callback != null) callback.cbRSHttpSuccess(key, resources);
            return;
        }

        // 오류 표시: 확인을 누르면 실패 콜백을 넘긴다.
        if (showError && isAlive()) {
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setTitle("알림")
                    .setMessage("네트워크 오류가 발생했습니다.\n잠시 후 다시 시도해 주세요." + (code > 0 ? " (" + code + ")" : ""))
                    .setPositiveButton("확인", null)
                    .create();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    if (callback != null) callback.cbRSHttpFail(key, code, resources);
                }
            });
            dialog.show();
            return;
        }

        if (callback != null) callback.cbRSHttpFail(key, code, resources);
    }

    private boolean isAlive() {
        return context instanceof Activity && !((Activity) context).isFinishing();
    }
}
