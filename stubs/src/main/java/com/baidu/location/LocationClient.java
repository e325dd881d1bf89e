// Stand-in for the Baidu location SDK (com.baidu.location.LocationClient, not served by any registry). The device's
// position is a setting: the system property "baidu.location" = "latitude,longitude". start() reports it to the
// registered listeners; without the setting there is no fix and nothing is reported.
package com.baidu.location;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final List<BDLocationListener> listeners = new ArrayList<>();
    private boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    /**
     * Reports at most one fix, synchronously before start() returns; the real Baidu client
     * delivers fixes later, asynchronously.
     */
    public void start() {
        started = true;
        String setting = System.getProperty("baidu.location");
        if (setting == null || !setting.contains(",")) {
            return;
        }
        BDLocation location = new BDLocation();
        location.setLatitude(Double.parseDouble(setting.split(",")[0].trim()));
        location.setLongitude(Double.parseDouble(setting.split(",")[1].trim()));
        for (BDLocationListener listener : new ArrayList<>(listeners)) {
            if (started) {
                listener.onReceiveLocation(location);
            }
        }
    }

    public void stop() {
        started = false;
    }
}
