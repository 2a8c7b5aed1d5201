/*
 * Abstract base for screen themes, holding either the Fragment or the Activity that hosts the
 * theme, plus the ui_data object from the theme JSON. Each accessor resolves against whichever
 * host was given, and subclasses apply their styling through applyNavi and applyMain.
 */
package kr.co.fenlera.base.core.theme;

import android.app.Activity;
import android.content.Context;
import android.util.AndroidRuntimeException;
import android.view.View;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;

public abstract class CommonMkTheme {

    protected Activity activity;
    protected Fragment fragment;
    protected JSONObject uiData;

    public CommonMkTheme(Object obj, JSONObject jObj) {
        // uiData is null when ui_data is absent; jObj itself must not be null, which is why
        // ThemeFactory passes an empty object when it has none.
        uiData = jObj.optJSONObject("ui_data");
        if (obj instanceof Fragment) {
            fragment = (Fragment) obj;
        } else if (obj instanceof Activity) {
            activity = (Activity) obj;
        } else {
            throw new AndroidRuntimeException("Only Fragment or Activity");
        }
    }

    public Context getContext() {
        return fragment != null ? fragment.getContext() : activity;
    }

    public View findViewById(Integer id) {
        // With a Fragment host this needs the fragment's view to exist already, so it fails before
        // the view is created.
        return fragment != null ? fragment.getView().findViewById(id) : activity.findViewById(id);
    }

    public Activity getActivity() {
        return fragment != null ? fragment.getActivity() : activity;
    }

    public Object getObject() {
        return fragment != null ? fragment : activity;
    }

    public abstract void applyNavi();

    public abstract void applyMain();

}
