/*
 * Hosts one or more selection tabs, each a TagAbstractFragment created by class name. What the
 * tabs tick is collected into two insertion-ordered maps: childMap for people and parentMap for
 * departments. Fragments call the public add/remove methods, which update the maps, the bottom
 * list and the confirm count, and can ask the visible tab to redraw its ticks. Pre-selected ids
 * from the "contact", "emp" and "dept" extras are only exposed for fragments to query; they are
 * never put into the maps. Confirm converts every map value to a SelectedModel and returns the
 * list.
 */
package com.dorlaria.contact.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.BaseApp;
import com.dorlaria.beans.gen.MpContactsV;
import com.dorlaria.beans.gen.MpDepartments;
import com.dorlaria.beans.gen.MpEmployeeUserV;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.contact.beans.SelectedModel;
import com.dorlaria.contact.fragment.TagAbstractFragment;
import com.dorlaria.contact.utils.Constant;
import com.dorlaria.plugin.beans.gen.ContactsExchangeModel;
import com.dorlaria.request.RequestErrorEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 选人：各页签（fragmentFullName）中勾选人员/部门，底部显示已选，确定后返回 List&lt;SelectedModel&gt;（"contact"）
 */
public class SelectContactActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the "selectParent" extra, false by default, and exposed to the fragments through
     * isSelectParent.
     */
    protected boolean selectParent;
    /**
     * Copied back into the result only when it is non-empty.
     */
    protected String groupType;
    /**
     * Falls back to the logged-in user's orgId, or 0 with no user. It is given to every tab as the
     * "orgId" argument and always returned in the result.
     */
    public long orgId;
    /** 外部传入的已选人员 id（如已在群中的成员） */
    protected String[] contact;
    /**
     * Kept as strings and compared as text in parentHasExistFromOutsideParams.
     */
    protected String[] dept;
    /**
     * Parsed from the "contact" extra. childHasExistFromOutsideParams checks this list together
     * with selectedEmp.
     */
    public List<Long> selectedContact = new ArrayList<Long>();
    public List<Long> selectedEmp = new ArrayList<Long>();
    /**
     * A LinkedHashMap, so confirm returns people in the order they were ticked. Keys are the ids
     * the callers pass, so the same id cannot be added twice.
     */
    private Map<Long, Object> childMap = new LinkedHashMap<Long, Object>();
    private Map<Long, Object> parentMap = new LinkedHashMap<Long, Object>();
    /**
     * Adds append to this list, but every removal rebuilds it as all children followed by all
     * parents, so its order can change after a removal.
     */
    protected List<Object> horizontalData = new ArrayList<Object>();
    protected SelectedAdapter horizontalAdapter = new SelectedAdapter();
    private List<TagAbstractFragment> fragments = new ArrayList<TagAbstractFragment>();
    /**
     * The visible tab; select-all, search and tick refreshes are all sent to it.
     */
    private TagAbstractFragment currentFragment;
    private TextView btnSure;
    private TextView tvSelectAll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_contact);
        // initIntent must run first, because initView hands orgId to each fragment it creates.
        initIntent();
        initView();
    }

    @Override
    protected void createCenterTitle() {
        createCenterTitle(getString(R.string.select_contact));
    }

    /** 添加群成员（244）的结果：成功时页面已关闭，失败时关掉遮罩并提示 */
    @Override
    protected void registerRequestHandler() {
        requestCompleteListener.put(244, "addMembersComplete");
        requestErrorListener.put(244, "addMembersFail");
    }

    /**
     * Any errCode other than "S" counts as failure and shows errMsg, or a fixed message when it is
     * absent; the mask is hidden either way.
     */
    public void addMembersComplete(HashMap<String, Object> result) {
        hideMask();
        if (!"S".equals(result.get("errCode"))) {
            Object errMsg = result.get("errMsg");
            toast(errMsg == null ? getString(R.string.add_group_member_fail) : errMsg.toString());
        }
    }

    public void addMembersFail(RequestErrorEvent event) {
        hideMask();
        // A NoConnectionError gets the no-network message; every other failure gets the generic
        // add-member message.
        toast(getString(event.exception instanceof NoConnectionError ? R.string.request_nonetwork : R.string.add_group_member_fail));
    }

    protected void initIntent() {
        Intent intent = getIntent();
        selectParent = intent.getBooleanExtra("selectParent", false);
        groupType = intent.getStringExtra("groupType");
        MpUsers user = BaseApp.getInstance().getCurrentUser();
        orgId = intent.getLongExtra("orgId", user == null ? 0 : user.orgId);
        contact = intent.getStringArrayExtra("contact");
        dept = intent.getStringArrayExtra("dept");
        // Each entry is parsed with Long.valueOf, so a non-numeric string throws
        // NumberFormatException here.
        toIds(contact, selectedContact);
        toIds(intent.getStringArrayExtra("emp"), selectedEmp);
    }

    private static void toIds(String[] ids, List<Long> out) {
        // A null array adds nothing; the null check is part of the loop condition.
        for (int i = 0; ids != null && i < ids.length; i++) {
            out.add(Long.valueOf(ids[i]));
        }
    }

    private void initView() {
        btnSure = (TextView) findViewById(R.id.btn_sure);
        btnSure.setOnClickListener(this);
        tvSelectAll = (TextView) findViewById(R.id.tv_select_all);
        tvSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // currentFragment is set at the end of initView, before the user can tap anything.
                currentFragment.onRightMenuClick();
            }
        });
        RecyclerView selected = (RecyclerView) findViewById(R.id.recycler_selected);
        selected.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        selected.setAdapter(horizontalAdapter);
        ((EditText) findViewById(R.id.et_select_search)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Only the IME search action triggers a search, with the trimmed text.
                    // Returning true consumes the action, while other actions fall through to the
                    // default handling.
                    currentFragment.search(v.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });

        // Titles and class names are matched by index; titles may be shorter than names or
        // missing.
        String[] titles = getIntent().getStringArrayExtra("pageTitle");
        String[] names = getIntent().getStringArrayExtra("fragmentFullName");
        // With no class names, a single contact tab is used and its title replaces any titles that
        // were passed.
        if (names == null || names.length == 0) {
            titles = new String[]{getString(R.string.contact)};
            names = new String[]{Constant.TAG_CONTACT_FRAGMENT_FULL_NAME};
        }
        LinearLayout tabs = (LinearLayout) findViewById(R.id.ll_select_tabs);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < names.length; i++) {
            Bundle args = new Bundle();
            args.putLong("orgId", orgId);
            // Each tab is created by class name with orgId in its arguments. A class that does not
            // extend TagAbstractFragment fails this cast.
            TagAbstractFragment fragment = (TagAbstractFragment) Fragment.instantiate(this, names[i], args);
            fragments.add(fragment);
            transaction.add(R.id.fl_select_content, fragment);
            // All tabs are added in one transaction, and only the first is left visible.
            if (i > 0) {
                transaction.hide(fragment);
            }
            // A final copy of the index is made so the click listener can capture it.
            final int index = i;
            TextView tab = (TextView) LayoutInflater.from(this).inflate(R.layout.item_select_tab, tabs, false);
            // A missing title gives the tab empty text.
            tab.setText(titles != null && i < titles.length ? titles[i] : "");
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFragment(index);
                }
            });
            tabs.addView(tab);
        }
        transaction.commit();
        // names always has at least one entry here because of the default set above.
        currentFragment = fragments.get(0);
        // isComplete is false, so only the count is set. It starts at 0 because pre-selected ids
        // are not put into horizontalData.
        showBottomAndRefreshUI(false);
    }

    private void showFragment(int index) {
        TagAbstractFragment target = fragments.get(index);
        // Tapping the already visible tab does nothing.
        if (target != currentFragment) {
            getSupportFragmentManager().beginTransaction().hide(currentFragment).show(target).commit();
            currentFragment = target;
            // Redraws the shown tab so its ticks include changes made while it was hidden.
            target.notifyRefreshUI();
        }
    }

    /**
     * 确定：返回已选人员与部门
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_sure) {
            List<SelectedModel> list = new ArrayList<SelectedModel>();
            // Children come first, then parents, each in tick order. For example, ticking
            // department D and then user U returns [U, D].
            List<Object> all = new ArrayList<Object>(childMap.values());
            all.addAll(parentMap.values());
            for (Object obj : all) {
                SelectedModel model = new SelectedModel();
                // Exchange contacts get type "USER" and an address, but no modelId.
                if (obj instanceof ContactsExchangeModel) {
                    ContactsExchangeModel exchangeModel = (ContactsExchangeModel) obj;
                    model.setContactId(exchangeModel.userId);
                    model.setType("USER");
                    model.setAddress(exchangeModel.address);
                    model.setAvatar(exchangeModel.avatar);
                } else if (obj instanceof MpContactsV) {
                    MpContactsV contact = (MpContactsV) obj;
                    model.setContactId(contact.contactSourceId);
                    model.setModelId(contact.contactId);
                    model.setType(contact.contactType);
                    model.setAvatar(contact.contactAvatar);
                } else if (obj instanceof MpEmployeeUserV) {
                    MpEmployeeUserV employee = (MpEmployeeUserV) obj;
                    model.setContactId(employee.userId);
                    model.setModelId(employee.employeeId);
                    model.setType("EMP");
                    model.setAvatar(employee.avatar);
                } else if (obj instanceof MpDepartments) {
                    model.setModelId(((MpDepartments) obj).deptId);
                    model.setType("DEPT");
                }
                model.setName(nameOf(obj));
                list.add(model);
            }
            Intent intent = new Intent();
            intent.putExtra("contact", (Serializable) list);
            if (!TextUtils.isEmpty(groupType)) {
                intent.putExtra("groupType", groupType);
            }
            // orgId is returned even when groupType is not.
            intent.putExtra("orgId", orgId);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * This is the live map, not a copy. Changes made through it skip the bottom list and count
     * updates.
     */
    public Map<Long, Object> getChildMap() {
        return childMap;
    }

    public Map<Long, Object> getParentMap() {
        return parentMap;
    }

    public boolean isSelectParent() {
        return selectParent;
    }

    public boolean childHasExistFromOutsideParams(long id) {
        // The id is checked against both pre-selected lists parsed from the "contact" and "emp"
        // extras.
        return selectedContact.contains(id) || selectedEmp.contains(id);
    }

    public boolean parentHasExistFromOutsideParams(long deptId) {
        for (int i = 0; dept != null && i < dept.length; i++) {
            // The comparison is on decimal text; deptId 12 matches "12" but not "012".
            if (String.valueOf(deptId).equals(dept[i])) {
                return true;
            }
        }
        return false;
    }

    public void addContactCheck(ContactsExchangeModel exchangeModel) {
        // Keyed by userId, with a tab refresh every time.
        addSelectChildItem(exchangeModel.userId, exchangeModel, true);
    }

    public void removeContactCheck(ContactsExchangeModel exchangeModel) {
    }

    public void addSelectChildItem(long id, Object obj, boolean isComplete) {
        // A duplicate id is ignored entirely, so there is no second row and no refresh. isComplete
        // decides whether the visible tab redraws.
        if (!childMap.containsKey(id)) {
            childMap.put(id, obj);
            horizontalListViewAddData(obj, isComplete);
        }
    }

    public void removeSelectChildItem(long id, boolean isComplete) {
        // Removing an id that is not present still rebuilds the list and updates the count.
        childMap.remove(id);
        refreshHorizontalData(isComplete);
    }

    public void addSelectParentItem(long id, Object obj) {
        // Departments are always added with isComplete true, so the tab always redraws.
        if (!parentMap.containsKey(id)) {
            parentMap.put(id, obj);
            horizontalListViewAddData(obj, true);
        }
    }

    public void removeSelectParentItem(long id) {
        parentMap.remove(id);
        refreshHorizontalData(true);
    }

    private void refreshHorizontalData(boolean isComplete) {
        horizontalData.clear();
        // The list is rebuilt as all children followed by all parents, which resets any
        // interleaving left by earlier adds.
        horizontalData.addAll(childMap.values());
        horizontalData.addAll(parentMap.values());
        horizontalAdapter.refreshData(horizontalData);
        showBottomAndRefreshUI(isComplete);
    }

    protected void horizontalListViewAddData(Object item, boolean isComplete) {
        // The item is appended, so the bottom list follows the order of additions until the next
        // removal.
        horizontalData.add(item);
        horizontalAdapter.refreshData(horizontalData);
        showBottomAndRefreshUI(isComplete);
    }

    /** 底部“确定(n)”，isComplete 时刷新当前页签的勾选状态 */
    protected void showBottomAndRefreshUI(boolean isComplete) {
        // The count covers people and departments together; for example, 2 people and 1 department
        // show 3.
        btnSure.setText(getString(R.string.select_contact_sure, horizontalData.size()));
        // The null check covers calls made before any tab has been created.
        if (isComplete && currentFragment != null) {
            currentFragment.notifyRefreshUI();
        }
    }

    public void showRightMenu(boolean show, boolean isSelectAll) {
        tvSelectAll.setVisibility(show ? View.VISIBLE : View.GONE);
        // When everything is already selected, the label offers to cancel select-all.
        tvSelectAll.setText(isSelectAll ? R.string.cancel_select_all : R.string.select_all);
    }

    private static String nameOf(Object obj) {
        if (obj instanceof ContactsExchangeModel) {
            return ((ContactsExchangeModel) obj).name;
        } else if (obj instanceof MpContactsV) {
            return ((MpContactsV) obj).contactName;
        } else if (obj instanceof MpEmployeeUserV) {
            return ((MpEmployeeUserV) obj).userName;
        }
        // Anything that is none of the three types above is cast to MpDepartments, so any other
        // type throws ClassCastException.
        return ((MpDepartments) obj).deptName;
    }

    /** 底部已选列表 */
    protected class SelectedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * The list stays empty until the first refreshData call.
         */
        private List<Object> list = new ArrayList<Object>();

        public void refreshData(List<Object> data) {
            // The adapter keeps the caller's list itself, which here is horizontalData, not a
            // copy.
            list = data;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // ViewHolder is abstract, hence the empty subclass. The layout root must be a
            // TextView, because onBindViewHolder casts itemView to one.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_selected_contact, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(nameOf(list.get(position)));
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }
}
