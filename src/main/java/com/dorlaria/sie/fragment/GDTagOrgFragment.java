/*
 * Organization tab that takes orgId from its arguments. On the user's org list it keeps only
 * entries of type ORG, selects the org automatically when exactly one remains, and then builds the
 * tabs and asks for the department and member tree.
 */
package com.dorlaria.sie.fragment;

import android.os.Bundle;

import com.chinasie.vchatplus.project012.R;
import com.dorlaria.beans.gen.MpOrgs;
import com.dorlaria.contact.fragment.TagOrgFragment;

import java.util.HashMap;
import java.util.List;

public class GDTagOrgFragment extends TagOrgFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // If there are no arguments or no "orgId" key, the inherited orgId keeps its current
            // value.
            orgId = args.getLong("orgId", orgId);
        }
    }

    /**
     * @Description 获取用户的租户列表完成，初始化tab并查询租户的部门与成员树
     */
    @Override
    public void queryUserOrgsSuccess(HashMap<String, Object> results) {
        hideMask();
        onRefreshOrLoadCompelte();
        // data is cleared even when results is null, so a failed or empty reply clears the list.
        data.clear();
        if (results != null) {
            if (results.containsKey("orgs")) {
                orgs.clear();
                List<MpOrgs> resultOrgs = (List<MpOrgs>) results.get("orgs");
                if(resultOrgs!=null&&resultOrgs.size()>0) {
                    for(MpOrgs mpOrgs : resultOrgs){
                        // The type check ignores case, so "org" also counts.
                        if("ORG".equalsIgnoreCase(mpOrgs.orgType)) {
                            orgs.add(mpOrgs);
                        }
                    }
                }
                if (orgs != null && orgs.size() > 0) {
                    // With two or more orgs, org is left as it was; only a single org is chosen
                    // automatically.
                    if (orgs.size() == 1) {
                        org = orgs.get(0);//只有一个。
                    }
                } else {
                    toast(getString(R.string.get_org_no_data));
                }
                // Runs whenever the reply has an "orgs" key, including after the no-data toast.
                initTabAndQueryDeptAndEmployeeTree();
            }
        }
    }

}
