/*
 * Opens the email contact picker for a result and packs the members already chosen into intent
 * extras so they come up pre-checked. getSelectedItem splits those members into user ids and
 * department ids. The createGroup overloads have empty bodies and do nothing on this class.
 */
package com.dorlaria.contact.utils;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dorlaria.R;
import com.dorlaria.beans.gen.MpGroupMembers;
import com.dorlaria.email.view.ui.EmailAddFragment;
import com.dorlaria.email.view.ui.EmailSelectContactActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开选人界面：建群、添加群成员、选邮件联系人（具体项目可重写）
 */
public class SelectContactManager {

    /**
     * Empty body; calling it on this class has no effect.
     */
    public void createGroup(Activity mActivity, String groupName, int requestCode) {
    }

    public void createGroup(Activity mActivity, View v, int requestCode) {
    }

    /**
     * 选邮件联系人，已选的成员预先勾选
     */
    public void addMembers(Activity mActivity, String mode, int reqCode, List<MpGroupMembers> selectedMpUsers, long orgId) {
        // pageTitle and fragmentFullName are parallel one-element arrays that describe a single
        // picker tab.
        Intent intent = new Intent(mActivity, EmailSelectContactActivity.class);
        intent.putExtra("pageTitle", new String[]{mActivity.getString(R.string.email_contact)});
        intent.putExtra("fragmentFullName", new String[]{EmailAddFragment.class.getName()});
        intent.putExtra("orgId", orgId);
        // The pick returns to the calling activity's onActivityResult under reqCode.
        mActivity.startActivityForResult(getSelectedItem(intent, mode, selectedMpUsers), reqCode);
    }

    /**
     * Only delegates to addMembers with the same arguments.
     */
    public void addEamilMembers(Activity mActivity, String mode, int reqCode, List<MpGroupMembers> selectedMpUsers, long orgId) {
        addMembers(mActivity, mode, reqCode, selectedMpUsers, orgId);
    }

    /**
     * 已选成员作为外部参数放入 intent：人员 id 为 "contact"，部门 id 为 "dept"；没有群类型时以 mode 为群类型
     */
    protected Intent getSelectedItem(Intent intent, String mode, List<MpGroupMembers> selected) {
        List<String> users = new ArrayList<String>();
        List<String> depts = new ArrayList<String>();
        // A null list is handled by the loop condition and produces two empty arrays.
        for (int i = 0; selected != null && i < selected.size(); i++) {
            MpGroupMembers member = selected.get(i);
            // The "DEPT" match ignores case. Department ids are added as they are, while user ids
            // are added only when non-null.
            if ("DEPT".equalsIgnoreCase(member.sourceCode)) {
                depts.add(member.sourceId);
            } else if (member.sourceId != null) {
                users.add(member.sourceId);
            }
        }
        intent.putExtra("contact", users.toArray(new String[users.size()]));
        intent.putExtra("dept", depts.toArray(new String[depts.size()]));
        // A groupType the caller has already put on the intent wins; mode is used only when none
        // is present.
        if (!intent.hasExtra("groupType")) {
            intent.putExtra("groupType", mode);
        }
        return intent;
    }
}
