package com.dorlaria.beans.gen;

import java.io.Serializable;

/**
 * @Description 好友与群组视图 (contactType USER/GROUP)
 */
public class MpFriendsAndGroups implements Serializable {

    public String contactName;
    public String contactType;
    public String avatar;

}
