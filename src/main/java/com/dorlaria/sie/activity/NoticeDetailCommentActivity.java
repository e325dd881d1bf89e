/*
 * Shows one notice or news document with its comments, likes and attachments. onCreate reads the
 * intent extras, binds the views and the NoticeDetailAdapter, then requests the document detail
 * and posts a read record. When the detail arrives, initDocs fills the header views and the
 * adapter, sets sourceId, and starts queryComment, which hands the comment list and the like and
 * read totals to the adapter. The adapter calls back through NoticePariseInterface to send like
 * requests or to open NoticeRecordActivity. The attachment menu opens a dialog listing the
 * document's files, and tapping a file opens DownloadActivity.
 */
package com.dorlaria.sie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.chinasie.vchatplus.project012.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.activity.DownloadActivity;
import com.dorlaria.app.BaseApp;
import com.dorlaria.beans.Page;
import com.dorlaria.sie.adapter.NoticeDetailAdapter;
import com.dorlaria.sie.bean.DocsResponseBean;
import com.dorlaria.sie.bean.GdNewsCommentV;
import com.dorlaria.sie.utils.GDRequestUtil;
import com.dorlaria.sie.utils.NoticeObservable;
import com.dorlaria.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 公告详情界面
 */
public class NoticeDetailCommentActivity extends BaseActivity implements NoticeDetailAdapter.NoticePariseInterface {
    /**
     * Header views filled by initDocs from the first returned document.
     */
    protected TextView tvTitle, tvTime, tvPublisher;
    protected TextView tvReadCount;
    protected TextView writeRecordTv;
    protected TextView readCountTv;
    protected RecyclerView recyclerView;
    protected SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Built in initUI over the initially empty gdNewsCommentVs list; queryComment later passes it
     * new lists through setGdNewsCommentVs.
     */
    protected NoticeDetailAdapter detailAdapter;
    protected LinearLayoutManager linearLayoutManager;
    protected String docId;
    protected String queryType;
    protected String queryId;
    /**
     * Starts empty so onResume skips queryComment until initDocs has stored the returned
     * document's id.
     */
    protected String sourceId = "";
    protected Page page;
    protected String count;
    protected String title;
    protected List<GdNewsCommentV> gdNewsCommentVs = new ArrayList<>();
    /**
     * Posts refreshRunnable autoRefreshFinish milliseconds (2000) after a pull-to-refresh so the
     * spinner stops.
     */
    protected Handler refreshHandler = null;
    protected long autoRefreshFinish = 2000;
    /**
     * Comment start index sent by queryComment; initPage sets it to 1.
     */
    protected int begin = 0;
    /**
     * Kept so initDocs can reveal the attachment item when the files arrive after the menu was
     * created.
     */
    protected MenuItem menuItem;
    /**
     * Built on the first showAttachmentListDialog call and reused afterwards.
     */
    protected AlertDialog alertDialog;
    /**
     * Attachments of the first returned document, set in initDocs.
     */
    protected List<DocsResponseBean.DocFilesBean> files;
    protected String empCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: queryType must be read before initUI picks the title, and the views
        // and adapter must exist before the detail callback writes to them. setSwipeRefreshLayout
        // runs after initUI because it needs swipeRefreshLayout and replaces the listener set
        // there.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_detail_comment);

        initIntent();
        initPage();
        initUI();
        getDocDetail();
        saveReadRecord();
        setSwipeRefreshLayout();
    }

    private void initIntent() {
        Intent intent = getIntent();
        // Without an intent, docId, queryType, queryId and empCode stay null.
        if (intent != null)
        {
            docId = intent.getStringExtra("docId");//新闻公告详情的id
            queryType = intent.getStringExtra("queryType");//类型  公告和新闻
            queryId = intent.getStringExtra("queryId");
            empCode = intent.getStringExtra("empCode");
        }
    }

    @Override
    protected void registerRequestHandler() {

    }


    protected void initUI(){
        // The centered title depends on queryType, so "OA_NEWS" gives news_detail. Any other value
        // sets no centered title.
        if("OA_NOTICE".equals(queryType))
        {
            createCenterTitle(getString(R.string.notice_detail));
        }else if("OA_NEWS".equals(queryType)){
            createCenterTitle(getString(R.string.news_detail));
        }else if("BRIGHT_NEWS".equals(queryType)){
            createCenterTitle(getString(R.string.bright_news_detail));
        }
        tvTitle =  (TextView) findViewById(com.dorlaria.huajiao.R.id.tv_title);
        tvTime =  (TextView) findViewById(R.id.tv_time);
        tvPublisher = (TextView) findViewById(R.id.tv_publisher);
        tvReadCount = (TextView) findViewById(R.id.tv_read_count);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.title_background, R.color.title_background, R.color.title_background);

        // Placeholder listener, replaced by setSwipeRefreshLayout during onCreate.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

            }
        });

        recyclerView = (RecyclerView) findViewById(com.dorlaria.huajiao.R.id.recycler_view);
        recyclerView.setHasFixedSize(true);

        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The activity is passed in and also registered through setPariseInterface, so the
        // adapter's like and read-row actions come back to savePariseRecord, saveCommentParise and
        // toRecordActivity.
        detailAdapter = new NoticeDetailAdapter(gdNewsCommentVs,this);

        recyclerView.setAdapter(detailAdapter);
        detailAdapter.setPariseInterface(this);
    }


    private void getDocDetail(){
        // Without a network the user gets a toast and the method returns, so no detail and no
        // comments load.
        if (!NetworkUtils.checkNet(BaseApp.getInstance().getApplicationInstance())) {
            toast(getString(R.string.request_nonetwork));
            return;
        }
        if (NetworkUtils.checkNetAndTip(this, "")) {
            // An empty docId skips the request, and the mask is never shown.
            if (!TextUtils.isEmpty(docId)) {
                // The mask stays up until hideMask runs in either callback, on success or failure.
                this.showMask();
                GDRequestUtil.getDocDetail(empCode,Long.parseLong(queryId),docId, new GDRequestUtil.GDRequestListener() {
                    @Override
                    public void onSuccess(Map<String, Object> bean) {
                        hideMask();
                        if(bean!=null&&bean.get("result")!=null)
                        {
                            // The "result" entry is cast to DocsResponseBean. initDocs updates
                            // this screen before the first document is broadcast to
                            // NoticeObservable listeners.
                            DocsResponseBean docs = (DocsResponseBean) bean.get("result");
                            if(docs!=null)
                            {
                                // Also triggers queryComment when the list holds a non-null first
                                // document.
                                initDocs(docs.getDocs());
                                if(docs.getDocs()!=null && docs.getDocs().size()>0){
                                    DocsResponseBean.DocsBean docsBean = docs.getDocs().get(0);
                                    NoticeObservable.getInstance().notifyDataChanged(docsBean);
                                }
                            }
                        }

                    }

                    @Override
                    public void onFail(String errorMessage) {
                        hideMask();
                    }
                });
            }
        }
    }

    /**
     * Only the first document is used; an empty or null list leaves the screen unchanged. Empty
     * fields become "", and the publisher is formatted with publisher_args. It ends by calling
     * queryComment, so comments are always queried with the sourceId just stored.
     */
    private void initDocs(List<DocsResponseBean.DocsBean> docs) {
        if(docs!=null && docs.size()>0)
        {
            DocsResponseBean.DocsBean docsBean = docs.get(0);
            if(docsBean!=null)
            {
                sourceId = docsBean.getDocid();
                title = TextUtils.isEmpty(docsBean.getDocTitle())?"":docsBean.getDocTitle();
                tvTitle.setText(TextUtils.isEmpty(docsBean.getDocTitle())?"":docsBean.getDocTitle());
                tvPublisher.setText(TextUtils.isEmpty(docsBean.getDocCreater())?"": getString(R.string.publisher_args, docsBean.getDocCreater()));
                tvTime.setText(TextUtils.isEmpty(docsBean.getDocDateTime())?"":docsBean.getDocDateTime());
                count = TextUtils.isEmpty(docsBean.getDocReadCount())?"":docsBean.getDocReadCount();
                tvReadCount.setText(TextUtils.isEmpty(docsBean.getDocReadCount())?"":docsBean.getDocReadCount());
                // The read count stays hidden here. The adapter's read row shows the readTotal
                // that queryComment passes to setReadTotal instead.
                tvReadCount.setVisibility(View.GONE);
                if(detailAdapter!=null)
                {
                    // The body and read count go into the adapter, which renders them alongside
                    // the comments.
                    detailAdapter.setDocContent(docsBean.getDocContent());
                    detailAdapter.setReadCount(count);
                    detailAdapter.notifyDataSetChanged();
                }
                files = docsBean.getDocFiles();
                // If the menu already exists, this shows the attachment item. Otherwise
                // onCreateOptionsMenu decides from files when it runs.
                if(files!=null && files.size()>0)
                {
                    if(menuItem!=null)
                    {
                        menuItem.setVisible(true);
                    }


                }
                queryComment();
            }
        }
    }

    protected void initPage() {
        // Builds a Page of length 20 with counting on, starting at 1. The begin field is set to
        // match because queryComment sends begin, not page.
        page = null;
        if(page==null) {
            page = new Page();
            page.setLength(20);
            page.setCount(true);
            page.setBegin(1);
            begin = 1;
        }
    }

    /**
     * Sends the user id, sourceId, queryType and begin, and reads commentData, pariseTotal,
     * isParise and readTotal from the result. If commentData is null, none of the four values
     * reach the adapter. Failures are ignored.
     */
    protected void queryComment() {
        GDRequestUtil.queryComment(BaseApp.getUserId(),sourceId, queryType,begin, new GDRequestUtil.GDRequestListener() {
            @Override
            public void onSuccess(Map<String, Object> bean) {

                if(bean!=null)
                {
                    // The local list shadows the gdNewsCommentVs field, which keeps its initial
                    // list.
                    List<GdNewsCommentV> gdNewsCommentVs = (List<GdNewsCommentV>) bean.get("commentData");
                    String pariseTotal = (String) bean.get("pariseTotal");
                    String isParise = (String) bean.get("isParise");
                    String readTotal = (String) bean.get("readTotal");
                    if(detailAdapter!=null)
                    {
                        if(gdNewsCommentVs!=null)
                        {
                            detailAdapter.setGdNewsCommentVs(gdNewsCommentVs);
                            detailAdapter.setPariseTotal(pariseTotal);
                            detailAdapter.setIsParise(isParise);
                            detailAdapter.setReadTotal(readTotal);
                            detailAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void onFail(String errorMessage) {

            }
        });
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves only docId and queryType under their intent key names.
        if(outState!=null) {
            outState.putString("docId",docId);
            outState.putString("queryType",queryType);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if(savedInstanceState!=null) {
            docId = savedInstanceState.getString("docId","");
            queryType = savedInstanceState.getString("queryType");
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The attachment item shows only when the doc has files (initDocs shows it if the doc
        // arrives later).
        getMenuInflater().inflate(R.menu.menu_attachment_list, menu);
        menuItem = menu.findItem(R.id.item_attachment_list);
        if(menuItem!=null)
        {
            menuItem.setVisible(files!=null && files.size()>0);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item!=null)
        {
            if(item.getItemId() == R.id.item_attachment_list)
            {
                showAttachmentListDialog();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * On first use the dialog is built with a list over the current files, 80% of the screen width
     * and centered. For example, a 1080 px wide screen gives 864 px. Later calls reuse that dialog
     * and its adapter, and show it only if it isn't already visible.
     */
    private void showAttachmentListDialog() {
        if(alertDialog == null)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialogStyle);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_attachment_list, null, false);
            builder.setView(view);
            RecyclerView recyclerView = (RecyclerView) view.findViewById(com.dorlaria.huajiao.R.id.recycler_view);
            recyclerView.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);
            AttachmentListAdapter adapter = new AttachmentListAdapter(files);
            recyclerView.setAdapter(adapter);
            alertDialog = builder.create();
            // The window attributes are changed after create() and before show() so the width and
            // gravity apply on first display.
            WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            params.width = (int) (displayMetrics.widthPixels * 0.8);
            params.gravity = Gravity.CENTER;
            alertDialog.getWindow().setAttributes(params);
        }
        if(!alertDialog.isShowing())
        {
            alertDialog.show();
        }
    }

    @Override
    public void savePariseRecord(String status) {
        GDRequestUtil.savePariseRecord(BaseApp.getUserId()+"",docId,queryType,"APARISE",Long.parseLong(queryId),status, new GDRequestUtil.GDRequestListener() {
            @Override
            public void onSuccess(Map<String, Object> map) {
                if(status.equalsIgnoreCase("A"))
                {
                    toast("文章点赞成功！");
                }else{
                    toast("文章取消点赞成功！");
                }
            }

            @Override
            public void onFail(String errorMessage) {

            }
        });
    }

    @Override
    public void saveCommentParise(String relId,String status) {
        GDRequestUtil.saveCommentParise(BaseApp.getUserId()+"", docId, queryType, "PARISE",Long.parseLong(queryId), status,relId,"COMMENT", new GDRequestUtil.GDRequestListener() {
            @Override
            public void onSuccess(Map<String, Object> map) {
                if(status.equalsIgnoreCase("A"))
                {
                    toast("点赞成功！");
                }else{
                    toast("取消点赞成功！");
                }
            }

            @Override
            public void onFail(String errorMessage) {

            }
        });
    }

    @Override
    public void toRecordActivity() {
        Intent intent = new Intent( this, NoticeRecordActivity.class);
        intent.putExtra("title",title);
        intent.putExtra("sourceId",docId);
        intent.putExtra("queryId",queryId);
        intent.putExtra("queryType",queryType);
        startActivity(intent);
    }

    /**
     * It is an inner class so its rows can use the activity's context, its alertDialog and
     * startActivity.
     */
    public class AttachmentListAdapter extends RecyclerView.Adapter
    {

        private List<DocsResponseBean.DocFilesBean> data;

        public AttachmentListAdapter(List<DocsResponseBean.DocFilesBean> data){
            this.data = data;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from( NoticeDetailCommentActivity.this).inflate(R.layout.item_attachment_list, parent, false);
            return new AttachmentListViewHolder(itemView);
        }
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder == null) {
                return;
            }
            if(holder instanceof AttachmentListViewHolder)
            {
                final AttachmentListViewHolder attachmentListViewHolder = ((AttachmentListViewHolder)holder);
                // getItemCount returns 0 for null data, so binding is reached only with a non-null
                // list.
                final DocsResponseBean.DocFilesBean file = this.data.get(position);
                if(file!=null)
                {
                    attachmentListViewHolder.tvName.setText(TextUtils.isEmpty(file.getFileName())?"":file.getFileName());

                    attachmentListViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Files without a URL do nothing on tap. Otherwise the dialog closes
                            // before DownloadActivity opens with the URL as "path" and the name as
                            // "file_name".
                            if(file!=null && !TextUtils.isEmpty(file.getFileUrl()))
                            {
                                if(alertDialog!=null && alertDialog.isShowing())
                                {
                                    alertDialog.dismiss();
                                }

                                Intent it = new Intent();
                                it.setClass(NoticeDetailCommentActivity.this, DownloadActivity.class);
                                it.putExtra("path", file.getFileUrl());
                                it.putExtra("file_name", file.getFileName());
                                startActivity(it);
                            }
                        }
                    });
                }
            }


        }
        @Override
        public int getItemCount() {
            return this.data==null ?0:this.data.size();
        }


        public class AttachmentListViewHolder extends RecyclerView.ViewHolder{

            public TextView tvName;

            public AttachmentListViewHolder(View itemView) {
                super(itemView);

                tvName = (TextView)itemView.findViewById(com.dorlaria.huajiao.R.id.tv_name);

            }
        }
    }

    /**
     * 上传浏览记录
     */
    protected void saveReadRecord()
    {
        // Sent once from onCreate, without the network checks used in getDocDetail. docId is sent
        // both as text and parsed as a long, so it must hold a number here. Both results are
        // ignored.
        GDRequestUtil.saveReadRecord(BaseApp.getUserId()+"",docId, "READ", Long.parseLong(docId), queryType, new GDRequestUtil.GDRequestListener() {
            @Override
            public void onSuccess(Map<String, Object> map) {

            }

            @Override
            public void onFail(String errorMessage) {

            }
        });
    }

    /**
     * Replaces the placeholder listener from initUI. A pull only schedules refreshRunnable after
     * autoRefreshFinish ms, which stops the spinner; no data is requested.
     */
    private void setSwipeRefreshLayout() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                @Override
                public void onRefresh() {
                    if (refreshHandler == null) {
                        refreshHandler = new Handler();
                    }
                    refreshHandler.postDelayed(refreshRunnable, autoRefreshFinish);
                }
            });
        }
        // This creates the handler right away, so the null check inside onRefresh finds it already
        // set.
        refreshHandler = new Handler();
    }

    protected Runnable refreshRunnable = new Runnable() {
        public void run() {
            // Clears the spinner only if a refresh is still showing.
            if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        if(!TextUtils.isEmpty(sourceId)){
            queryComment();
        }

    }


}
