/*
 * Shows the user's mail in a paged, pull-to-refresh list with a search box and a bottom edit menu,
 * and hands most work to a MailListPersenter, which calls back through the IMailListView methods
 * here. Server replies reach the activity by request code through the handler names set in
 * registerRequestHandler, and most of those methods pass the reply map on to the presenter. One
 * Page object is shared with the presenter: initPageBegin replaces it for each fresh query, and
 * scrolling to the last row advances its begin by 20 to ask for the next page. Edit mode, switched
 * by editeEmail and cancerEditeEmail, changes what deleteEmail does and whether the adapter shows
 * row selectors.
 */
package com.dorlaria.email.view.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.BaseApp;
import com.dorlaria.beans.Page;
import com.dorlaria.email.adapter.MailListAdapter;
import com.dorlaria.email.bean.EmailExchangeModel;
import com.dorlaria.email.bean.EmailUnReadEvent;
import com.dorlaria.email.presenter.IMailListPersenter;
import com.dorlaria.email.presenter.impl.MailListPersenter;
import com.dorlaria.email.view.IMailListView;
import com.dorlaria.email.widget.EmailBtMenuView;
import com.dorlaria.email.widget.SwipeItemLayout1;
import com.dorlaria.meeting.view.RecyclerViewDivider;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.widget.ActionSheet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 邮件列表
 */
public class MailListActivity extends BaseActivity implements IMailListView, ActionSheet.ActionSheetListener, TextView.OnEditorActionListener {
    /**
     * Built from the running app's package name plus a fixed suffix, and read from BaseApp once,
     * when the class is first initialized.
     */
    public static String MAIL_ACTION = BaseApp.getInstance().getApplicationInstance().getPackageName() + ".action.rec.LIST";

    /**
     * Posts refreshRunnable after each refresh; onStop clears it to null, and doRefresh makes a
     * new one when it is missing.
     */
    protected Handler refreshHandler = null;
    /**
     * Delay in milliseconds, 5000 here, after which refreshRunnable stops the pull-to-refresh
     * spinner if it is still showing.
     */
    protected long autoRefreshFinish = 5000;

    private ImageView imgSearchClean;
    private View findView;
    private EditText searchEdite;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private MailListAdapter mailListAdapter;
    private ViewSwitcher switcher;
    private Animation slide_in_left;
    private Animation slide_out_right;
    /**
     * Set in initPersenter, which onCreate runs after initView, so the listeners that initView
     * installs only reach it once the user acts.
     */
    private IMailListPersenter mailListPersenter = null;
    /**
     * Paging state shared with the presenter: initPageBegin replaces it for each new query, and
     * the scroll listener advances it in place.
     */
    protected Page page = null;
    private EmailBtMenuView emailBtMenuView;
    protected TextView emailTitleNoReadTv;
    /**
     * Set when a further page is requested and cleared by doRefresh; only isUpPlush() reads it,
     * and whether a result replaces the list is the presenter's load-more flag.
     */
    private boolean isUpPlush = false;
    /**
     * True when at least one row in the adapter's list is checked, as last worked out by
     * setSighReadTv; signAllEditeEmail passes it to the presenter.
     */
    private boolean isChecked = false;
    /**
     * Edit-mode flag, set by editeEmail, cleared by cancerEditeEmail and read by deleteEmail.
     */
    boolean isEdite = false;

    /**
     * Order matters here: initView creates the first Page and an empty adapter before
     * initPersenter hands that Page to getAllEmail. The titled createCenterTitle call adds the
     * unread badge to the toolbar, and loadMore runs last to install the scroll listener that
     * requests further pages.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.email_list_layout_activity);
        createCenterTitle();
        initView();
        initPersenter();
        createCenterTitle(getString(R.string.email_s_b_txt));
        loadMore();
    }

    /**
     * Besides setting the base title, inflates the unread-count view and adds it to the toolbar's
     * center container. The null check stops a second call from adding a second badge.
     */
    @Override
    protected  void createCenterTitle(CharSequence title){
        super.createCenterTitle(title);
        if (emailTitleNoReadTv == null){
            emailTitleNoReadTv = (TextView) View.inflate(this, R.layout.email_activity_center_title, null);
            LinearLayout grp = (LinearLayout) findViewById(R.id.toolbae_center_container);
            grp.addView(emailTitleNoReadTv);
        }

    }

    /**
     * Attaches this activity as the view before the first request, so the reply to getAllEmail can
     * come back through the view callbacks; the request uses the Page made in initView.
     */
    private void initPersenter() {
        mailListPersenter = new MailListPersenter();
        mailListPersenter.attachView(this, this);
        mailListPersenter.getAllEmail(page);
    }

    /**
     * Swaps in a new Page, which drops any begin offset that scrolling added; setCount(false) is
     * the only field set here.
     */
    @Override
    public void initPageBegin() {
        page = new Page();
        page.setCount(false);
    }

    /**
     * initPageBegin runs first so that page exists before anything uses it. This activity is both
     * the click listener for the clear icon and the editor-action listener for the search box,
     * handled in onClick and onEditorAction.
     */
    private void initView() {
        initPageBegin();
        findView = findViewById(R.id.email_search_title);
        searchEdite = (EditText) findViewById(R.id.search_edit_content);
        imgSearchClean = (ImageView) findViewById(R.id.img_search_clean);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        switcher = (ViewSwitcher) findViewById(R.id.switcher);
        emailBtMenuView = (EmailBtMenuView) findViewById(R.id.email_bottom_menu_view);
        emailBtMenuView.setMailListView(this);
        imgSearchClean.setOnClickListener(this);
        initRecyclerView();
        addEditeTextStates();//edittext 状态改变
        searchEdite.setOnEditorActionListener(this);
        emailBtMenuView.setEmailTvVisible(false);
    }

    /**
     * Starts the list with an empty adapter so that adapter calls have a target before the first
     * reply arrives; refreshData then only hooks up pull-to-refresh.
     */
    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.addOnItemTouchListener(new SwipeItemLayout1.OnSwipeItemTouchListener(mRecyclerView));
        mRecyclerView.addItemDecoration(new RecyclerViewDivider(this, LinearLayoutManager.VERTICAL));
        setAdminAnimation();
        List<EmailExchangeModel> list = new ArrayList<>();
        setAdapter(list);
        refreshData();
    }

    /**
     * 设置切换的动画，可使用默认的也可使用自定义的
     */
    private void setAdminAnimation() {
        slide_in_left = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
        slide_out_right = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
        switcher.setInAnimation(slide_in_left);
        switcher.setOutAnimation(slide_out_right);
        // Child 0 is shown at start; other code reaches the switcher through getSwitcher.
        switcher.setDisplayedChild(0);

    }

    @Override
    public ViewSwitcher getSwitcher() {
        return switcher;
    }

    /**
     * 添加搜索的监听事件
     */
    private void addEditeTextStates() {
        // 输入框非空与空白时icon的设置
        searchEdite.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // The clear icon is shown while the box holds text and hidden when it is empty, for
            // example after onClick sets the text to an empty string.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    if (s.length() > 0) {
                        imgSearchClean.setVisibility(View.VISIBLE);
                    }
                } else {
                    imgSearchClean.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Maps each request code to the name of the public method below that handles its reply. Every
     * failure code, including the bind request 861, goes to queryEmailFail.
     */
    @Override
    protected void registerRequestHandler() {
        requestCompleteListener.put(921, "queryEmailSuccess");//获取邮件列表
        requestErrorListener.put(921, "queryEmailFail");
        requestCompleteListener.put(861, "bindEmailSuccess");//绑定邮件
        requestErrorListener.put(861, "queryEmailFail");
        requestCompleteListener.put(944, "deleteEmailSuccess");//删除邮件
        requestErrorListener.put(944, "queryEmailFail");
        requestCompleteListener.put(961, "queryUnReadEmailCountSuccess");//获取未读邮件总数
        requestErrorListener.put(961, "queryEmailFail");
        requestCompleteListener.put(945, "markAsReadEmailSuccess");//标记已读
        requestErrorListener.put(945, "queryEmailFail");

    }

    @Override
    public void markAsReadEmailSuccess(HashMap<String, Object> originalMap){
        hideMask();
        // A null or empty reply only hides the mask. Otherwise edit mode is left and the unread
        // count is fetched again, because marking mail read changes it.
        if (originalMap != null && originalMap.size() > 0) {
            String errMsg = (String) originalMap.get("errMsg");
            cancerEditeEmail();
            mailListPersenter.getUnReadEmailCount();
        }
    }

    @Override
    public void queryUnReadEmailCountSuccess(HashMap<String, Object> originalMap) {
        mailListPersenter.queryUnReadEmailCountSuccess(originalMap);
    }

    /**
     * The list rows are not reloaded here; only the unread count is asked for again, because the
     * deleted mail may have been unread.
     */
    @Override
    public void deleteEmailSuccess(HashMap<String, Object> originalMap) {
        toast(getString(R.string.email_delete_item_data_success_txt));
        mailListPersenter.getUnReadEmailCount();

    }

    /**
     * The presenter handles the reply first. The footer is then set to NO_LOAD_MORE, so the
     * loading state set by the scroll listener ends whether this reply was a first page or a
     * further one.
     */
    @Override
    public void queryEmailSuccess(HashMap<String, Object> originalMap) {
        mailListPersenter.queryEmailSuccess(originalMap);
        // 加载完成
        mailListAdapter.changeMoreStatus(MailListAdapter.NO_LOAD_MORE);

    }

    @Override
    public void queryEmailFail(RequestErrorEvent errorEvent) {
        mailListPersenter.queryEmailFail(errorEvent);
    }

    @Override
    public void bindEmailSuccess(HashMap<String, Object> originalMap) {
        mailListPersenter.bindEmailSuccess(originalMap, page);
    }

    @Override
    public void bindEmailFail(RequestErrorEvent errorEvent) {
        mailListPersenter.bindEmailFail(errorEvent);
    }

    @Override
    public String getSearchText() {
        return searchEdite.getText().toString();
    }

    /**
     * Builds a new adapter over the given list instead of updating the old one, so the rows the
     * old adapter held are dropped from view.
     */
    @Override
    public void setAdapter(List list) {
        mailListAdapter = null;
        mailListAdapter = new MailListAdapter(this, list, this);
        mRecyclerView.setAdapter(mailListAdapter);
    }

    /**
     * The presenter's load-more flag picks the path: true calls notifyMoreChangedList and false
     * calls notifyChangedList. onClick, onEditorAction and doRefresh all set that flag to false.
     */
    @Override
    public void notifyAdapter(List list) {
        if (mailListPersenter.getLoadMore()) {
            mailListAdapter.notifyMoreChangedList(list);
        } else {
            mailListAdapter.notifyChangedList(list);
        }

    }

    @Override
    public void showToast(String s) {
        toast(s);
    }

    @Override
    public void showProgress(String title, String msg) {
        showMask(title, msg);
    }

    @Override
    public void hideProgress() {
        hideMask();
    }

    @Override
    public void writeEmail() {
        mailListPersenter.writeEmail();
    }

    /**
     * Turns on edit mode in the menu and in the adapter's selectors. The flag also makes
     * deleteEmail delete through the presenter instead of leaving the screen.
     */
    @Override
    public void editeEmail() {
        isEdite = true;
        emailBtMenuView.setStartEmailListEdite();
        if (mailListAdapter != null)
            mailListAdapter.setListEditeSelector(true);

    }

    /**
     * The row position travels as the sheet's tag in string form, and the button the user picks
     * reaches the presenter through onOtherButtonClick.
     */
    @Override
    public void moreDealEmail(int position) {
        ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setOtherButtonTitles(
                        getString(R.string.email_repay_txt),
                        getString(R.string.email_repay_all_txt),
                        getString(R.string.email_repay_to_other_txt),
                        getString(R.string.cancle))
                .setCancelableOnTouchOutside(true)
                .setListener(this).setTag(position + "").show(false);
    }

    /**
     * Outside edit mode this deletes nothing: it opens the screen for
     * IphoneMaiListActivity.ACTION_IPHONE_LIST by implicit intent and finishes this one. In edit
     * mode it passes the adapter's own list, not the list argument, to the presenter.
     */
    @Override
    public void deleteEmail(List<EmailExchangeModel> list, int position) {
        if (!isEdite) {
            Intent intent = new Intent();
            intent.setAction(IphoneMaiListActivity.ACTION_IPHONE_LIST);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            startActivity(intent);
            finish();
        } else {
            if (mailListAdapter != null)
                mailListPersenter.deleteEmail(mailListAdapter.getMpMailList(), position);

        }

    }

    @Override
    public void deleteOneItemEmail(EmailExchangeModel model, int position) {
        mailListPersenter.deleteOneItemEmail(model, position);
    }

    /**
     * Also the handler for delete events from onEventMainThread, where index is the event's
     * position in the adapter's list.
     */
    @Override
    public void deleteItemAndNotify(int index) {
        if (mailListAdapter != null)
            mailListAdapter.removeItem(index);

    }

    @Override
    public void signItemUnReadNotify(int index, boolean isAlreadyRead) {
        if (mailListAdapter != null)
            mailListAdapter.signItemUnReadNotify(index, isAlreadyRead);
    }

    @Override
    public void signAllItemIsReadNotify() {
        if (mailListAdapter != null) {
            mailListAdapter.signAllItemIsReadNotify();
        }
    }

    @Override
    public void signAllItemIsNotCheckedNotify() {
        if (mailListAdapter != null) {
            mailListAdapter.signAllItemIsNotCheckedNotify();
        }
    }

    /**
     * Sends the whole current list as a Serializable, so the cast throws unless the adapter's list
     * type is Serializable. Request code 1002 ties the result back to onActivityResult.
     */
    @Override
    public void toEmailDetail(EmailExchangeModel model, int position) {
        Intent intent = new Intent(this, MailDetailActivity.class);
        intent.putExtra("uniqueId", model.id);
        intent.putExtra("position", position);
        intent.putExtra("isIphone", false);
        Bundle bundle = new Bundle();
        bundle.putSerializable("list", (Serializable) mailListAdapter.getMpMailList());
        intent.putExtras(bundle);
        startActivityForResult(intent, 1002);

    }

    @Override
    public void signStarEmail(int position) {
        showToast("标星星");
        mailListPersenter.signStarEmail(position);
    }

    /**
     * Reverses editeEmail. markAsReadEmailSuccess also calls it, so marking mail read leaves edit
     * mode.
     */
    @Override
    public void cancerEditeEmail() {
        isEdite = false;
        emailBtMenuView.setCancerEmailListEdite();
        if (mailListAdapter != null)
            mailListAdapter.setListEditeSelector(false);

    }

    @Override
    public void setEmailNoReadNum(String noReadNum) {
        // A null or empty count hides the title badge. Any other value shows the badge with the
        // text as given.
        if (TextUtils.isEmpty(noReadNum)) {
            emailTitleNoReadTv.setVisibility(View.GONE);
        } else {
            if(emailTitleNoReadTv != null) {
                emailTitleNoReadTv.setText(noReadNum);
                emailTitleNoReadTv.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        mailListPersenter.onOtherButtonClick(actionSheet, index);

    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
    }

    /**
     * Uses isChecked as setSighReadTv last set it and does not scan the rows again, so the
     * presenter gets the current state only if setSighReadTv ran after the latest check change.
     */
    @Override
    public void signAllEditeEmail(View view) {
        mailListPersenter.signAllEditeEmail(isChecked);

    }

    /**
     * Loads nothing itself; it installs the scroll listener that does the paging.
     */
    @Override
    public void loadMore() {
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            // Updated on every scroll by onScrolled and read when scrolling stops.
            int lastVisibleItem;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (mailListAdapter != null) {
                    // Paging starts only when scrolling stops with the last adapter item visible;
                    // for example, with 21 items, lastVisibleItem 20 plus 1 equals getItemCount().
                    if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                            lastVisibleItem + 1 == mailListAdapter.getItemCount()) {
                        // When the presenter's total is no larger than the rows held, for example
                        // a total of 40 with 40 rows, a toast is shown and no request is sent.
                        if (mailListPersenter.getTotal() <= mailListAdapter.getMpMailList().size()) {
                            toast("暂无更多数据");
                            return;
                        } else {
                            isUpPlush = true;
                            // Pages are taken 20 at a time, so a begin of 0 becomes 20 and then
                            // 40. The shared page moves before the presenter uses it.
                            int begin = page.getBegin();
                            page.setBegin(begin + 20);
                            // 正在加载更多
                            mailListAdapter.changeMoreStatus(MailListAdapter.LOADING_MORE);
                            mailListPersenter.loadMore(page, getSearchText());
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }
        });
    }

    /**
     * Only connects pull-to-refresh to doRefresh and creates the Handler; no data is fetched here.
     */
    @Override
    public void refreshData() {
        if (mSwipeRefreshLayout != null)
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    doRefresh();
                }
            });

        refreshHandler = new Handler();
    }

    @Override
    public void refreshSetData(List list) {
    }

    /**
     * Removes any pending spinner stop, drops the Handler and hides a spinner that is still
     * showing. doRefresh builds a new Handler if a refresh comes after this.
     */
    @Override
    public void onStop() {
        super.onStop();
        if(refreshHandler != null){
            refreshHandler.removeCallbacks(refreshRunnable);
            refreshHandler = null;
        }

        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Clearing the search runs a fresh first-page query with a new Page, and setLoadMore(false)
     * sends the result through notifyChangedList.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_search_clean:
                searchEdite.setText("");
                initPageBegin();
                mailListPersenter.setLoadMore(false);
                mailListPersenter.getAllEmail(page);
                break;
        }

    }

    /**
     * Each editor action resets paging to a new Page before the presenter decides what the action
     * does. The return value tells the framework whether the action was consumed.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        initPageBegin();
        mailListPersenter.setLoadMore(false);
        return mailListPersenter.onEditorAction(v, actionId, event, page);
    }

    @Override
    public void onEventMainThread(Object object) {
        super.onEventMainThread(object);
        if (object != null && object instanceof EmailUnReadEvent) {
            EmailUnReadEvent event = (EmailUnReadEvent) object;
            // An event either removes its row or, when it is no delete, changes its read state.
            // isUnRead true marks the row unread, and false marks it read.
            if(event.isDelete){
                deleteItemAndNotify(event.position);
            }else if (event.isUnRead){
                signItemUnReadNotify(event.position,false);
            }else if (!event.isUnRead){
                signItemUnReadNotify(event.position,true);
            }
        }

    }

    /**
     * Asks for the unread count every time the screen returns to the front, for example after
     * MailDetailActivity closes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(mailListPersenter != null)
            mailListPersenter.getUnReadEmailCount();
    }

    /**
     * Scans the adapter's list and stops at the first checked row. If any row is checked, the menu
     * shows the email_sigh_isread_txt label, otherwise email_all_sigh_txt, and isChecked keeps the
     * result for signAllEditeEmail.
     */
    @Override
    public void setSighReadTv() {
        if (mailListAdapter != null) {
            List<EmailExchangeModel> list = mailListAdapter.getMpMailList();
            isChecked = false;
            for (int i = 0; i < list.size(); i++) {
                EmailExchangeModel model = list.get(i);
                if (model.isChecked) {
                    isChecked = true;
                    break;
                }

            }

            if (isChecked)
                emailBtMenuView.setSighReadTv(getString(R.string.email_sigh_isread_txt));
            else
                emailBtMenuView.setSighReadTv(getString(R.string.email_all_sigh_txt));
        }
    }

    /**
     * Returns null when there is no adapter, otherwise the adapter's own list.
     */
    @Override
    public List<EmailExchangeModel> getMpMailList() {
        return mailListAdapter != null ? mailListAdapter.getMpMailList() : null;
    }

    @Override
    public boolean isUpPlush() {
        return isUpPlush;
    }

    @Override
    public void changeEmail() {
    }


    /**
     * Only a RESULT_OK reply to the 1002 detail request with isSuccess true reloads the list. A
     * missing intent or a missing flag counts as no change.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1002 && resultCode == RESULT_OK) {
            if(data==null)
                return;
            boolean isSuccess = data.getBooleanExtra("isSuccess", false);
            if (isSuccess) {
                doRefresh();
            }
        }

    }

    /**
     * Runs autoRefreshFinish ms after doRefresh and stops the spinner if it is still showing. It
     * is a field so that onStop can remove this same instance.
     */
    protected Runnable refreshRunnable = new Runnable() {

        @Override
        public void run() {
            if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
            }

        }
    };

    /**
     * Both pull-to-refresh and a successful detail result end up here. The presenter's refreshData
     * runs first. Paging is then reset: isUpPlush is cleared, the footer is set to NO_LOAD_MORE, a
     * new Page is made and the first page is requested. setLoadMore(false) comes after
     * getAllEmail, so notifyAdapter takes the notifyChangedList path only when the reply arrives
     * after this method returns.
     */
    private void doRefresh() {
        mailListPersenter.refreshData();
        if (refreshHandler == null) {
            refreshHandler = new Handler();
        }
        isUpPlush = false;
        // 加载完成
        mailListAdapter.changeMoreStatus(MailListAdapter.NO_LOAD_MORE);
        initPageBegin();
        mailListPersenter.getAllEmail(page);
        mailListPersenter.setLoadMore(false);
        refreshHandler.postDelayed(refreshRunnable, autoRefreshFinish);

    }
}
