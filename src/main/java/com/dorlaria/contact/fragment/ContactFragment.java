/*
 * Shows the signed-in user's contacts from the local ORMLite database, sorted by pinyin, and
 * refreshes them from the server. A pull to refresh sends request 360. BaseMainFragment routes its
 * success to queryContactsSuccess, which merges the server list into the database, and its failure
 * to queryContactsFail. Both end in showContacts, which rebuilds data from the database and stops
 * the spinner. Subclasses wire the layout in initUI, which must set contactSwipeRefresh,
 * contactAdapter and pinyinComparator before any reply arrives.
 */
package com.dorlaria.contact.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.dorlaria.R;
import com.dorlaria.app.BaseApp;
import com.dorlaria.beans.gen.MpContactsV;
import com.dorlaria.chat.manager.VPIMClient;
import com.dorlaria.contact.activity.OrgActivity;
import com.dorlaria.contact.adapter.ContactAdapter;
import com.dorlaria.contact.beans.SortModel;
import com.dorlaria.contact.utils.CharacterParser;
import com.dorlaria.contact.utils.CommUtil;
import com.dorlaria.contact.utils.PinyinComparator;
import com.dorlaria.contact.widget.PathMenuWindow;
import com.dorlaria.contact.widget.SideBar;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.request.RequestUtils;
import com.dorlaria.request.UrlConstants;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import com.j256.ormlite.dao.Dao;

/**
 * 通讯录：我的联系人（按拼音排序，右侧字母条），下拉刷新从服务器取联系人和所在的群存入本地库
 */
public abstract class ContactFragment extends BaseMainFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    protected View view;
    protected SwipeRefreshLayout contactSwipeRefresh;
    protected ListView contactList;
    protected ContactAdapter contactAdapter;
    /**
     * showContacts clears and refills this same list and then notifies contactAdapter, so the
     * adapter has to read from this list.
     */
    protected List<SortModel> data = new ArrayList<SortModel>();
    protected TextView contactLetter;
    protected SideBar contactSideBar;
    protected CharacterParser characterParser;
    protected PinyinComparator pinyinComparator;
    protected PathMenuWindow wnd;
    /** 头像菜单：聊天、电话 */
    protected int[] res = {R.drawable.contact_menu_chat, R.drawable.contact_menu_phone};

    protected SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // The spinner stays on until showContacts clears it, and that happens on both success
            // and failure of request 360.
            contactSwipeRefresh.setRefreshing(true);
            BaseApp.sendRequest(360, "userId", BaseApp.getUserId());
            // 同时取用户所在的群存库，群聊列表读库显示
            VPIMClient.getInstance().getGroupManager().broadcastGroupChange();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_contact, container, false);
        initUI(view);
        return view;
    }

    /**
     * Must bind the views and create the adapter, parser and comparator, because the other methods
     * use them without null checks.
     */
    protected abstract void initUI(View view);

    protected void gdCheckGroupView(View view) {
    }

    @Override
    protected void registerRequestHandler() {
        // The names must match the public methods below exactly, since BaseMainFragment finds them
        // by reflection.
        requestCompleteListener.put(360, "queryContactsSuccess");
        requestErrorListener.put(360, "queryContactsFail");
    }

    /** 联系人存入本地库（保留本地分组名），再显示 */
    public void queryContactsSuccess(HashMap<String, Object> params) {
        List<MpContactsV> list = (List<MpContactsV>) params.get("contacts");
        // Server rows carry no local group, so the stored tagsName is copied onto each one before
        // createOrUpdate; without this, every refresh would erase the user's local groups.
        // Example: contact 7 is stored with tagsName "A" and arrives without it, so it is given
        // "A" and then saved. An exception stops the loop and leaves later contacts unsaved, but
        // the list is still shown from what the database holds.
        try {
            Dao<MpContactsV, Long> dao = BaseApp.getDao(MpContactsV.class);
            if (list != null && dao != null) {
                for (MpContactsV contact : list) {
                    MpContactsV old = dao.queryForId(contact.contactId);
                    contact.tagsName = old == null ? null : old.tagsName;
                    dao.createOrUpdate(contact);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        showContacts();
    }

    /** 取不到时显示本地库中的联系人 */
    public void queryContactsFail(RequestErrorEvent event) {
        // Falls back to the rows already stored, then shows the server's message or a generic one.
        showContacts();
        Toast.makeText(getActivity(), TextUtils.isEmpty(event.errMsg) ? getString(R.string.request_error) : event.errMsg, Toast.LENGTH_SHORT).show();
    }

    private void showContacts() {
        contactSwipeRefresh.setRefreshing(false);
        data.clear();
        // Each row is built as JSON and filled by Gson. Its id is contactSourceId, the value later
        // sent as the chat id, the user-detail id and the userId for the phone lookup.
        Gson gson = new Gson();
        for (MpContactsV contact : queryMyContacts()) {
            JsonObject model = new JsonObject();
            model.addProperty("id", contact.contactSourceId);
            model.addProperty("name", contact.contactName);
            data.add(gson.fromJson(model, SortModel.class));
        }
        Collections.sort(data, pinyinComparator);
        contactAdapter.notifyDataSetChanged();
    }

    /** 本地库中当前用户的有效联系人 */
    public static List<MpContactsV> queryMyContacts() {
        try {
            Dao<MpContactsV, Long> dao = BaseApp.getDao(MpContactsV.class);
            if (dao != null) {
                // Only USER-type rows owned by the current user with status A. A missing DAO or an
                // exception gives an empty list rather than null, so callers can iterate directly.
                return dao.queryBuilder().where().eq("CONTACT_TYPE", "USER").and().eq("OWNER_ID", BaseApp.getUserId()).and().eq("CONTAT_STATUS", "A").query();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<MpContactsV>();
    }

    protected void showNewFriendRemind(boolean show) {
        // Looked up among the list view's children; if no such view exists there, nothing happens.
        View remind = contactList.findViewById(R.id.img_new_friend_remind);
        if (remind != null) {
            remind.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 头像菜单：0 聊天，1 电话（号码取自用户详情）
     */
    protected void initMenuItemClick(int index, final SortModel sortModel) {
        // Any index other than 0 is treated as the phone action.
        if (index == 0) {
            // The chat screen class comes from the chat module by type; if none is registered for
            // SINGLE, tapping chat does nothing.
            Class<?> chat = VPIMClient.getInstance().getChatMouduleTypeManager().getActivity("SINGLE");
            if (chat != null) {
                startActivity(new Intent(getActivity(), chat).putExtra("id", sortModel.getId()).putExtra("name", sortModel.getName()));
            }
        } else {
            JSONObject body = new JSONObject();
            try {
                body.put("userId", sortModel.getId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The number is not held locally, so the user's detail is fetched first. Errors are
            // ignored, so the user sees no message on failure.
            RequestUtils.rest(UrlConstants.MP_HOST + "com.dorlaria.sysmgr.user.getUserDetail.biz.ext", body, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    JSONObject user = response.optJSONObject("user");
                    // The reply may arrive after the fragment has left its activity, so
                    // getActivity is checked before dialing, and an empty telNo dials nothing.
                    if (getActivity() != null && user != null && !TextUtils.isEmpty(user.optString("telNo"))) {
                        CommUtil.dialPhone(getActivity(), user.optString("telNo"));
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
        }
    }

    protected void toOrg() {
        // Opens the organization screen at the current user's own orgId.
        startActivity(new Intent(getActivity(), OrgActivity.class).putExtra("orgId", BaseApp.getInstance().getCurrentUser().orgId));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        // Items that are not SortModel rows are ignored; the others open the user detail with
        // their id and name.
        if (item instanceof SortModel) {
            SortModel model = (SortModel) item;
            BaseApp.getInstance().toUserDetailActivity(getActivity(), "targetUserId", model.getId(), "name", model.getName());
        }
    }
}
