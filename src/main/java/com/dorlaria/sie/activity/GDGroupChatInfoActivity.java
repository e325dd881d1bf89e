/*
 * Shows a group's member grid with extra action tiles and routes taps on it. loadMemberListView
 * copies the members into the inherited memberList, caps it at showMemberCount, may swap trailing
 * members for an add tile (memberId -1) and a delete tile (memberId -2), and gives the list to a
 * GroupInfoMemberAdapter wired to listener. listener reads the same memberList by position, so
 * taps map onto the tiles built there.
 */
package com.dorlaria.sie.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.chinasie.vchatplus.project012.R;
import com.dorlaria.app.BaseApp;
import com.dorlaria.beans.gen.MpDepartments;
import com.dorlaria.beans.gen.MpGroupMembers;
import com.dorlaria.chat.activity.GroupChatInfoActivity;
import com.dorlaria.chat.activity.GroupMemberListActivity;
import com.dorlaria.chat.adapter.GroupInfoMemberAdapter;
import com.dorlaria.chat.interfaces.IRecycleItemClickListener;
import com.dorlaria.contact.activity.OrgActivity;
import com.dorlaria.sie.utils.GDSelectContactManager;
import com.dorlaria.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class GDGroupChatInfoActivity extends GroupChatInfoActivity {

    /**
     * Tap handler given to the adapter; pos indexes memberList, so it must be the list the adapter
     * was built with. Long clicks do nothing.
     */
    IRecycleItemClickListener listener = new IRecycleItemClickListener() {
        @Override
        public void onItemLongClick(View v, int pos, Object obj) {

        }

        @Override
        public void onItemClick(View v, int pos, Object obj) {
            if (memberList == null) {
                return;
            }
            MpGroupMembers bean = memberList.get(pos);
            // The tiles act only while the group status is "A" in any case; otherwise a -1 or -2
            // entry falls through to the member branch below.
            if (mpGroups != null && !StringUtils.isNullOrEmpty(mpGroups.groupStatus) && mpGroups.groupStatus.equalsIgnoreCase("A")) {

                if (bean.memberId == -1) {
                    // Adding needs the current user to be in the group; the selection screen
                    // starts with request code 10005 and gets the current member list and the
                    // group's org id.
                    if (checkIsInGroup()) {
                        ((GDSelectContactManager) BaseApp.getInstance().getSelectContactManager()).addMembers(GDGroupChatInfoActivity.this, mpGroups.groupId,
                                mpGroups.groupType, 10005, requestMemberList, mpGroups.orgId);
                    } else {
                        Toast.makeText(GDGroupChatInfoActivity.this, getString(R.string.toast_group_chat_isnot_member), Toast.LENGTH_SHORT).show();
                    }
                    return;
                } else if (bean.memberId == -2) {
                    // Opens the member list in selection mode without the current user, for
                    // choosing members to remove; the result comes back under request code 10001.
                    toActivity(GroupMemberListActivity.class, 10001, "groupId", groupId,
                            "isSelect", true, "isShowCurrentUser", false, "type", TYPE_DELETE);
                    return;
                }
            }

            if (bean != null && bean.memberId != 0) {
                //个人
                if (bean.sourceCode != null && bean.sourceCode.equals("USER")) {
                    if(bean.sourceId!=null) {
                        // sourceId must hold a decimal number, as Long.valueOf throws
                        // NumberFormatException otherwise.
                        long id =  Long.valueOf(bean.sourceId);
                        BaseApp.getInstance().toUserDetailActivity(GDGroupChatInfoActivity.this, "targetUserId", id,
                                "name", bean.memberName, "avatar",
                                bean.memberAvatar);
                    }
                } else if (bean.sourceCode != null && bean.sourceCode.equals("DEPT")) {
                    // A department opens only when includeChild is set and not "N" and sourceId is
                    // non-empty; ids of 0 or below are skipped.
                    if (!TextUtils.isEmpty(bean.includeChild) && !bean.includeChild.equalsIgnoreCase("N") && !TextUtils.isEmpty(bean.sourceId)) {
                        //部门
                        long id = Long.valueOf(bean.sourceId);
                        if (id > 0) {
                            MpDepartments dep = new MpDepartments();
                            dep.deptId = id;
                            dep.deptName = bean.memberName;
                            Intent intent = new Intent(GDGroupChatInfoActivity.this, OrgActivity.class);
                            intent.putExtra("dep", dep);
                            intent.putExtra("orgId", mpGroups.orgId);
                            startActivity(intent);
                        }
                    }
                }
            }
        }
    };

    @Override
    protected void loadMemberListView(List<MpGroupMembers> list) {
        if (memberList == null) {
            memberList = new ArrayList<>();
        }
        memberList.clear();
        memberList.addAll(list);

        if (memberList.size() > showMemberCount) {
            memberList = memberList.subList(0, showMemberCount);
        }

        if(mpGroups!=null) {
            // Tiles are added only for non-DEPT groups whose memberPolicy is "ALL", or "MASTER"
            // with the current user as group master; only the master also gets the delete tile.
            if (!TextUtils.isEmpty(mpGroups.groupType) && !mpGroups.groupType.equals("DEPT") &&
                    !TextUtils.isEmpty(mpGroups.memberPolicy) && (mpGroups.memberPolicy.equals("ALL") || (mpGroups.memberPolicy.equals("MASTER") && mpGroups.groupMaster == userId))) {
                // Each tile takes the slot of the last member so the grid stays at
                // showMemberCount. Example with showMemberCount 10, 12 members and the user as
                // master: cut to 10, drop one to 9, the add tile makes 10, drop the member before
                // it to 9, the delete tile makes 10, leaving 8 members, add, delete.
                if (memberList != null && memberList.size() >= showMemberCount) {
                    memberList.remove(memberList.size() - 1);
                }
                MpGroupMembers addPlaceholder = new MpGroupMembers();
                addPlaceholder.memberId = -1;
                memberList.add(addPlaceholder);

                if (mpGroups.groupMaster == userId) {
                    if (memberList != null && memberList.size() >= showMemberCount) {
                        memberList.remove(memberList.size() - 2);
                    }
                    MpGroupMembers deletePlaceholder = new MpGroupMembers();
                    deletePlaceholder.memberId = -2;
                    memberList.add(deletePlaceholder);
                }
            }
            // The adapter is replaced only when mpGroups is known; otherwise memberList changes
            // but is not shown.
            GroupInfoMemberAdapter adapter = new GroupInfoMemberAdapter(this, memberList, listener, mpGroups == null ? 0 : mpGroups.groupMaster);
            recylcer.setAdapter(adapter);
        }
    }
}
