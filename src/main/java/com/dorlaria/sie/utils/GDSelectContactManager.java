/*
 * Opens GDSelectContactActivity for a result so the user can pick contacts, either to add members
 * to an existing group or to start a new one. Each entry point picks the tabs from the group type:
 * PERSONAL shows the local-group and contact tabs, and ORG shows a single organizational-structure
 * tab. The intent is then flagged with isAddGroupChat or isCreateChat. When the arguments fail the
 * guard, no activity is started.
 */
package com.dorlaria.sie.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.chinasie.vchatplus.project012.R;
import com.dorlaria.app.BaseApp;
import com.dorlaria.beans.gen.MpGroupMembers;
import com.dorlaria.contact.utils.Constant;
import com.dorlaria.contact.utils.SelectContactManager;
import com.dorlaria.sie.activity.GDSelectContactActivity;

import java.util.List;

public class GDSelectContactManager extends SelectContactManager {
    public void addMembers(Activity mActivity, long groupId, String mode, int reqCode,
                           List<MpGroupMembers> selectedMpUsers,long orgId){
        // groupId may be 0, but reqCode must be positive. A mode other than PERSONAL or ORG still
        // opens the picker, only without tab extras.
        if(!TextUtils.isEmpty(mode) && mActivity != null && reqCode > 0 && groupId >= 0){
            Intent intent = new Intent(mActivity, GDSelectContactActivity.class);

            if(mode.equals("PERSONAL")) {
                intent.putExtra("pageTitle", new String[]{mActivity.getString(R.string.local_group), mActivity.getString(R.string.contact)});
                intent.putExtra("fragmentFullName", new String[]{Constant.TAG_LOCAL_GROUP_FRAGMENT_FULL_NAME, Constant.TAG_CONTACT_FRAGMENT_FULL_NAME});
            }else if(mode.equals("ORG")) {
                // A zero or negative orgId sends no orgId extra.
                if(orgId > 0){
                    intent.putExtra("orgId",orgId);
                }
                intent.putExtra("selectParent", true);
                intent.putExtra("groupType", "ORG");
                intent.putExtra("pageTitle", new String[]{mActivity.getString(R.string.organizational_structure)});
                intent.putExtra("fragmentFullName", new String[]{Constant.TAG_ORG_FRAGMENT_FULL_NAME});
            }

            // The intent returned by getSelectedItem replaces the local one. The add-mode flags
            // and groupId are put on that returned intent.
            intent = getSelectedItem(intent,mode,selectedMpUsers);

            intent.putExtra("isAddGroupChat", true);
            intent.putExtra("groupId", groupId);

            mActivity.startActivityForResult(intent, reqCode);
        }
    }

    @Override
    public void createGroup(Activity mActivity, String groupName, int requestCode){
        // Unlike the view-based overload, this one accepts requestCode 0. It matches the group
        // type by comparing groupName case-insensitively with the localized labels and always
        // sends the current user's orgId. Its ORG tab is GDConstant's fragment rather than
        // Constant's.
        if(mActivity != null && !TextUtils.isEmpty(groupName) && requestCode >= 0){
            Intent intent = new Intent(mActivity, GDSelectContactActivity.class);
            intent.putExtra("selectParent", true);
            if(mActivity.getString(R.string.company_group_chat).equalsIgnoreCase(groupName)){
                intent.putExtra("groupType","ORG");
                intent.putExtra("pageTitle",new String[]{mActivity.getString(R.string.organizational_structure)});
                intent.putExtra("fragmentFullName",new String[]{GDConstant.TAG_ORG_FRAGMENT_FULL_NAME_GD});
            }
            else if(mActivity.getString(R.string.personal_group_chat).equalsIgnoreCase(groupName)){
                intent.putExtra("groupType","PERSONAL");
                intent.putExtra("pageTitle", new String[]{mActivity.getString(R.string.local_group),mActivity.getString(R.string.contact)});
                intent.putExtra("fragmentFullName", new String[]{Constant.TAG_LOCAL_GROUP_FRAGMENT_FULL_NAME,Constant.TAG_CONTACT_FRAGMENT_FULL_NAME});

            }

            intent.putExtra("isCreateChat", true);
            intent.putExtra("orgId", BaseApp.getInstance().getCurrentUser().orgId);
            mActivity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void createGroup(Activity mActivity, View v, int requestCode){
        // The group type comes from which of the two menu views was tapped. Any other view opens
        // the picker with only selectParent and isCreateChat set, and no orgId.
        if(mActivity != null && v != null && requestCode > 0){
            Intent intent = new Intent(mActivity, GDSelectContactActivity.class);
            intent.putExtra("selectParent", true);
            if(v.getId() == R.id.tv_personal_group_chat){
                intent.putExtra("groupType","PERSONAL");
                intent.putExtra("pageTitle", new String[]{mActivity.getString(R.string.local_group),mActivity.getString(R.string.contact)});
                intent.putExtra("fragmentFullName", new String[]{Constant.TAG_LOCAL_GROUP_FRAGMENT_FULL_NAME,Constant.TAG_CONTACT_FRAGMENT_FULL_NAME});

            }else if(v.getId() == R.id.tv_company_group_chat){
                intent.putExtra("groupType","ORG");
                intent.putExtra("pageTitle",new String[]{mActivity.getString(R.string.organizational_structure)});
                intent.putExtra("fragmentFullName",new String[]{Constant.TAG_ORG_FRAGMENT_FULL_NAME});

            }
            intent.putExtra("isCreateChat", true);
            mActivity.startActivityForResult(intent, requestCode);
        }
    }
}
