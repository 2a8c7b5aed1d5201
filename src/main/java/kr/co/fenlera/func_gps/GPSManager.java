package kr.co.fenlera.func_gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import kr.co.fenlera.common.GPSCallback;
import kr.co.fenlera.common.func.FuncInstance;

/**
 * The "gps" func: one location fix for the web page, and the location row of the permission
 * screen. WSFunc builds it from app.func.gps.class; BridgeEvent builds its own copy.
 */
public class GPSManager extends FuncInstance {

    // 위치를 받지 못하면 이 시간 후 0,0,0 으로 응답.
    private static final long FIX_TIMEOUT = 30000;

    public GPSManager(Context ctx) {
        super(ctx);
    }

    @Override
    public void load() {
        // 미리 준비할 것 없음. 위치는 requestGPS 에서 요청.
    }

    /**
     * Reports one fix: the last known location (GPS, then network) when there is one, else the
     * next update from an enabled provider. 0,0,0 when no provider, no permission or timeout.
     * The caller checks the location permission first.
     */
    public void requestGPS(final GPSCallback callback) {
        final LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            // A last known fix is answered at once, however old it is, without asking for updates.
            Location last = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (last == null)
                last = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (last != null) {
                // Accuracy is the Location's radius in metres.
                callback.cbGPSResult(last.getLatitude(), last.getLongitude(), last.getAccuracy());
                return;
            }

            String provider = null;
            if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER))
                provider = LocationManager.GPS_PROVIDER;
            else if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
                provider = LocationManager.NETWORK_PROVIDER;
            // No enabled provider: the answer is 0,0,0 at once, and no timeout is started.
            if (provider == null) {
                callback.cbGPSResult(0, 0, 0);
                return;
            }

            // Both the update and the timeout run on the main looper, so they never run at the
            // same time and done needs no lock.
            final Handler handler = new Handler(Looper.getMainLooper());
            // A one-element array so both anonymous classes can set it. Whichever of fix and
            // timeout comes first answers, and the other does nothing.
            final boolean[] done = {false};
            final LocationListener listener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if (done[0]) return;
                    done[0] = true;
                    // Cancels the pending timeout. The handler is new for each request, so
                    // clearing all of its callbacks touches nothing else.
                    handler.removeCallbacksAndMessages(null);
                    lm.removeUpdates(this);
                    callback.cbGPSResult(location.getLatitude(), location.getLongitude(), location.getAccuracy());
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };

            // The update is delivered on the main looper, whichever thread calls requestGPS.
            lm.requestSingleUpdate(provider, listener, Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // After FIX_TIMEOUT (30000 ms, 30 s) with no fix, the update request is
                    // removed and 0,0,0 is answered.
                    if (done[0]) return;
                    done[0] = true;
                    lm.removeUpdates(listener);
                    callback.cbGPSResult(0, 0, 0);
                }
            }, FIX_TIMEOUT);
        } catch (SecurityException e) {
            // Any call above may throw here without the location permission. requestSingleUpdate
            // comes before the timeout is posted, so the callback still gets exactly one answer.
            e.printStackTrace();
            callback.cbGPSResult(0, 0, 0);
        }
    }

    /**
     * Text of the location row on the permission screen.
     */
    public String gpsGuide() {
        return "- 위치(선택)\n매장 찾기 등 위치 기반 서비스를 위하여 이 기능에 접근합니다.";
    }
}
