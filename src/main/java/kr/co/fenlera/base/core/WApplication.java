/*
 * Loads app properties, the tracker and the WSFunc functions once at process start, before any
 * activity runs. The tracker is loaded before it is initialised.
 */
package kr.co.fenlera.base.core;

import android.app.Application;

import kr.co.fenlera.common.AppProperties;
import kr.co.fenlera.common.func.WSFunc;
import kr.co.fenlera.common.tracker.WSTracker;

public class WApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppProperties.getInstance().load(this);
        WSTracker.getInstance().load(this);
        WSTracker.getInstance().init();
        WSFunc.getInstance().load(this);
    }
}
