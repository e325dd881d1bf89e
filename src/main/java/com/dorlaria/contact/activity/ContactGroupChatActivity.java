/*
 * Lists the user's chat groups in an expandable list, one section per title in groupData, with
 * each section's groups looked up in childData by that title. Subclasses supply the titles, the
 * locally stored groups and how a newly created group is added. The screen re-reads storage on
 * every resume and is registered with the shared GroupManager from onCreate to onDestroy to hear
 * of new groups. Tapping a group opens the activity the module type manager gives for "GROUP",
 * passing the group's id and name.
 */
package com.dorlaria.contact.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.BaseApp;
import com.dorlaria.beans.gen.MpGroupMembers;
import com.dorlaria.beans.gen.MpGroups;
import com.dorlaria.chat.manager.GroupManager;
import com.dorlaria.chat.manager.VPIMClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通讯录-群聊：按群类型分组显示本地的群，点群进入群聊；可发起个人群、公司群
 */
public abstract class ContactGroupChatActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Section titles in display order; they are also the keys into childData.
     */
    protected List<String> groupData = new ArrayList<String>();
    /**
     * Title to groups under it; replaced on each resume, and a title with no entry shows as an
     * empty section.
     */
    protected Map<String, List<MpGroups>> childData = new HashMap<String, List<MpGroups>>();
    protected GroupChatAdapter adapter;
    private ExpandableListView listView;

    protected GroupManager.GroupCreateListener groupCreateListener = new GroupManager.GroupCreateListener() {
        @Override
        public boolean onGroupCreateSuccess(MpGroups group, List<MpGroupMembers> existUsers) {
            // Placing the new group is left to the subclass; this listener always returns false to
            // GroupManager.
            addNewGroup(group);
            return false;
        }

        @Override
        public boolean onGroupCreateFail(String errorString) {
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_group_chat);
        findViewById(R.id.tv_personal_group_chat).setOnClickListener(this);
        findViewById(R.id.tv_company_group_chat).setOnClickListener(this);
        // Titles are filled before the adapter is set, since the section count is read from
        // groupData.
        initGroupData();
        adapter = new GroupChatAdapter();
        listView = (ExpandableListView) findViewById(R.id.elv_group_chat);
        listView.setAdapter(adapter);
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                MpGroups group = (MpGroups) adapter.getChild(groupPosition, childPosition);
                Intent intent = new Intent(ContactGroupChatActivity.this, VPIMClient.getInstance().getChatMouduleTypeManager().getActivity("GROUP"));
                intent.putExtra("id", group.groupId);
                intent.putExtra("name", group.groupName);
                startActivity(intent);
                return true;
            }
        });
        // Paired with the unregister in onDestroy; the anonymous listener holds a reference to
        // this activity.
        VPIMClient.getInstance().getGroupManager().registerGroupCreateLsitener(groupCreateListener);
    }

    @Override
    protected void createCenterTitle() {
        createCenterTitle(getString(R.string.group_chat));
    }

    @Override
    protected void registerRequestHandler() {
    }

    /** 每次回到本页从本地库重新读群（新建的群随之出现） */
    @Override
    protected void onResume() {
        super.onResume();
        Map<String, List<MpGroups>> groups = getLocalGroups();
        // A null result becomes an empty map, so every section still shows, with no children.
        childData = groups == null ? new HashMap<String, List<MpGroups>>() : groups;
        adapter.refreshData(childData);
        // Every section is expanded again after each refresh.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }
    }

    /** 发起群聊：个人群 / 公司群 */
    @Override
    public void onClick(View v) {
        // Both buttons are handled here; the clicked view is passed on for createGroup to tell
        // them apart.
        BaseApp.getInstance().getSelectContactManager().createGroup(this, v, 1);
    }

    @Override
    protected void onDestroy() {
        VPIMClient.getInstance().getGroupManager().unregisterGroupCreateListener(groupCreateListener);
        super.onDestroy();
    }

    protected abstract Map<String, List<MpGroups>> getLocalGroups();

    protected abstract void addNewGroup(MpGroups groupInfo);

    /** groupData：各分组标题 */
    protected abstract void initGroupData();

    protected class GroupChatAdapter extends BaseExpandableListAdapter {

        public void refreshData(Map<String, List<MpGroups>> data) {
            // Writes the activity's childData field, the same map onResume has just assigned.
            childData = data;
            notifyDataSetChanged();
        }

        private List<MpGroups> children(int groupPosition) {
            // A title with no entry yields a new empty list, so its count is 0 and no null reaches
            // the callers.
            List<MpGroups> list = childData.get(groupData.get(groupPosition));
            return list == null ? new ArrayList<MpGroups>() : list;
        }

        @Override
        public int getGroupCount() {
            return groupData.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return children(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupData.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return children(groupPosition).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Child ids are group ids while section ids are positions; hasStableIds returns false,
            // so neither is taken as stable across refreshes.
            return children(groupPosition).get(childPosition).groupId;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        /** 分组标题，右侧“发起”按该类型建群 */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // A new header is inflated on each call, and its create button keeps this section's
            // title to pass to createGroup together with 0.
            View view = LayoutInflater.from(ContactGroupChatActivity.this).inflate(R.layout.item_group_chat_title, parent, false);
            final String title = groupData.get(groupPosition);
            ((TextView) view.findViewById(R.id.tv_group_chat_title)).setText(title);
            view.findViewById(R.id.tv_group_chat_create).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseApp.getInstance().getSelectContactManager().createGroup(ContactGroupChatActivity.this, title, 0);
                }
            });
            return view;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // The item layout's root must be a TextView for this cast to hold.
            TextView view = (TextView) LayoutInflater.from(ContactGroupChatActivity.this).inflate(R.layout.item_group_chat, parent, false);
            view.setText(children(groupPosition).get(childPosition).groupName);
            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
}
