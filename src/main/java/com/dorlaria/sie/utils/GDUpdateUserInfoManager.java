/*
 * Restricts profile editing to the signature: isUpdateSignture returns true, while user name,
 * nickname, gender and email return false.
 */
package com.dorlaria.sie.utils;

import com.dorlaria.mine.UpdateUserInfoManager;

public class GDUpdateUserInfoManager extends UpdateUserInfoManager {
    @Override
    public boolean isUpdateUserName() {
        return false;
    }

    @Override
    public boolean isUpdateNickName() {
        return false;
    }

    @Override
    public boolean isUpdateGender() {
        return false;
    }

    @Override
    public boolean isUpdateSignture() {
        return true;
    }

    @Override
    public boolean isUpdateEmail() {
        return false;
    }
}
