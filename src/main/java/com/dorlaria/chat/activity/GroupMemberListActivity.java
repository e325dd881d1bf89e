package com.dorlaria.chat.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.BaseApp;
import com.dorlaria.beans.gen.MpGroupMembers;
import com.dorlaria.beans.gen.MpGroups;
import com.dorlaria.chat.adapter.CommonAdapter;
import com.dorlaria.chat.adapter.ViewHolder;
import com.dorlaria.chat.manager.GroupManager;
import com.dorlaria.chat.manager.VPIMClient;
import com.dorlaria.request.RequestUtils;
import com.dorlaria.request.UrlConstants;
import com.dorlaria.utils.ImageLoaderUtils;
import com.dorlaria.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群成员列表；extras groupId、isSelect（可勾选）、isShowCurrentUser、type（TYPE_DELETE 时“确定”移出所选成员）
 */
public class GroupMemberListActivity extends BaseActivity {
    protected long groupId;
    protected boolean isSelect;
    protected boolean isShowCurrentUser;
    protected String type;
    protected List<MpGroupMembers> members = new ArrayList<>();
    protected Set<Long> selectedIds = new HashSet<>();
    protected CommonAdapter<MpGroupMembers> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupId = getIntent().getLongExtra("groupId", 0);
        isSelect = getIntent().getBooleanExtra("isSelect", false);
        isShowCurrentUser = getIntent().getBooleanExtra("isShowCurrentUser", true);
        type = getIntent().getStringExtra("type");
        setContentView(R.layout.activity_group_member_list);
        createCenterTitle(getString(R.string.group_member_list_title));
        adapter = new CommonAdapter<MpGroupMembers>(this, R.layout.item_group_member, members) {
            @Override
            public void convert(ViewHolder holder, final MpGroupMembers member, int position) {
                View view = holder.getConvertView();
                ImageLoaderUtils.loadAvatar(GroupMemberListActivity.this, (ImageView) view.findViewById(R.id.img_avatar), member.memberAvatar);
                ((TextView) view.findViewById(R.id.tv_name)).setText(member.memberName);
                final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox_select);
                checkBox.setVisibility(isSelect ? View.VISIBLE : View.GONE);
                checkBox.setChecked(selectedIds.contains(member.memberId));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isSelect && !selectedIds.remove(member.memberId)) {
                            selectedIds.add(member.memberId);
                        }
                        checkBox.setChecked(selectedIds.contains(member.memberId));
                    }
                });
            }
        };
        ((ListView) findViewById(R.id.list_group_member)).setAdapter(adapter);
        View btnSure = findViewById(R.id.btn_member_sure);
        btnSure.setVisibility(GroupChatInfoActivity.TYPE_DELETE.equals(type) ? View.VISIBLE : View.GONE);
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeMembers();
            }
        });
        VPIMClient.getInstance().getGroupManager().queryGroupInfo(groupId, new GroupManager.GroupInfoCallBack() {
            @Override
            public void onSuccess(MpGroups group, List<MpGroupMembers> list) {
                members.clear();
                for (MpGroupMembers member : list) {
                    if (isShowCurrentUser || !("USER".equals(member.sourceCode) && String.valueOf(BaseApp.getUserId()).equals(member.sourceId))) {
                        members.add(member);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(String errMsg) {
                toast(errMsg);
            }
        });
    }

    @Override
    protected void registerRequestHandler() {
    }

    protected void removeMembers() {
        if (selectedIds.isEmpty()) {
            toast(getString(R.string.group_member_select_empty));
            return;
        }
        if (!NetworkUtils.checkNet(this)) {
            toast(getString(R.string.request_nonetwork));
            return;
        }
        try {
            JSONObject params = new JSONObject();
            params.put("groupId", groupId);
            params.put("userId", BaseApp.getUserId());
            params.put("memberIds", new JSONArray(selectedIds));
            showMask(null, getString(R.string.dialog_group_removing_member));
            RequestUtils.rest(UrlConstants.MP_HOST + "com.dorlaria.chat.group.removeGroupMembers.biz.ext", params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    hideMask();
                    if ("S".equals(response.optString("errCode"))) {
                        setResult(Activity.RESULT_OK);
                        finish();
                    } else {
                        String errMsg = response.optString("errMsg");
                        toast(TextUtils.isEmpty(errMsg) ? getString(R.string.group_member_remove_fail) : errMsg);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    hideMask();
                    toast(getString(R.string.group_member_remove_fail));
                }
            });
        } catch (JSONException e) {
            toast(getString(R.string.group_member_remove_fail));
        }
    }
}
