/*
 * Application subclass that only hands its superclass a number, two class names and false.
 */
package com.dorlaria.sie.app;

import com.dorlaria.app.VplusApplication;

public class VApplication extends VplusApplication {

    public VApplication(){
        super(7,"com.dorlaria.sie.app.VApplicationLike","com.tencent.tinker.loader.TinkerLoader",false);
    }
}
