// Stand-in for the Pgyer update SDK (com.pgyersdk, not served by any registry): the new version, if
// any, comes from the system property "pgyer.update" (JSON {"versionName","downloadURL"}); unset = no
// new version.
package com.pgyersdk.update;

import android.app.Activity;

public class PgyUpdateManager {

    public static void register(Activity activity, UpdateManagerListener listener) {
        String update = System.getProperty("pgyer.update");
        if (update == null || update.isEmpty()) {
            listener.onNoUpdateAvailable();
        } else {
            listener.onUpdateAvailable(update);
        }
    }
}
