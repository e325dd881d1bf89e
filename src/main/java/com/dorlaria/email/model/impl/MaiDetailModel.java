/*
 * Implements IMailDetailModel by passing a numeric request code and alternating key/value
 * arguments to BaseApp.sendRequest. Codes 944, 945 and 947 also appear in MailListModel and
 * MailReplayModel for the matching actions.
 */
package com.dorlaria.email.model.impl;

import com.dorlaria.app.BaseApp;
import com.dorlaria.email.model.IMailDetailModel;

import java.util.List;

public class MaiDetailModel implements IMailDetailModel {

    @Override
    public void deleteDetailEmail(List<String> ids, long userId) {
        BaseApp.sendRequest(944, "userId", userId, "uniqueIds", ids);
    }

    @Override
    public void getMailDetail(String messageId, long userId) {
        BaseApp.sendRequest(947, "userId", userId, "uniqueId", messageId);
    }

    @Override
    public void signEmailIsRead(List<String> ids, long userId) {
        BaseApp.sendRequest(945, "userId", userId, "uniqueIds", ids);
    }

    @Override
    public void signEmailNotRead(List<String> ids, long userId) {
        // Code 946 is used only here.
        BaseApp.sendRequest(946, "userId", userId, "uniqueIds", ids);
    }
}
