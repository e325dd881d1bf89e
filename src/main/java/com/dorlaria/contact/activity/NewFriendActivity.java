/*
 * Reuses the search screen's list to show the friend requests sent to the current user. The search
 * bar is hidden, and request 368 loads the requests into the inherited list through showUsers.
 * Tapping a row sends request 369 to accept it, and a successful accept reloads the list so it
 * matches the server again. Both requests share the inherited requestFail handler.
 */
package com.dorlaria.contact.activity;

import android.os.Bundle;
import android.view.View;

import com.dorlaria.R;
import com.dorlaria.app.BaseApp;
import com.dorlaria.beans.gen.MpUsers;

import java.util.HashMap;

/**
 * 新的朋友：向我发出的好友申请（搜索页的列表，不显示搜索栏），点一项接受（双方成为联系人）
 */
public class NewFriendActivity extends SearchFriendActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come after super.onCreate, because the parent inflates the layout that
        // contains this bar.
        findViewById(R.id.ll_search_friend).setVisibility(View.GONE);
        showMask();
        BaseApp.sendRequest(368, "userId", BaseApp.getUserId());
    }

    @Override
    protected void createCenterTitle() {
        createCenterTitle(getString(R.string.new_friend));
    }

    @Override
    protected void registerRequestHandler() {
        requestCompleteListener.put(368, "showUsers");
        requestErrorListener.put(368, "requestFail");
        requestCompleteListener.put(369, "acceptSuccess");
        requestErrorListener.put(369, "requestFail");
    }

    @Override
    protected void onUserClick(MpUsers user) {
        showMask();
        // The mask stays up through acceptSuccess and is hidden by showUsers when the reload
        // answers, or by requestFail.
        BaseApp.sendRequest(369, "userId", BaseApp.getUserId(), "friendId", user.userId);
    }

    @Override
    protected String userLabel(MpUsers user) {
        return getString(R.string.new_friend_accept, user.userName);
    }

    /** 接受后刷新申请列表 */
    public void acceptSuccess(HashMap<String, Object> results) {
        toast(getString(R.string.accept_friend_success));
        // The same request as onCreate, so the list is rebuilt from scratch and the row for the
        // accepted user reflects whatever the server now returns.
        BaseApp.sendRequest(368, "userId", BaseApp.getUserId());
    }
}
