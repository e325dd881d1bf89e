// Stand-in for the Pgyer update SDK (com.pgyersdk, not served by any registry): the update callback,
// the reply parser and the download start (opens the download URL).
package com.pgyersdk.update;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.pgyersdk.javabean.AppBean;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UpdateManagerListener {

    public abstract void onUpdateAvailable(String result);

    public abstract void onNoUpdateAvailable();

    public static AppBean getAppBeanFromString(String result) {
        AppBean bean = new AppBean();
        try {
            JSONObject json = new JSONObject(result);
            bean.setVersionName(json.optString("versionName"));
            bean.setDownloadURL(json.optString("downloadURL"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bean;
    }

    public static void startDownloadTask(Activity activity, String downloadURL) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadURL)));
    }
}
