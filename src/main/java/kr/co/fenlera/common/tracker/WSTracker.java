/*
 * Reports page views: one shared instance keeps the Application from load and, once init has
 * registered it for activity lifecycle events, sends the simple class name of each resumed
 * activity as a page to WisaTracker.
 */
package kr.co.fenlera.common.tracker;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import kr.co.fenlera.common.tools.WisaTracker;

/**
 * Starts the page statistics: each activity that comes to the front is sent as a page view.
 */
public class WSTracker implements Application.ActivityLifecycleCallbacks {

    private static WSTracker gInstance = null;
    private Application application;

    public static WSTracker getInstance() {
        // Creation is locked on the class so that two first callers share one instance.
        synchronized (WSTracker.class) {
            if (gInstance == null) {
                gInstance = new WSTracker();
            }
        }

        return gInstance;
    }

    public void load(Context context) {
        // The Application is kept because lifecycle callbacks are registered on it; init uses this
        // field, so load has to come first.
        application = (Application) context.getApplicationContext();
    }

    /**
     * Must follow load; registers only once.
     */
    public void init() {
        // Unregistering first means a repeated init leaves a single registration, so each resume
        // is sent once.
        application.unregisterActivityLifecycleCallbacks(this);
        application.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Every return to the front counts, so going back to a screen sends it again.
        WisaTracker.getTracker().page(application, activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
