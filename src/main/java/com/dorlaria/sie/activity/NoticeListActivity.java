/*
 * Shows a paged, pull-to-refresh list of notices or news items and keeps each item's read flag
 * current. Each load first asks the server for a query id for the current user, then requests one
 * page of 20 documents with that id. The query type, search key and page number are sent with
 * every page request. A pull-down refresh or a new search restarts at page 1 and replaces the
 * list, while scrolling to the bottom appends the next page. Read-state changes arrive through the
 * shared NoticeObservable, which the activity joins in onCreate and leaves in onDestroy.
 */
package com.dorlaria.sie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.chinasie.vchatplus.project012.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.contact.utils.CommUtil;
import com.dorlaria.contact.widget.PublicSearch;
import com.dorlaria.sie.adapter.NoticeAdapter;
import com.dorlaria.sie.app.VPApp;
import com.dorlaria.sie.bean.DocsResponseBean;
import com.dorlaria.sie.utils.GDRequestUtil;
import com.dorlaria.sie.utils.NoticeObservable;
import com.dorlaria.utils.NetworkUtils;
import com.dorlaria.widget.DividerGridItemDecoration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class NoticeListActivity extends BaseActivity implements Observer {


    protected LinearLayoutManager linearLayoutManager;
    protected NoticeAdapter noticeAdapter;
    protected RecyclerView recyclerView;
    protected SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Starts as the intent value, but every account lookup overwrites it with the id the server
     * returns before documents are fetched.
     */
    protected String queryId;
    protected List<DocsResponseBean.DocsBean> data = new ArrayList<DocsResponseBean.DocsBean>();
    /**
     * One-based page number sent with each document request: reset to 1 on refresh, advanced on
     * load-more, and stepped back when a load-more request fails.
     */
    protected int pageNum = 1;
    // 最后一个可见的Item
    protected int lastVisibleItemPosition;
    // 是否是下拉刷新，false为上拉加载更多
    protected boolean isPullRefresh = true;
    protected String queryType;
    /**
     * Null until the user searches or clears the search box; it is sent with every page request,
     * so load-more pages keep the current filter.
     */
    protected String searchKey;
    /**
     * Stays null until a page response carries an employee code, which is then passed on to the
     * adapter.
     */
    protected String empCode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_list);
        initIntent();
        initUI();
        // Paired with deleteObserver in onDestroy, so the singleton does not go on calling back
        // into a destroyed activity.
        NoticeObservable.getInstance().addObserver(this);
    }

    protected void initIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            queryType = getIntent().getStringExtra("queryType");
            queryId = getIntent().getStringExtra("queryId");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putString("queryType", queryType);
            outState.putString("queryId", queryId);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Android calls this after onCreate, so the title and adapter were already set up from the
        // intent; the restored fields only affect requests made later.
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            queryType = savedInstanceState.getString("queryType");
            queryId = savedInstanceState.getString("queryId");
        }
    }

    @Override
    protected void registerRequestHandler() {

    }

    protected void initUI() {
        // Any other queryType leaves the centred title unset.
        if ("OA_NOTICE".equals(queryType)) {
            // 公告
            createCenterTitle(getString(R.string.notice_list));
        } else if ("OA_NEWS".equals(queryType)) {
            //新闻
            createCenterTitle(getString(R.string.news_list));
        } else if ("BRIGHT_NEWS".equals(queryType)) {
            createCenterTitle(getString(R.string.bright_news_list));
        }
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        // 顶部刷新的样式
        swipeRefreshLayout.setColorSchemeResources(R.color.title_background, R.color.title_background, R.color.title_background);
        // A pull-down gesture reloads from page 1 and replaces the list.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshOrLoad(true);
            }
        });
        recyclerView = (RecyclerView) findViewById(com.dorlaria.huajiao.R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new DividerGridItemDecoration(NoticeListActivity.this));
        // The adapter shares the data list, so the in-place clear, addAll and read-flag changes
        // below reach the screen once the adapter is notified.
        noticeAdapter = new NoticeAdapter(this, data);
        noticeAdapter.setQueryType(queryType);
        noticeAdapter.setQueryId(queryId);
        noticeAdapter.setEmpCode(empCode);
        // Clearing the search box resets the key to empty and reloads page 1 without a filter.
        noticeAdapter.setOnPubicSearchListener(new PublicSearch.OnPubicSearchListener() {
            @Override
            public void onSearch(String token) {
                search(token);
            }

            @Override
            public void onClear() {
                searchKey = "";
                refreshOrLoad(true);
            }
        });
        recyclerView.setAdapter(noticeAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // When scrolling stops with the last adapter row visible, the next page is
                // requested; for example, with 21 rows and last visible position 20, 20 + 1 == 21
                // triggers refreshOrLoad(false). The position is kept current by onScrolled below.
                super.onScrollStateChanged(recyclerView, newState);
                // 判断滚动停止时
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItemPosition + 1 == noticeAdapter.getItemCount()) {
                    // 加载更多
                    refreshOrLoad(false);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // 获取加载的最后一个可见视图在适配器的位置。
                lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
            }
        });
        // Runs last, once the adapter and listeners exist, so the first response has somewhere to
        // go.
        autoRefresh();
    }

    private void search(String token) {
        // An empty token only shows a hint; the current list and search key stay unchanged.
        if (TextUtils.isEmpty(token)) {
            toast(getString(R.string.input_search_content));
        } else {
            CommUtil.hideSoftInputFromWindow(this);
            searchKey = token;
            refreshOrLoad(true);
        }
    }

    /**
     * @param isRefresh 是否是下拉刷新，false为上拉加载更多
     */
    protected void refreshOrLoad(boolean isRefresh) {
        // Returns before pageNum is touched, so a tap with no network does not skip a page.
        if (!NetworkUtils.checkNetAndTip(this, "")) {
            return;
        }
        // Both request callbacks read this flag to decide whether to replace the list and whether
        // to roll the page back on failure.
        this.isPullRefresh = isRefresh;
        if (isRefresh) {
            pageNum = 1;
            showRefresh();
        } else {
            // For example, after page 2 has loaded this requests page 3.
            pageNum = pageNum + 1;
        }
        getProtalQueryAccount();
    }

    /**
     * 自动刷新
     */
    protected void autoRefresh() {
        if (!NetworkUtils.checkNetAndTip(this, "")) {
            return;
        }
        // Posted to the view's message queue rather than called directly during onCreate, so the
        // spinner is turned on once the view is attached.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
        // Leaves pageNum and isPullRefresh as they are; on first open they are 1 and true, so the
        // response replaces the empty list.
        getProtalQueryAccount();
    }

    /**
     * The first step of every load: the document request is only made from this lookup's success
     * callback, with the query id it returns.
     */
    protected void getProtalQueryAccount() {
        GDRequestUtil.getProtalQueryAccount("" + VPApp.getUserId(), new GDRequestUtil.GDRequestListener() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                // If the key is missing or empty, no document request is made.
                if (result.containsKey("queryId")) {
                    queryId = (String) result.get("queryId");
                    if (!TextUtils.isEmpty(queryId)) {
                        getDocInfoList(Long.parseLong(queryId));
                    }
                }
            }
            @Override
            public void onFail(String errorMsg) {
                closeRefresh();
                if (!isPullRefresh) {
                    pageNum = pageNum - 1;
                }
            }
        });
    }

    protected void getDocInfoList(long queryId) {
        // The request time is sent along with the page number, a fixed page size of 20 and the
        // search key.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
        Calendar calendar = Calendar.getInstance();
        String newTime = sdf.format(calendar.getTime());
        GDRequestUtil.getDocInfoList(queryId, queryType, pageNum, 20, newTime, searchKey, new GDRequestUtil.GDRequestListener() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                closeRefresh();
                if (result != null) {// 获取到用户工号
                    if (result.get("empCode") != null) {
                        empCode = (String) result.get("empCode");
                        noticeAdapter.setEmpCode(empCode);
                    }
                }
                // When no result arrives, the spinner has already been closed and the list is left
                // unchanged.
                if (result == null || result.get("result") == null) {
                    return;
                }
                DocsResponseBean docsResponseBean = (DocsResponseBean) result.get("result");
                // A refresh replaces the list, while load-more appends, so page 3 lands after
                // pages 1 and 2.
                if (isPullRefresh) {
                    data.clear();//下拉刷新先清空集合
                }
                if (docsResponseBean != null && docsResponseBean.getDocs() != null) {
                    data.addAll(docsResponseBean.getDocs());
                }
                noticeAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(String errorMsg) {
                closeRefresh();
                // 加载更多失败时页码退回，下次重新加载这一页
                if (!isPullRefresh) {
                    pageNum = pageNum - 1;
                }
            }
        });
    }

    protected void closeRefresh() {
        // The guard skips the call when the spinner is not showing; showRefresh below mirrors it.
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    protected void showRefresh() {
        if (swipeRefreshLayout != null && !swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(true);
        }
    }

    @Override
    protected void onDestroy() {
        NoticeObservable.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void update(Observable observable, Object data) {
        // Any other payload sent through the observable is ignored.
        if (data == null || !(data instanceof DocsResponseBean.DocsBean)) {
            return;
        }
        DocsResponseBean.DocsBean docsBean = (DocsResponseBean.DocsBean) data;
        //  当前公告 消息标记为已读
        if (this.data != null) {
            for (int i = 0; i < this.data.size(); i++) {
                DocsResponseBean.DocsBean item = this.data.get(i);

                // Matches on docid and stops at the first match, so only one row is marked read.
                if (item != null && item.getDocid().equals(docsBean.getDocid())) {
                    item.setDocIsRead(true);
                    // Notifies adapter position i + 1, so the adapter's rows are taken to be one
                    // place after their index in data; data index 0 is reported as position 1.
                    noticeAdapter.notifyItemChanged(i + 1);
                    break;
                }
            }
        }
    }
}
