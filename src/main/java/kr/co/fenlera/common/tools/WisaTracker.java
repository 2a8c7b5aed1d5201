/*
 * Sends page-view statistics to the server through one shared tracker instance. getTracker creates
 * that instance on first use under a class lock. page posts a "set_statistic" request carrying the
 * "app.id" property and the given page name, with progress and error display turned off.
 */
package kr.co.fenlera.common.tools;

import android.content.Context;

import kr.co.fenlera.common.AppProperties;
import kr.co.fenlera.common.http.ApiFormApp;
import kr.co.fenlera.common.http.ResourceBase;

import rsea.tool.http.RSHttp;

public class WisaTracker  {

    private static WisaTracker gInstance = null;
    public static WisaTracker getTracker() {
        // The class lock makes concurrent first calls create only one instance.
        synchronized(WisaTracker.class){
            if(gInstance == null) {
                gInstance = new WisaTracker();
            }
        }

        return gInstance;
    }

    public void page(final Context application, final String pageName) {

        RSHttp.session(application, "set_statistic")
                .progress(false)
                .showError(false)
                .req(ResourceBase.instance(ApiFormApp.class, application)
                        .ap("mode","set_statistic")
                        .ap("pack_name", AppProperties.getInstance().get("app.id"))
                        .ap("page",pageName));
    }


}
