/*
 * Shows a searchable, filterable mail list in a RecyclerView, with a presenter doing the fetching
 * and calling back into this activity through the view interface. onCreate builds the views,
 * creates the presenter and starts the first search, then installs the adapter, pull-to-refresh
 * and scroll-to-end paging. The adapter's list is the shared state: paging offsets, deletes and
 * the detail screen all read it. Search, the clear button, the filter result and refresh each
 * reset the presenter's paging state before calling searchEmails, while end-of-list scrolling
 * turns on load-more with an offset equal to the current list size.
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
import android.view.Menu;
import android.view.MenuItem;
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
import com.dorlaria.email.adapter.MailListAdapter;
import com.dorlaria.email.bean.EmailExchangeModel;
import com.dorlaria.email.bean.EmailUnReadEvent;
import com.dorlaria.email.presenter.IphoneMailSendPersenter;
import com.dorlaria.email.presenter.impl.PhoneMailSendPersenter;
import com.dorlaria.email.view.IPhoneSendView;
import com.dorlaria.email.widget.EmailBtMenuView;
import com.dorlaria.email.widget.IphoneEmailStateView;
import com.dorlaria.email.widget.SwipeItemLayout1;
import com.dorlaria.meeting.view.RecyclerViewDivider;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.utils.SharedPreferencesUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 邮件列表
 */

public class IphoneMaiListActivity extends BaseActivity implements IphoneEmailStateView.IphoneEmailInterface, IPhoneSendView, TextView.OnEditorActionListener {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private ViewSwitcher switcher;
    private MailListAdapter mailListAdapter;
    private Animation slide_in_left, slide_out_right;
    private EditText searchEdite;
    private TextView delete_tv;
    private ImageView imgSearchClean;
    private EmailBtMenuView emailBtMenuView;
    public IphoneEmailStateView emailStateView;
    protected TextView emailTitleNoReadTv;
    protected IphoneMailSendPersenter sendPersenter;
    protected Handler refreshHandler = null;
    /**
     * Delay in milliseconds after which refreshRunnable stops the pull-to-refresh spinner, even if
     * the search has not answered yet.
     */
    protected long autoRefreshFinish = 5000;
    private boolean isChecked = false;
    /**
     * Set true when a further page is requested and false when the list is refreshed.
     */
    private boolean isUpPlush = false;
    /**
     * Flipped on every mailFiter call, so the filter indicator on the state view alternates
     * between shown and hidden.
     */
    private boolean isFilter = false;
    private boolean isEdite = true;
    /**
     * Edit mode flag. editeEmail and cancerEditeEmail both toggle it rather than set it, so they
     * must alternate to keep it in step with the adapter's selector mode. deleteEmail reads it to
     * choose between leaving and deleting.
     */
    boolean isEditeIphone = false;
    /**
     * Request code for IphoneMailFilterActivity. Other screens started here use 1002, and their
     * result only triggers a refresh.
     */
    private static final int FILTER_REQUEST_CODE = 1001;
    /**
     * Built once when the class loads, from the application's package name, so BaseApp must
     * already hold its application instance by then.
     */
    public static String ACTION_IPHONE_LIST = BaseApp.getInstance().getApplicationInstance().getPackageName() + ".action.iphoneMaillist";

    /**自动结束下拉刷新的动画**/
    protected Runnable refreshRunnable = new Runnable() {
        // The isRefreshing check makes a late run harmless when the spinner was already stopped.
        @Override public void run() {
            if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    };

    /**
     * The delete button passes the adapter's whole list with position 0 to the presenter. The
     * clear button empties the text and token, resets both page counters and load-more, and
     * searches again, so the result replaces the list instead of being appended.
     */
    @Override public void onClick(View v) {
        if (v.getId() == R.id.delete_tv) {
            if (mailListAdapter != null) {
                sendPersenter.deleteEmail(mailListAdapter.getMpMailList(), 0);
            }
        } else if (v.getId() == R.id.img_search_clean) {
            searchEdite.setText("");
            sendPersenter.setToken("");
            sendPersenter.setBeginPage(0);
            sendPersenter.setBeginPageZore(0);
            sendPersenter.setLoadMore(false);
            sendPersenter.searchEmails();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are looked up first because initPersenter hands this activity to the presenter,
        // and initRecyclerView needs the RecyclerView and ViewSwitcher fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iphone_email_list_activity);
        createCenterTitle(getString(R.string.email_rec_b_txt));
        initView();
        initPersenter();
        initRecyclerView();
    }

    private void initView() {
        emailStateView = (IphoneEmailStateView) findViewById(R.id.email_bottom_menu_view);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        switcher = (ViewSwitcher) findViewById(R.id.switcher);
        searchEdite = (EditText) findViewById(R.id.search_edit_content);
        imgSearchClean = (ImageView) findViewById(R.id.img_search_clean);
        delete_tv = (TextView) findViewById(R.id.delete_tv);
        emailBtMenuView = (EmailBtMenuView) findViewById(R.id.email_send_bottom_menu_view);
        // Both bottom views get this activity as their callback target.
        emailBtMenuView.setMailListView(this);
        emailStateView.setEmailInterface(this);
        // Registering the editor listener makes pressing the keyboard action key run a search.
        addEditeTextStates();
        searchEdite.setOnEditorActionListener(this);
        delete_tv.setOnClickListener(this);
        imgSearchClean.setOnClickListener(this);
    }

    private void initPersenter() {
        sendPersenter = new PhoneMailSendPersenter();
        sendPersenter.attachView(this, this);
        // Load-more is off, so notifyAdapter replaces the list with the first result rather than
        // appending it.
        sendPersenter.setLoadMore(false);
        sendPersenter.searchEmails();
    }

    /**
     * Starts with an empty list so that mailListAdapter exists before any page arrives. The
     * pull-to-refresh and scroll paging listeners are attached afterwards.
     */
    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        getRecyclerView().setLayoutManager(layoutManager);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        getRecyclerView().addOnItemTouchListener(new SwipeItemLayout1.OnSwipeItemTouchListener(getRecyclerView()));
        getRecyclerView().addItemDecoration(new RecyclerViewDivider(this, LinearLayoutManager.VERTICAL));
        setAdminAnimation();
        List<EmailExchangeModel> emailExchangeModels = new ArrayList<>();
        setAdapter(emailExchangeModels);
        refreshData();
        loadMore();
    }

    private void setAdminAnimation() {
        slide_in_left = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
        slide_out_right = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
        getViewSwitcher().setInAnimation(slide_in_left);
        getViewSwitcher().setOutAnimation(slide_out_right);
        // Child 0 is the first view shown. Later switches use the slide animations set just above.
        getViewSwitcher().setDisplayedChild(0);
    }


    @Override protected void registerRequestHandler() {

    }

    @Override public void writeFiter() {
        Intent intent = new Intent(this, MailWriteActivity.class);
        startActivityForResult(intent, 1002);
    }

    @Override public void queryEmailSuccess(HashMap<String, Object> map) {

    }

    @Override public void queryEmailFail(RequestErrorEvent errorEvent) {

    }

    @Override public void bindEmailSuccess(HashMap<String, Object> map) {

    }

    @Override public void bindEmailFail(RequestErrorEvent errorEvent) {

    }

    @Override public void deleteEmailSuccess(HashMap<String, Object> map) {

    }

    @Override public void queryUnReadEmailCountSuccess(HashMap<String, Object> map) {

    }

    @Override public void markAsReadEmailSuccess(HashMap<String, Object> map) {

    }

    @Override public void refreshSetData(List data) {

    }

    /**
     * Replaces the adapter wholesale, dropping any items it held. The new adapter gets this
     * activity as both context and callback.
     */
    @Override public void setAdapter(List data) {
        mailListAdapter = null;
        mailListAdapter = new MailListAdapter(this, data, this, false);
        getRecyclerView().setAdapter(mailListAdapter);
    }

    @Override public void showToast(String content) {
        toast(content);
    }

    @Override public void showProgress(String title, String message) {
        showMask(title, message);
    }

    @Override public void hideProgress() {
        hideMask();
    }

    /**
     * When loading more, the page is appended; otherwise it replaces the list. Either way the
     * footer goes to NO_LOAD_MORE, the same state a refresh sets. LOADING_MORE is set only while a
     * page request is pending.
     */
    @Override public void notifyAdapter(List data) {
        if (sendPersenter.getLoadMore()) {
            mailListAdapter.notifyMoreChangedList(data);
        } else {
            mailListAdapter.notifyChangedList(data);
        }
        mailListAdapter.changeMoreStatus(MailListAdapter.NO_LOAD_MORE);
    }

    @Override public IphoneEmailStateView getIphoneEmailStateView() {
        return emailStateView;
    }

    @Override protected void createCenterTitle() {
        super.createCenterTitle();
        // The null check means repeated calls add the unread-count TextView to the toolbar
        // container only once.
        if (emailTitleNoReadTv == null) {
            emailTitleNoReadTv = (TextView) View.inflate(this, R.layout.email_activity_center_title, null);
            LinearLayout grp = (LinearLayout) findViewById(R.id.toolbae_center_container);
            grp.addView(emailTitleNoReadTv);
        }
    }


    @Override public void setSighReadTv() {

    }

    @Override public List<EmailExchangeModel> getMpMailList() {
        return null;
    }

    @Override public void cancerEditeEmail() {
        isEditeIphone = !isEditeIphone;
        emailBtMenuView.setCancerEmailListEdite();
        if (mailListAdapter != null) {
            mailListAdapter.setListEditeSelector(false);
        }
    }

    @Override public void setEmailNoReadNum(String emailNum) {

    }

    @Override public void signAllEditeEmail(View v) {

    }


    @Override public void writeEmail() {
        Intent intent = new Intent(this, MailWriteActivity.class);
        startActivityForResult(intent, 1002);
    }

    @Override public void editeEmail() {
        isEditeIphone = !isEditeIphone;
        emailBtMenuView.setStartEmailListEdite();
        emailBtMenuView.setEmailSighVisible(false);
        if (mailListAdapter != null) {
            mailListAdapter.setListEditeSelector(true);
        }
    }

    @Override public void moreDealEmail(int position) {

    }

    /**
     * Passes the item id, its position and the adapter's whole list. The cast throws
     * ClassCastException if that list is not Serializable. Request code 1002 means a returned
     * isSuccess true refreshes the list.
     */
    @Override public void toEmailDetail(EmailExchangeModel model, int position) {
        Intent detail = new Intent(this, MailDetailActivity.class);
        detail.putExtra("uniqueId", model.id);
        detail.putExtra("position", position);
        detail.putExtra("isIphone", true);
        Bundle bundle = new Bundle();
        // The whole list travels so the detail screen can work over all loaded items, not just the
        // tapped one.
        bundle.putSerializable("list", (Serializable) mailListAdapter.getMpMailList());
        detail.putExtras(bundle);
        startActivityForResult(detail, 1002);
    }

    @Override public void signStarEmail(int position) {

    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_mail_filter, menu);
        return true;
    }

    @Override public SwipeRefreshLayout getSwipeRefreshLayout() {
        return mSwipeRefreshLayout;
    }

    @Override public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    @Override public ViewSwitcher getViewSwitcher() {
        return switcher;
    }

    /**
     * onScrolled keeps the last visible position. When scrolling stops with that position on the
     * adapter's last item, the next page is requested. Example: 20 items loaded out of a total of
     * 45 gives setBeginPage(20). With a total of 20 only a toast is shown.
     */
    @Override public void loadMore() {
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            int lastVisibleItem;

            @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                /**滑动停止且已到最后一项时加载更多**/
                if (mailListAdapter != null && newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItem + 1 == mailListAdapter.getItemCount()) {
                    // A total not above the loaded count means everything is already on screen, so
                    // no request is sent.
                    if (sendPersenter.getTotal() <= mailListAdapter.getMpMailList().size()) {
                        toast("\u6682\u65e0\u66f4\u591a\u6570\u636e");
                    } else {
                        isUpPlush = true;
                        sendPersenter.setLoadMore(true);
                        // The footer shows loading until notifyAdapter puts it back to
                        // NO_LOAD_MORE.
                        mailListAdapter.changeMoreStatus(MailListAdapter.LOADING_MORE);
                        sendPersenter.setBeginPage(mailListAdapter.getMpMailList().size());
                        sendPersenter.loadMore();
                    }
                }
            }

            @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }
        });
    }

    /**
     * The handler is created here, on the main thread that runs onCreate, so delayed spinner stops
     * run on the UI thread.
     */
    @Override public void refreshData() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override public void onRefresh() {
                    doRefresh();
                }
            });
        }
        refreshHandler = new Handler();
    }

    /**
     * Runs from pull-to-refresh, from a send event and from a successful 1002 result. Turning
     * load-more off and resetting the page makes the search result replace the list. The delayed
     * runnable stops the spinner after autoRefreshFinish ms if nothing else has.
     */
    private void doRefresh() {
        // Covers a call made before refreshData has created the handler.
        if (refreshHandler == null) {
            refreshHandler = new Handler();
        }
        isUpPlush = false;
        sendPersenter.setLoadMore(false);
        // mailListAdapter is used without a null check, so the adapter must already be installed.
        mailListAdapter.changeMoreStatus(MailListAdapter.NO_LOAD_MORE);
        initPageBegin();
        sendPersenter.setBeginPageZore(0);
        sendPersenter.searchEmails();
        refreshHandler.postDelayed(refreshRunnable, autoRefreshFinish);
    }

    @Override public boolean isUpPlush() {
        return false;
    }

    @Override public String getSearchText() {
        return null;
    }

    @Override public void changeEmail() {

    }

    @Override public void initPageBegin() {

    }

    @Override public void onEventMainThread(Object event) {
        super.onEventMainThread(event);
        // Only an EmailUnReadEvent with isSend set triggers a refresh. Every event still goes to
        // the base class first.
        if (event != null && event instanceof EmailUnReadEvent) {
            EmailUnReadEvent emailReadEvent = (EmailUnReadEvent) event;
            if (emailReadEvent.isSend) {
                //刷新界面
                doRefresh();
            }
        }
    }

    @Override public ViewSwitcher getSwitcher() {
        return switcher;
    }

    /**
     * Reads both filter values from shared preferences, with empty strings when they are unset. It
     * then searches from the first page with load-more off, so the result replaces the list.
     */
    @Override
    public void mailFiter() {
        String isRead = SharedPreferencesUtils.getString("isRead", "");
        String isAttachments = SharedPreferencesUtils.getString("isAttachments", "");
        sendPersenter.setIsAttachments(isAttachments);
        sendPersenter.setIsRead(isRead);
        sendPersenter.setBeginPageZore(0);
        sendPersenter.setLoadMore(false);
        sendPersenter.searchEmails();
        emailStateView.setFilterVisible(!isFilter);
        isFilter = !isFilter;
    }

    private void addEditeTextStates() {
        searchEdite.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon is visible only while the field holds text.
                if (!TextUtils.isEmpty(s) && s.length() > 0) {
                    imgSearchClean.setVisibility(View.VISIBLE);
                } else {
                    imgSearchClean.setVisibility(View.GONE);
                }
            }

            @Override public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Any editor action runs a search with the field's full text as token, starting from the first
     * page. Returning false leaves the event to the default handling as well.
     */
    @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        sendPersenter.setToken(searchEdite.getText().toString());
        sendPersenter.setBeginPage(0);
        sendPersenter.setBeginPageZore(0);
        sendPersenter.setLoadMore(false);
        sendPersenter.searchEmails();
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any selected menu item opens the filter screen.
        super.onOptionsItemSelected(item);
        choiceFilter();
        return true;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // FILTER_REQUEST_CODE is the filter screen's request. A cancelled result or missing data leaves
        // the current filters unchanged.
        if (requestCode == FILTER_REQUEST_CODE && resultCode == RESULT_OK) {
            if (data != null) {
                String isRead = data.getStringExtra("isRead");
                String isAttachments = data.getStringExtra("isAttachments");
                sendPersenter.setIsRead(isRead);
                sendPersenter.setIsAttachments(isAttachments);
                // The chosen values are also shown on the state view. The search that follows
                // starts at page zero with load-more off, so the filtered result replaces the
                // list.
                emailStateView.setFilterValue(this, isRead, isAttachments);
                sendPersenter.setIsAttachments(isAttachments);
                sendPersenter.setIsRead(isRead);
                sendPersenter.setBeginPageZore(0);
                sendPersenter.setLoadMore(false);
                sendPersenter.searchEmails();
            }
        } else if (requestCode == 1002 && data != null) {
            /**如果是发送成功的，那么就返回到列表，并进行刷新列表操作**/
            boolean isSuccess = data.getBooleanExtra("isSuccess", false);
            // With the default of false, a result without the isSuccess extra leaves the list as
            // it is.
            if (isSuccess) {
                doRefresh();
            }
        }
    }

    /**
     * Sends the presenter's current values, so the filter switches open in the active state. The
     * answer comes back in onActivityResult under FILTER_REQUEST_CODE.
     */
    @Override public void choiceFilter() {
        Intent intent = new Intent(this, IphoneMailFilterActivity.class);
        intent.putExtra("isRead", sendPersenter.getIsRead());
        intent.putExtra("isAttachments", sendPersenter.getIsAttachments());
        startActivityForResult(intent, FILTER_REQUEST_CODE);
    }

    @Override public TextView getEmailTitleNoReadTv() {
        return emailTitleNoReadTv;
    }

    /**
     * Outside edit mode this leaves for the screen registered for MailListActivity.MAIL_ACTION and
     * finishes. In edit mode the adapter's list and position go to the presenter.
     */
    @Override public void deleteEmail(List<EmailExchangeModel> models, int position) {
        if (!isEditeIphone) {
            Intent intent = new Intent();
            intent.setAction(MailListActivity.MAIL_ACTION);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            startActivity(intent);
            finish();
        } else {
            sendPersenter.deleteEmail(mailListAdapter.getMpMailList(), position);
        }
    }

    /**
     * Removes the row at position from the adapter, and does nothing before an adapter exists.
     */
    @Override public void deleteItemAndNotify(int position) {
        if (mailListAdapter != null) {
            mailListAdapter.removeItem(position);
        }
    }

    @Override public void signItemUnReadNotify(int position, boolean isRead) {
    }

    @Override public void signAllItemIsReadNotify() {

    }

    @Override public void signAllItemIsNotCheckedNotify() {

    }

    /**
     * Closing from the toolbar goes to the MAIL_ACTION screen, not back along the activity stack.
     */
    @Override protected void closeCurrentPage() {
        super.closeCurrentPage();
        Intent intent = new Intent();
        intent.setAction(MailListActivity.MAIL_ACTION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        startActivity(intent);
        finish();
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key opens the MAIL_ACTION screen and finishes this one. The event is still
        // passed to the base class afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.setAction(MailListActivity.MAIL_ACTION);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            startActivity(intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Single-row deletes go straight to the presenter.
     */
    @Override public void deleteOneItemEmail(EmailExchangeModel emailExchangeModel, int position) {
        sendPersenter.deleteOneItemEmail(emailExchangeModel, position);
    }
}
