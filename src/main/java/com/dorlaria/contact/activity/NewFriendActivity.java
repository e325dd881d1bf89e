package com.dorlaria.contact.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.BaseApp;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.request.RequestErrorEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 新的朋友：向我发出的好友申请，点一项接受（双方成为联系人）
 */
public class NewFriendActivity extends BaseActivity {

    private List<MpUsers> users = new ArrayList<MpUsers>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_friend);
        ListView listView = (ListView) findViewById(R.id.list_new_friend);
        adapter = new ArrayAdapter<String>(this, R.layout.item_org, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showMask();
                BaseApp.sendRequest(369, "userId", BaseApp.getUserId(), "friendId", users.get(position).userId);
            }
        });
        showMask();
        BaseApp.sendRequest(368, "userId", BaseApp.getUserId());
    }

    @Override
    protected void createCenterTitle() {
        createCenterTitle(getString(R.string.new_friend));
    }

    @Override
    protected void registerRequestHandler() {
        requestCompleteListener.put(368, "queryNewFriendsSuccess");
        requestErrorListener.put(368, "requestFail");
        requestCompleteListener.put(369, "acceptSuccess");
        requestErrorListener.put(369, "requestFail");
    }

    public void queryNewFriendsSuccess(HashMap<String, Object> results) {
        hideMask();
        users.clear();
        adapter.clear();
        if (results.get("users") != null) {
            users.addAll((List<MpUsers>) results.get("users"));
        }
        for (MpUsers user : users) {
            adapter.add(getString(R.string.new_friend_accept, user.userName));
        }
    }

    /** 接受后刷新申请列表 */
    public void acceptSuccess(HashMap<String, Object> results) {
        toast(getString(R.string.accept_friend_success));
        BaseApp.sendRequest(368, "userId", BaseApp.getUserId());
    }

    public void requestFail(RequestErrorEvent event) {
        hideMask();
        toast(TextUtils.isEmpty(event.errMsg) ? getString(R.string.request_error) : event.errMsg);
    }
}
