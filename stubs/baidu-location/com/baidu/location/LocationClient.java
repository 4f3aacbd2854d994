// Stand-in for the device location SDK's client (not served); see stubs/baidu-location.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports the fix that the system properties "baidu.location.longitude",
 * "baidu.location.latitude" and "baidu.location.city" give, as a network fix, or "no fix"
 * (TypeNone) when they are unset. A report is posted to the main thread on start() and on each
 * requestLocation() while started.
 */
public class LocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option;
    private boolean started;

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        started = true;
        report();
    }

    public void requestLocation() {
        if (started) {
            report();
        }
    }

    private void report() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                BDLocation location = currentLocation();
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    private static BDLocation currentLocation() {
        String longitude = System.getProperty("baidu.location.longitude");
        String latitude = System.getProperty("baidu.location.latitude");
        if (longitude == null || latitude == null) {
            return new BDLocation(BDLocation.TypeNone, 0, 0, null);
        }
        return new BDLocation(BDLocation.TypeNetWorkLocation, Double.parseDouble(longitude),
                Double.parseDouble(latitude), System.getProperty("baidu.location.city"));
    }
}
