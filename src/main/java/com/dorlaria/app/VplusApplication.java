/*
 * Tinker application entry; passes its four constructor arguments unchanged to TinkerApplication.
 */
package com.dorlaria.app;

import com.tencent.tinker.loader.app.TinkerApplication;

public class VplusApplication extends TinkerApplication {
    public VplusApplication(int tinkerFlags, String delegateClassName, String loaderClassName, boolean tinkerLoadVerifyFlag) {
        super(tinkerFlags, delegateClassName, loaderClassName, tinkerLoadVerifyFlag);
    }
}
