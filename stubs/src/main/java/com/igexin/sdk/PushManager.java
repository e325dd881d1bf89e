// Stand-in for the Getui push SDK (com.igexin.sdk, not served by any registry). The app never turns push on,
// and turns it off on sign-out; there is no push service here.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

    private static final PushManager instance = new PushManager();

    public static PushManager getInstance() {
        return instance;
    }

    public void turnOffPush(Context context) {
    }
}
