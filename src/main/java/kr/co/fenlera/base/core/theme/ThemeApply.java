/*
 * Wires views to fixed actions chosen by a type string, for a host that is a Fragment or an
 * Activity. Web actions look up the host's WWebView by the wisa_webview id and call it. Other
 * actions start activities through the Fragment when the host is one, so it is the fragment that
 * makes the request. ableAction reports whether a type string is one that applyAction recognizes,
 * letting callers skip unknown types.
 */
package kr.co.fenlera.base.core.theme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;

import kr.co.goddak.magicapp.R;
import kr.co.fenlera.base.core.WNofiActivity;
import kr.co.fenlera.base.core.WSettingActivity;
import kr.co.fenlera.base.core.WWebView;
import kr.co.fenlera.base.core.tools.WInfo;
import kr.co.fenlera.common.ActivityReq;

public abstract class ThemeApply {


    /**
     * An unrecognized type leaves the view's listener unchanged, and type must not be null because
     * equals is called on it. The host is captured now, and the web view is looked up again on
     * each click.
     */
    public static void applyAction(final Object obj, View view, String type) {
        if (type.equals("prev")) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionPrev(obj);
                }
            });
        } else if (type.equals("next")) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionNext(obj);
                }
            });
        } else if (type.equals("reload")) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionReload(obj);
                }
            });
        } else if (type.equals("home")) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionHome(obj);
                }
            });
        } else if (type.equals("share")) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionShare(obj);
                }
            });
        } else if (type.equals("push")) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionPush(obj);
                }
            });
        } else if (type.equals("tab")) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionTab(obj);
                }
            });
        } else if (type.equals("setting")) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionSetting(obj);
                }
            });
        } else if (type.equals("browser")) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionBrowser(obj);
                }
            });
        }

    }

    /**
     * Accepts exactly the nine type strings that applyAction handles, so both lists must change
     * together when an action is added.
     */
    public static boolean ableAction(String type) {
        if(type.equals("prev")) {
            return true;
        } else if (type.equals("next")) {
            return true;
        } else if (type.equals("reload")) {
            return true;
        } else if (type.equals("home")) {
            return true;
        } else if (type.equals("share")) {
            return true;
        } else if (type.equals("push")) {
            return true;
        } else if (type.equals("tab")) {
            return true;
        } else if (type.equals("setting")) {
            return true;
        } else if (type.equals("browser")) {
            return true;
        } else {
            return false;
        }
    }

    private static void actionPrev(Object obj) {
        // getWebView returns null for a host that is neither a Fragment nor an Activity, and with
        // a Fragment host it needs the fragment's view to exist.
        getWebView(obj).back();
    }

    private static void actionNext(Object obj) {
        getWebView(obj).next();
    }

    private static void actionReload(Object obj) {
        Log.v("nain reload test", ":");
        // History, the cache including disk files, and the displayed page are cleared first, so
        // the reload fetches the page again instead of serving it from cache.
        getWebView(obj).clearHistory();
        getWebView(obj).clearCache(true);
        getWebView(obj).clearView();
        getWebView(obj).reload();
    }

    private static void actionHome(Object obj) {
        getWebView(obj).home();
    }

    private static void actionShare(Object obj) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Shares the web view's current URL as plain text through the system chooser.
        intent.putExtra(Intent.EXTRA_TEXT, getWebView(obj).getUrl());
        startActivity(obj, Intent.createChooser(intent, "공유하기"));
    }

    private static void actionPush(Object obj) {
        // The result of the notification screen returns under request code REQUEST_NOTI, which the host
        // must match.
        startActivityForResult(obj, WNofiActivity.class, ActivityReq.REQUEST_NOTI);
    }

    private static void actionTab(Object obj) {
    }

    private static void actionSetting(Object obj) {
        startActivity(obj, WSettingActivity.class);
    }

    private static void actionBrowser(Object obj) {
        // Opens the base API URL stored in WInfo, not the current page, in whatever app handles
        // ACTION_VIEW.
        startActivity(obj, new Intent(Intent.ACTION_VIEW, Uri.parse(WInfo.getAPI_URL(getContext(obj)))));
    }


    /**
     * Starting through the Fragment rather than its Activity keeps the fragment as the starter; a
     * host of any other type is silently ignored.
     */
    private static void startActivity(final Object obj, Intent intent) {
        if (obj instanceof Fragment) {
            ((Fragment) obj).startActivity(intent);
        } else if (obj instanceof Activity) {
            ((Activity) obj).startActivity(intent);
        }
    }

    private static void startActivity(final Object obj, Class c) {
        // The Fragment path takes its Context from getContext, which is null while the fragment is
        // detached.
        if (obj instanceof Fragment) {
            ((Fragment) obj).startActivity(new Intent(((Fragment) obj).getContext(), c));
        } else if (obj instanceof Activity) {
            ((Activity) obj).startActivity(new Intent((Activity) obj, c));
        }
    }

    private static void startActivityForResult(final Object obj, Class c, int _requestCode) {
        // With a Fragment host the result is delivered to the fragment's onActivityResult, and
        // with an Activity host to the activity's.
        if (obj instanceof Fragment) {
            ((Fragment) obj).startActivityForResult(new Intent(((Fragment) obj).getContext(), c), _requestCode);
        } else if (obj instanceof Activity) {
            ((Activity) obj).startActivityForResult(new Intent((Activity) obj, c), _requestCode);
        }
    }


    private static WWebView getWebView(Object obj) {
        if (obj instanceof Fragment) {
            return ((Fragment) obj).getView().findViewById(R.id.wisa_webview);
        } else if (obj instanceof Activity) {
            return ((Activity) obj).findViewById(R.id.wisa_webview);
        }
        return null;
    }


    private static Context getContext(Object obj) {
        // Uses the same dispatch as getWebView: the Fragment's context, the Activity itself, or
        // null for any other object.
        if (obj instanceof Fragment) {
            return ((Fragment) obj).getContext();
        } else if (obj instanceof Activity) {
            return (Activity) obj;
        }
        return null;
    }
}
