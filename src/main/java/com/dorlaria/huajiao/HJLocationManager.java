/*
 * Process-wide singleton that caches the device coordinates reported by a Baidu location listener
 * wrapped in LoctionManager. init must come before start or clear, because it creates the manager
 * and registers the listener. After start, the first non-null fix stores latitude and longitude
 * and stops the client, so a new reading needs another start. The getters return 0.0 until a fix
 * arrives. checkPermission separately asks for missing runtime permissions on Android 6.0 and
 * above.
 */
package com.dorlaria.huajiao;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.dorlaria.utils.LoctionManager;

import java.util.ArrayList;
import java.util.List;

public class HJLocationManager {
    private Context mContext;
    /**
     * Both coordinates stay 0.0 until the first fix, and callers such as startLive receive that
     * value.
     */
    private double latitude = 0d;
    private double longitude = 0d;
    private LoctionManager mLoctionManager;
    private LocationListener locationListener;

    private HJLocationManager() {

    }

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final HJLocationManager ourInstance = new HJLocationManager();

    public static HJLocationManager getInstance() {
        return ourInstance;
    }

    /**
     * Must be called before start or clear. Otherwise mLoctionManager is null and those calls
     * throw NullPointerException.
     */
    public void init(Context context){
        mContext = context;
        mLoctionManager = new LoctionManager();
        locationListener = new LocationListener();
        mLoctionManager.registerLocationListener(locationListener);
    }

    /**
     * 检查用户权限
     */
    protected void checkPermission(Context context){
        // Android6.0权限检查
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 该APP可能使用到的权限
            int hasReadPhoneStatePermission = context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
            int hasCoarseLocationPermission = context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
            int hasFineLocationPermission = context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            int hasReadStoragePermission = context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            int hasWriteStoragePermission = context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int hasCameraPermission = context.checkSelfPermission(Manifest.permission.CAMERA);

            // 收集尚未授予的权限
            List<String> permissions = new ArrayList<>();
            if(hasReadPhoneStatePermission != PackageManager.PERMISSION_GRANTED){
                permissions.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (hasCoarseLocationPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            if (hasFineLocationPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if(hasReadStoragePermission != PackageManager.PERMISSION_GRANTED){
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if(hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED){
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if(hasCameraPermission != PackageManager.PERMISSION_GRANTED){
                permissions.add(Manifest.permission.CAMERA);
            }

            // The request is made only if something is missing and the context is an Activity.
            // With any other Context nothing is requested. Request code 0 identifies the answer in
            // the Activity's onRequestPermissionsResult.
            if (!permissions.isEmpty()) {
                if(context instanceof Activity) {
                    ((Activity) context).requestPermissions(permissions.toArray(new String[permissions.size()]), 0);
                }
            }
        }
    }

    public void start(){
        mLoctionManager.start();
    }

    public void clear(){
        mLoctionManager.unregisterLocationListener(locationListener);
        mLoctionManager.onDestroy();
        // After clear, start and clear throw NullPointerException until init is called again. The
        // cached coordinates are kept.
        mLoctionManager = null;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    class LocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null location is ignored and the client keeps running.
            if(location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                // The client stops after one fix, so the cached values are a single reading and
                // are not updated continuously.
                mLoctionManager.stopLocationClient();
            }
        }
    }

}
