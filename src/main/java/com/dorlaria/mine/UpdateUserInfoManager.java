/*
 * A base policy that lets every profile field be edited. MineInfoActivity asks it about each
 * field, and a subclass overrides methods to lock fields.
 */
package com.dorlaria.mine;

/**
 * 我的信息中哪些字段可以修改（子类按项目定制）
 */
public class UpdateUserInfoManager {

    public boolean isUpdateUserName() {
        return true;
    }

    public boolean isUpdateNickName() {
        return true;
    }

    public boolean isUpdateGender() {
        return true;
    }

    public boolean isUpdateSignture() {
        return true;
    }

    public boolean isUpdateEmail() {
        return true;
    }
}
