/*
 * Contact list screen. A header row of shortcuts (search, new friends, group chat, organization,
 * public accounts, local group) sits above a letter-indexed ListView. initUI builds the list and
 * the side bar from fields inherited from ContactFragment, then starts the first load at once.
 * onClick sends every header tap and avatar tap to its target: an activity, toOrg(), or a popup
 * menu.
 */
package com.dorlaria.sie.fragment;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.chinasie.vchatplus.project012.R;
import com.dorlaria.appshop.ServiceNoListActivity;
import com.dorlaria.contact.activity.LocalGroupActivity;
import com.dorlaria.contact.activity.NewFriendActivity;
import com.dorlaria.contact.activity.SearchFriendActivity;
import com.dorlaria.contact.adapter.ContactAdapter;
import com.dorlaria.contact.beans.SortModel;
import com.dorlaria.contact.fragment.BaseMainFragment;
import com.dorlaria.contact.fragment.ContactFragment;
import com.dorlaria.contact.utils.CharacterParser;
import com.dorlaria.contact.utils.CommUtil;
import com.dorlaria.contact.utils.PinyinComparator;
import com.dorlaria.contact.widget.PathMenuWindow;
import com.dorlaria.contact.widget.SideBar;
import com.dorlaria.contact.widget.SwpipeListViewOnScrollListener;
import com.dorlaria.email.view.ui.MailChoiceActivity;
import com.dorlaria.sie.activity.GDContactGroupChatActivity;
import com.dorlaria.utils.LogUtils;
import com.dorlaria.utils.SharedPreferencesUtils;

public class GDContactFragment extends ContactFragment {

    /**
     * Returns a new, argument-less instance on every call.
     */
    public static BaseMainFragment getInstance() {
        return new GDContactFragment();
    }

    @Override
    protected void initUI(View view) {
        // Inflated without a parent and added as the list header, so every contact sits one
        // position below its adapter index.
        final View topview = LayoutInflater.from(getActivity()).inflate(R.layout.gd_contact_topview, null);
        topview.findViewById(R.id.rl_search).setOnClickListener(this);
        topview.findViewById(R.id.rl_contact_new_friend).setOnClickListener(this);
        topview.findViewById(R.id.rl_contact_group_chat).setOnClickListener(this);
        topview.findViewById(R.id.rl_contact_org).setOnClickListener(this);
        topview.findViewById(R.id.rl_contact_public_account).setOnClickListener(this);
        topview.findViewById(R.id.rl_contact_local_group).setOnClickListener(this);
        contactSwipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh_contact);
        contactSwipeRefresh.setColorSchemeResources(R.color.swipe_color_1, R.color.swipe_color_2, R.color.swipe_color_3, R.color.swipe_color_4);
        //详见实现类
        contactSwipeRefresh.setOnRefreshListener(refreshListener);
        contactList = (ListView) view.findViewById(R.id.list_contact);
        contactList.addHeaderView(topview);
        //过滤滑动时，不执行下拉逻辑
        contactList.setOnScrollListener(new SwpipeListViewOnScrollListener(contactSwipeRefresh));
        // The adapter wraps the inherited data list, so refreshes that fill data show up through
        // this adapter.
        contactAdapter = new ContactAdapter(getActivity(), data);
        contactAdapter.setOnClickListener(this);
        contactList.setAdapter(contactAdapter);
        contactList.setOnItemClickListener(this);
        contactLetter = (TextView) view.findViewById(R.id.tv_contact_letter);
        contactSideBar = (SideBar) view.findViewById(R.id.sidrbar_contact);
        contactSideBar.setTextView(contactLetter);
        //防止滑动一半后出现滑动冲突
        contactSideBar.setmSwipeRefreshLayout(contactSwipeRefresh);
        contactSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s, int position) {
                //该字母首次出现的位置
                if (s.equals("↑")) {
                    contactList.setSelection(0);
                } else {
                    // getPositionForSection gives an adapter index, and the +1 skips the header.
                    // If no contact starts with the letter it returns -1 and the list does not
                    // move.
                    int ps = contactAdapter.getPositionForSection(s.charAt(0));
                    if (ps != -1) {
                        contactList.setSelection(ps + 1);
                    }
                }
            }
        });
        characterParser = new CharacterParser();
        pinyinComparator = new PinyinComparator();
        // Starts the first load directly instead of waiting for a pull gesture.
        refreshListener.onRefresh();
        // 设置红点显示状态
        showNewFriendRemind(CommUtil.getNewFriendState());

        // Hides the search bar in the header; the rl_search row above it stays clickable.
        gdCheckGroupView(topview);

        //判断系统设置是否开启了组织入口
        String orgQuery = SharedPreferencesUtils.getString("orgQuery", null);
        // Only the value "0" (any case) hides the organization entry; a missing preference (null)
        // keeps it.
        if ("0".equalsIgnoreCase(orgQuery)) {
            topview.findViewById(R.id.rl_contact_org).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_contact_item_head) {//聊天、电话
            // A tap on an avatar reads its SortModel from the view's tag; without a tag nothing
            // happens.
            final SortModel sortModel = (SortModel) v.getTag();
            if (sortModel != null) {
                LogUtils.e("ContactFragment", "--onClick imgHead--getId:" + sortModel.getId() + "--getName:" + sortModel.getName());
                // Converts 35 dp to pixels with rounding; at density 3.0 that is 35*3+0.5 = 105.5,
                // cast to 105.
                wnd = new PathMenuWindow(getActivity(), (int) (35 * getResources().getDisplayMetrics().density + 0.5f),
                        null, res, new PathMenuWindow.OnMenuItemEvent() {
                    @Override
                    public void afterMenuItemClick(int index) {
                        if (wnd != null) {
                            // The popup closes before the chosen item is handled.
                            wnd.dismiss();
                        }
                        initMenuItemClick(index, sortModel);
                    }
                }, view);
                wnd.attachTo(v);
            }
        } else if (v.getId() == R.id.rl_contact_new_friend) {//新的朋友
            Intent it = new Intent(getActivity(), NewFriendActivity.class);
            startActivity(it);
        } else if (v.getId() == R.id.rl_contact_group_chat) {//群聊
            Intent it = new Intent(getActivity(), GDContactGroupChatActivity.class);
            startActivity(it);
        } else if (v.getId() == R.id.rl_contact_org) {//组织架构
            toOrg();
        } else if (v.getId() == R.id.rl_contact_public_account) {//公共号
            Intent it = new Intent(getActivity(), ServiceNoListActivity.class);
            startActivity(it);
        } else if (v.getId() == R.id.rl_contact_local_group) {// 同城常驻
            Intent it = new Intent(getActivity(), LocalGroupActivity.class);
            startActivity(it);
        } else if (v.getId() == R.id.rl_search) {// 搜索
            Intent it = new Intent(getActivity(), SearchFriendActivity.class);
            startActivity(it);
        }
    }

    /**
     * 隐藏搜索栏
     */
    @Override
    protected void gdCheckGroupView(View view) {

        view.findViewById(R.id.realayout_search).setVisibility(View.GONE);

    }

    private void testIphoneEmail() {
        Intent intent = new Intent();
        intent.setAction(MailChoiceActivity.MAIL_CHOICE_ACTION);
        startActivity(intent);
    }

}
