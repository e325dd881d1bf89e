/*
 * Implements IMailListModel by sending one numbered request per method through
 * BaseApp.sendRequest. The arguments after the code alternate key then value, so each key must
 * come directly before its value.
 */
package com.dorlaria.email.model.impl;

import com.dorlaria.app.BaseApp;
import com.dorlaria.beans.Page;
import com.dorlaria.email.model.IMailListModel;

import java.util.List;

public class MailListModel implements IMailListModel {

    @Override
    public void getAllEmail(long userId, String folderType, String token, String begin, String end, Page mPage) {
        // The Page object is passed whole under the key page, together with the user id, token and
        // time range.
        BaseApp.sendRequest(921,  "userId", userId,  "token", token, "begin", begin, "end",end,"page", mPage);
    }

    @Override
    public void bindEmail(String userName, String password, long userId, String mailAddress) {
        // The user name, password and mail address are handed to request 861 as given, keyed by
        // the current user id.
        BaseApp.sendRequest(861, "userId", userId, "userName", userName,"password", password,
                "mailAddress", mailAddress);
    }

    @Override
    public void deleteItem(List<String> ids, long userId) {
        BaseApp.sendRequest(944, "userId", userId, "uniqueIds", ids);
    }

    @Override
    public void getUnReadEmailCount(long userId, String folderType, String token, String begin, String end) {
        // Request 961 takes the same user, token and time range as the fetch, but no page.
        BaseApp.sendRequest(961, "userId", userId, "token", token, "begin", begin, "end", end);
    }

    @Override
    public void signEmailIsRead(List<String> ids, long userId) {
        BaseApp.sendRequest(945, "userId", userId, "uniqueIds", ids);
    }
}
