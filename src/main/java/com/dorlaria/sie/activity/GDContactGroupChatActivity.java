/*
 * Fills the contact screen's group-chat list from the local database, splitting active groups into
 * company and personal sections keyed by their localized titles. getLocalGroups builds the section
 * map, and addNewGroup adds a group to the childData map and then refreshes the adapter.
 * initGroupData sets the section titles from the gd_group_chat array. Both methods map group types
 * to the same keys, so lookups and inserts agree.
 */
package com.dorlaria.sie.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.chinasie.vchatplus.project012.R;
import com.j256.ormlite.stmt.QueryBuilder;
import com.dorlaria.app.BaseApp;
import com.dorlaria.beans.gen.MpGroups;
import com.dorlaria.chat.manager.VPIMClient;
import com.dorlaria.contact.activity.ContactGroupChatActivity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通讯录-群组
 */
public class GDContactGroupChatActivity extends ContactGroupChatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VPIMClient.getInstance().getGroupManager().unregisterGroupCreateListener(groupCreateListener);
	}

	@Override
	protected Map<String, List<MpGroups>> getLocalGroups() {
		try {
			List<MpGroups> array = new ArrayList<MpGroups>();
			try {
				QueryBuilder<MpGroups, String> queryBuilder = BaseApp.getDao(MpGroups.class).queryBuilder();
				// Newest groups come first, and only rows whose GROUP_STATUS is A are kept.
				queryBuilder.orderBy("CREATION_DATE", false);
				array = queryBuilder.where().eq("GROUP_STATUS", "A").query();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			// A failed query leaves the list empty, so a failure and an empty result both return
			// null rather than an empty map.
			if (array != null && array.size() > 0) {
				// 群列表
				Map<String, List<MpGroups>> groupListData = new HashMap<String, List<MpGroups>>();
				for (MpGroups groups : array) {
					if (groups != null && !TextUtils.isEmpty(groups.groupType)) {
						// Types other than ORG or PERSONAL (compared case-insensitively) fall into
						// a section keyed by the empty string.
						String key = "";
						if (groups.groupType.equalsIgnoreCase("ORG")) {
							key = getString(R.string.company_group_chat);
						} else if (groups.groupType.equalsIgnoreCase("PERSONAL")) {
							key = getString(R.string.personal_group_chat);
						}

						if (groupListData.containsKey(key)) {
							groupListData.get(key).add(groups);
						} else {
							List<MpGroups> childData = new ArrayList<MpGroups>();
							childData.add(groups);
							groupListData.put(key, childData);
						}
					}
				}
				return groupListData;
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void addNewGroup(MpGroups groupInfo) {
		if (groupInfo != null) {

			// Uses the same type-to-key mapping as getLocalGroups.
			String key = "";
			if (groupInfo.groupType.equalsIgnoreCase("ORG")) {
				key = getString(R.string.company_group_chat);
			} else if (groupInfo.groupType.equalsIgnoreCase("PERSONAL")) {
				key = getString(R.string.personal_group_chat);
			}

			if (childData.containsKey(key)) {
				List<MpGroups> list = childData.get(key);
				if (list != null && list.size() > 0) {
					list.add(groupInfo);
				}
			} else {
				List<MpGroups> list = new ArrayList<MpGroups>();
				list.add(groupInfo);
				childData.put(key, list);
			}
			adapter.refreshData(childData);
		}
	}

	@Override
	protected void initGroupData() {
		groupData = Arrays.asList(getResources().getStringArray(R.array.gd_group_chat));
	}
}
