/*
 * Contact list page inside the contact selection screen that is used to add mail recipients and
 * copy-to members. It loads contacts in pages of 20 through request 881 on BaseApp, and the
 * results come back to querySuccess or queryFail by name. Refresh and search set clear and reset
 * begin to 0, so the result replaces data. Load more advances begin by 20 and appends. Selection
 * goes through the parent's child map, and toasts and masks are passed on to the host only when it
 * is a SelectContactActivity.
 */
package com.dorlaria.email.view.ui;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.dorlaria.R;
import com.dorlaria.app.BaseApp;
import com.dorlaria.beans.Page;
import com.dorlaria.contact.activity.SelectContactActivity;
import com.dorlaria.contact.fragment.TagAbstractFragment;
import com.dorlaria.contact.widget.RefreshLayout;
import com.dorlaria.plugin.beans.gen.ContactsExchangeModel;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.utils.NetworkUtils;

import java.util.HashMap;
import java.util.List;

/**
 * @description 邮件添加邮件接收人、抄送人的fragment
 */
public class EmailAddFragment extends TagAbstractFragment implements AdapterView.OnItemClickListener {
    /**
     * Paging window sent with every query: begin is the offset and length is the page size.
     */
    protected Page page = new Page();
    /**
     * Search text sent with every query. It starts empty and is replaced by search, so refresh and
     * load more keep the last search.
     */
    private String token = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent builds the view first, so initView runs against a view that is already
        // inflated.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        initView();
        return view;
    }

    private void initView() {
        initPageBegin();
        // Without a network connection, no spinner is shown and no request is sent.
        if (NetworkUtils.checkNetAndTip(getActivity(), "")) {
            // setRefreshing is posted to the layout's queue so it runs after layout, when the
            // spinner can actually show.
            scanTreeView.getRefreshLayout().post(new Runnable() {

                @Override
                public void run() {
                    scanTreeView.getRefreshLayout().setRefreshing(true);
                }
            });
            // The first load sends an empty token. clear is still false, which is harmless because
            // data starts empty.
            token = "";
            queryEmailContacts(token);
        }
    }

    protected void initPageBegin() {
        page.setBegin(0);
        // The page size of 20 must match the step used in loadListener and queryFail. Change all
        // three together.
        page.setLength(20);
        // Asks the backend not to compute a total count.
        page.setCount(false);
        scanTreeView.hidePanel();
        scanTreeView.setOnItemClickListener(this);
        scanTreeView.setOnRefreshListener(refreshListener);
        scanTreeView.setOnLoadListener(loadListener);
    }

    /**
     * True when the next result replaces data (refresh or search), false when it is appended (load
     * more).
     */
    private boolean clear;
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            clear = true;
            page.setBegin(0);
            queryEmailContacts(token);
        }
    };
    private RefreshLayout.OnLoadListener loadListener = new RefreshLayout.OnLoadListener() {
        @Override
        public void onLoad() {
            clear = false;
            int begin = page.getBegin();
            // Each load asks for the next page. For example, begin goes from 0 to 20 and then to
            // 40.
            page.setBegin(begin + 20);
            queryEmailContacts(token);
        }
    };

    private void queryEmailContacts(String token) {
        // The id 881 must match the one in registerRequestHandler. The varargs are key and value
        // pairs of the request.
        BaseApp.sendRequest(881, "page", page, "token", token);
    }

    @Override
    protected void cancleSelectAll() {
        // notifyRefreshUI runs once for every non-null item, not once after the loop.
        if (data != null && data.size() > 0) {
            for (Object em : data) {
                if (em != null) {
                    if (em instanceof ContactsExchangeModel) {
                        ContactsExchangeModel contacts = (ContactsExchangeModel) em;
                        // Only contacts already in the child map are removed.
                        if (getChildMap() != null && getChildMap().containsKey(contacts.userId)) {
                            removeSelectChildItem(contacts.userId, contacts, false);
                        }
                    }
                    notifyRefreshUI();
                }
            }
        }
    }

    @Override
    protected void selectAll() {
        if (data != null && data.size() > 0) {
            for (Object em : data) {
                if (em != null) {
                    if (em instanceof ContactsExchangeModel) {
                        ContactsExchangeModel contacts = (ContactsExchangeModel) em;
                        // A contact is added only when it is not selected anywhere yet, neither in
                        // the child map nor among the selected employees or contacts, which avoids
                        // duplicates.
                        if (getChildMap() != null && !getChildMap().containsKey(contacts.userId) && !childIdExist(contacts.userId, getSelectedEmp(), getSelectedContact(), getChildMap())) {
                            addSelectChildItem(contacts.userId, contacts, false);
                        }
                    }
                    notifyRefreshUI();
                }
            }
        }
    }

    @Override
    protected boolean isSelectAll() {
        // Empty data counts as not all selected. Otherwise the result is true only when every
        // contact is already selected; items that are not contacts are ignored.
        if (data != null && data.size() > 0) {
            for (Object em : data) {
                if (em instanceof ContactsExchangeModel) {
                    ContactsExchangeModel model = (ContactsExchangeModel) em;
                    if (getChildMap() != null && !getChildMap().containsKey(model.userId) && !childIdExist(model.userId, getSelectedEmp(), getSelectedContact(), getChildMap())) {
                        return false;
                    }
                }
            }
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected boolean needShowRightMenu() {
        // The menu is needed when at least one contact with a positive userId is not yet selected.
        // This check passes null instead of the child map, unlike isSelectAll.
        if (data != null && data.size() > 0) {
            for (Object em : data) {
                if (em instanceof ContactsExchangeModel) {
                    ContactsExchangeModel model = (ContactsExchangeModel) em;
                    if (model != null && model.userId > 0) {
                        if (!childIdExist(model.userId, getSelectedEmp(), getSelectedContact(), null)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    protected void onCheckBoxClick(CheckBox view) {
        Object obj = view.getTag();
        if (obj != null) {
            if (obj instanceof ContactsExchangeModel) {
                ContactsExchangeModel model = (ContactsExchangeModel) obj;
                // Checking adds the contact and re-evaluates select-all. Unchecking also drops the
                // id from the host's preselected ids, and select-all is then known to be false.
                if (view.isChecked()) {
                    addSelectChildItem(model.userId, model, true);
                    showRightMenu(true, isSelectAll());
                } else {
                    removeSelectChildItem(model.userId, model, true);
                    removeContactCheck(model);
                    showRightMenu(true, false);
                }
            }
        }
    }

    private void removeContactCheck(ContactsExchangeModel model) {
        // When the host is not a SelectContactActivity, this does nothing.
        if (getActivity() != null && getActivity() instanceof SelectContactActivity) {
            SelectContactActivity selectContactActivity = (SelectContactActivity) getActivity();
            selectContactActivity.removeContactCheck(model);
        }
    }

    private void addContactCheck(ContactsExchangeModel model) {
        if (getActivity() != null && getActivity() instanceof SelectContactActivity) {
            SelectContactActivity selectContactActivity = (SelectContactActivity) getActivity();
            selectContactActivity.addContactCheck(model);
        }
    }

    @Override
    public void search(String token) {
        // Search restarts at the first page and replaces the list. The token is kept for refresh
        // and load more.
        this.token = token;
        clear = true;
        page.setBegin(0);
        queryEmailContacts(token);
    }

    @Override
    protected void registerRequestHandler() {
        // Results are routed to the methods named here, so renaming querySuccess or queryFail
        // requires updating these strings.
        requestCompleteListener.put(
                881, "querySuccess");
        requestErrorListener.put(
                881, "queryFail");
    }

    public void querySuccess(HashMap<String, Object> params) {
        // Both spinners stop first, so they end on every result.
        hideMask();
        onRefreshOrLoadCompelte();
        // data is cleared before params is checked, so a refresh whose result has no list still
        // empties the view.
        if (clear) {
            data.clear();
        }
        if (params != null && params.containsKey("list")) {
            // The list is cast without a check and must hold ContactsExchangeModel items.
            List<ContactsExchangeModel> list = (List<ContactsExchangeModel>) params.get("list");
            // 成功
            if (list != null && list.size() > 0) {
                data.addAll(list);
                adapter.refreshData(data);
                showRightMenu(true, isSelectAll());
            } else {
                // An empty page still refreshes the adapter, so a cleared list shows as empty.
                adapter.refreshData(data);
            }
        }
    }

    public void queryFail(RequestErrorEvent event) {
        hideMask();
        onRefreshOrLoadCompelte();
        // Only a failed load more is rolled back. For example, a load that failed at begin 40
        // returns begin to 20, so the next onLoad asks for 40 again.
        if (!clear && page.getBegin() > 0) {
            // 加载更多失败, 退回上一页, 下次仍从这一页加载
            page.setBegin(page.getBegin() - 20);
        }
        // When the event has no message, the generic string resource is shown.
        if (event != null && !TextUtils.isEmpty(event.errMsg)) {
           toast(event.errMsg);
        } else {
            toast(getString(R.string.get_org_fail));
        }
    }

    @Override
    public List<Object> columnData() {
        // Column data comes from the parent's tabs field.
        return tabs;
    }

    protected void toast(String msg) {
        if (getActivity() != null && getActivity() instanceof SelectContactActivity) {
            SelectContactActivity selectContactActivity = (SelectContactActivity) getActivity();
            selectContactActivity.toast(msg);
        }
    }

    @Override
    public void showMask() {
        if (getActivity() != null && getActivity() instanceof SelectContactActivity) {
            SelectContactActivity selectContactActivity = (SelectContactActivity) getActivity();
            selectContactActivity.showMask();
        }
    }

    @Override
    public void hideMask() {
        if (getActivity() != null && getActivity() instanceof SelectContactActivity) {
            SelectContactActivity selectContactActivity = (SelectContactActivity) getActivity();
            selectContactActivity.hideMask();
        }
    }

    @Override
    public String getColumnName(int position) {
        // Every column has an empty name.
        return "";
    }

    /**
     * Column clicks, item clicks and the delete button have no effect on this page.
     */
    @Override
    public void onColumnClick(int position, Object data) {
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    }

    @Override
    public void deleteBtn() {
    }
}
