/*
 * Client whose group manager is a GDGroupManager, created lazily on first request and reused
 * afterwards.
 */
package com.dorlaria.sie.utils;

import com.dorlaria.chat.manager.GroupManager;
import com.dorlaria.chat.manager.VPIMClient;

public class GDVPIMClient extends VPIMClient {

    @Override
    public GroupManager getGroupManager(){
        if (mGroupManager == null) {
            mGroupManager = new GDGroupManager();
        }
        return mGroupManager;
    }
}
