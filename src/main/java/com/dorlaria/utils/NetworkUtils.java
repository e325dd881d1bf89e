/*
 * Answers whether an active network is connected, and can also show a short toast when it is not.
 */
package com.dorlaria.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.dorlaria.R;

/**
 * 网络状态
 */
public class NetworkUtils {

    public static boolean checkNet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and having no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 无网络时提示 tip（为空时提示 request_nonetwork）
     */
    public static boolean checkNetAndTip(Context context, String tip) {
        boolean isNet = checkNet(context);
        if (!isNet) {
            // A blank tip (null or only spaces, as isNullOrEmpty decides) falls back to the
            // request_nonetwork string resource; the toast shows only when offline, and the result
            // is returned either way.
            Toast.makeText(context, StringUtils.isNullOrEmpty(tip) ? context.getString(R.string.request_nonetwork) : tip,
                    Toast.LENGTH_SHORT).show();
        }
        return isNet;
    }
}
