/*
 * Wraps one LocationClient created on the application instance: callers register a
 * BDLocationListener, call start to receive location results, and stop the client when they are
 * done. Listeners stay registered after a stop, so each caller removes its own with
 * unregisterLocationListener.
 */
package com.dorlaria.utils;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.dorlaria.app.BaseApp;

/**
 * 百度定位
 */
public class LoctionManager {

    private LocationClient mLocationClient;

    public LoctionManager() {
        // The client is built on the application instance, not on a caller's context, so it holds
        // no reference to any one screen.
        mLocationClient = new LocationClient(BaseApp.getInstance().getApplicationInstance());
    }

    public void registerLocationListener(BDLocationListener listener) {
        mLocationClient.registerLocationListener(listener);
    }

    public void unregisterLocationListener(BDLocationListener listener) {
        mLocationClient.unRegisterLocationListener(listener);
    }

    /** 开始定位 */
    public void start() {
        mLocationClient.start();
    }

    /** 停止定位 */
    public void stopLocationClient() {
        mLocationClient.stop();
    }

    /**
     * Has the same effect as stopLocationClient; no listener is removed.
     */
    public void onDestroy() {
        mLocationClient.stop();
    }
}
