package com.dorlaria.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.BaseApp;
import com.dorlaria.beans.gen.MpGroupMembers;
import com.dorlaria.beans.gen.MpGroups;
import com.dorlaria.chat.adapter.GroupInfoMemberAdapter;
import com.dorlaria.chat.manager.GroupManager;
import com.dorlaria.chat.manager.VPIMClient;
import com.dorlaria.chat.util.DbOperationUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 群信息：群名、成员九宫格；extras id（群 id）。添加（10005）/删除（10001）成员返回后重新查询
 */
public class GroupChatInfoActivity extends BaseActivity {
    public static final String TYPE_DELETE = "DELETE";

    protected long groupId;
    protected long userId;
    protected MpGroups mpGroups;
    /** 九宫格显示的成员（含“+”“−”） */
    protected List<MpGroupMembers> memberList;
    /** 服务器返回的全部成员 */
    protected List<MpGroupMembers> requestMemberList = new ArrayList<>();
    protected int showMemberCount = 20;
    protected RecyclerView recylcer;
    protected TextView tvGroupName;
    protected TextView tvMemberNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = BaseApp.getUserId();
        groupId = getIntent().getLongExtra("id", 0);
        setContentView(R.layout.activity_group_chat_info);
        createCenterTitle(getString(R.string.group_info_title));
        tvGroupName = (TextView) findViewById(R.id.tv_group_info_name);
        tvMemberNum = (TextView) findViewById(R.id.tv_group_info_member_num);
        recylcer = (RecyclerView) findViewById(R.id.recycler_group_info_member);
        recylcer.setLayoutManager(new GridLayoutManager(this, 5));
        mpGroups = DbOperationUtils.getGroupsByGroupId(groupId);
        queryGroupInfo();
    }

    @Override
    protected void registerRequestHandler() {
    }

    protected void queryGroupInfo() {
        VPIMClient.getInstance().getGroupManager().queryGroupInfo(groupId, new GroupManager.GroupInfoCallBack() {
            @Override
            public void onSuccess(MpGroups group, List<MpGroupMembers> members) {
                mpGroups = group;
                requestMemberList = members;
                tvGroupName.setText(group.groupName);
                tvMemberNum.setText(getString(R.string.group_info_member_num, members.size()));
                loadMemberListView(members);
            }

            @Override
            public void onFail(String errMsg) {
                toast(errMsg);
            }
        });
    }

    /**
     * 当前用户是否在群成员中
     */
    protected boolean checkIsInGroup() {
        for (MpGroupMembers member : requestMemberList) {
            if ("USER".equals(member.sourceCode) && String.valueOf(userId).equals(member.sourceId)) {
                return true;
            }
        }
        return false;
    }

    protected void loadMemberListView(List<MpGroupMembers> list) {
        memberList = list;
        recylcer.setAdapter(new GroupInfoMemberAdapter(this, memberList, null, mpGroups == null ? 0 : mpGroups.groupMaster));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 选人页面添加成功后直接关闭（不带结果），所以不看 resultCode
        if (requestCode == 10005 || requestCode == 10001) {
            queryGroupInfo();
        }
    }
}
