/*
 * Opens a colleague's detail screen and checks that the company pager has one card per company,
 * each with its own work number and one row per department position.
 */
package com.dorlaria.contact;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.app.BaseApp;
import com.dorlaria.sie.activity.GDUserDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A colleague's detail shows one card page per company with the positions held there. */
public class EmployeeCompanyTest extends ContactTestBase {

    @Test
    public void colleagueDetailShowsACardPerCompany() {
        signIn("zhangsan", "123456");
        Intent intent = new Intent(BaseApp.getInstance().getApplicationInstance(), GDUserDetailActivity.class).putExtra("targetUserId", 2L);
        GDUserDetailActivity detail = Robolectric.buildActivity(GDUserDetailActivity.class, intent).setup().get();
        ViewPager pages = (ViewPager) detail.findViewById(R.id.vp_company);
        // Waits until the adapter is set and has both pages before the layout creates the page
        // views.
        waitUntil(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 2);
        layout(detail);
        View group = pages.getChildAt(0);
        View tech = pages.getChildAt(1);
        // The test does not fix the page order. If page 0 does not show the first company's work
        // number, the two pages are swapped before checking.
        if (!"E1002".equals(((TextView) group.findViewById(R.id.tv_work_num)).getText().toString())) {
            group = pages.getChildAt(1);
            tech = pages.getChildAt(0);
        }
        assertEquals("E1002", ((TextView) group.findViewById(R.id.tv_work_num)).getText().toString());
        assertEquals("K2002", ((TextView) tech.findViewById(R.id.tv_work_num)).getText().toString());
        LinearLayout rows = (LinearLayout) group.findViewById(R.id.ll_departments);
        assertEquals(2, rows.getChildCount());
        assertEquals("信息技术部", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_pos_name)).getText().toString());
        assertEquals("项目经理", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_dep_name)).getText().toString());
        // A position with no number shows the app's placeholder string rather than an empty field.
        assertEquals(detail.getString(R.string.gd_detail_no), ((TextView) rows.getChildAt(1).findViewById(R.id.tv_pos_num)).getText().toString());
    }
}
