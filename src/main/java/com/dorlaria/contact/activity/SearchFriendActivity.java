/*
 * Searches users by a typed term with request 370 and lists the results; tapping a row sends a
 * friend request with request 367. The users list, the adapter and the hooks onUserClick and
 * userLabel are protected, so a subclass can fill the same list from another request by calling
 * showUsers with a "users" result. It can also change what a tap does and how a row reads. The
 * handler maps store these public methods by name as strings, so the methods must keep their
 * names.
 */
package com.dorlaria.contact.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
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
 * 搜索用户（姓名、账号、手机号），点结果发送好友申请
 */
public class SearchFriendActivity extends BaseActivity {

    /**
     * This list and the adapter rows are kept in the same order, so one index addresses both.
     */
    protected List<MpUsers> users = new ArrayList<MpUsers>();
    protected ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_friend);
        final EditText etSearch = (EditText) findViewById(R.id.et_search_friend);
        findViewById(R.id.btn_search_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The term is trimmed, and a blank term sends nothing and shows no mask.
                String token = etSearch.getText().toString().trim();
                if (!TextUtils.isEmpty(token)) {
                    showMask();
                    BaseApp.sendRequest(370, "userId", BaseApp.getUserId(), "token", token);
                }
            }
        });
        ListView listView = (ListView) findViewById(R.id.list_search_friend);
        adapter = new ArrayAdapter<String>(this, R.layout.item_org, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight into users, because showUsers fills both in one pass.
                onUserClick(users.get(position));
            }
        });
    }

    /** 点一项：发送好友申请 */
    protected void onUserClick(MpUsers user) {
        // No mask is shown here, and applySuccess only toasts, so the list stays usable while the
        // request runs.
        BaseApp.sendRequest(367, "userId", BaseApp.getUserId(), "friendId", user.userId);
    }

    protected String userLabel(MpUsers user) {
        // For example, a user named Ann with code a01 shows as "Ann (a01)".
        return user.userName + " (" + user.userCode + ")";
    }

    @Override
    protected void createCenterTitle() {
        createCenterTitle(getString(R.string.search_friend));
    }

    @Override
    protected void registerRequestHandler() {
        requestCompleteListener.put(370, "searchSuccess");
        requestErrorListener.put(370, "requestFail");
        requestCompleteListener.put(367, "applySuccess");
        requestErrorListener.put(367, "requestFail");
    }

    public void searchSuccess(HashMap<String, Object> results) {
        // showUsers hides the mask. The "nothing found" toast belongs to searches only, not to
        // loads made by subclasses through showUsers.
        showUsers(results);
        if (users.isEmpty()) {
            toast(getString(R.string.search_friend_none));
        }
    }

    /**
     * Both the list and the rows are cleared before refilling. A null "users" entry leaves them
     * empty.
     */
    public void showUsers(HashMap<String, Object> results) {
        hideMask();
        users.clear();
        adapter.clear();
        if (results.get("users") != null) {
            users.addAll((List<MpUsers>) results.get("users"));
        }
        for (MpUsers user : users) {
            adapter.add(userLabel(user));
        }
    }

    public void applySuccess(HashMap<String, Object> results) {
        toast(getString(R.string.apply_friend_success));
    }

    public void requestFail(RequestErrorEvent event) {
        hideMask();
        // The server's errMsg is used when present; otherwise a generic request error string is
        // shown.
        toast(TextUtils.isEmpty(event.errMsg) ? getString(R.string.request_error) : event.errMsg);
    }
}
