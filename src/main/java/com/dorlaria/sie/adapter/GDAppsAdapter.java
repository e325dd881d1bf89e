/*
 * Drives a grid RecyclerView home screen that stacks, in order: an optional cover gallery, a
 * scrolling notice row, the app tiles followed by a "more" tile, a news header with its items, and
 * a second header with its items. getItemViewType and getItemCount derive every section boundary
 * from appMgr's count, the cover flag and the two document lists. Each bind method reverses that
 * arithmetic to turn an adapter position back into a list index. The lists, queryId and empCode
 * are set from outside and read at bind or click time, where they go into Intents opening notice
 * detail or list screens.
 */
package com.dorlaria.sie.adapter;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.chinasie.vchatplus.project012.R;
import com.dorlaria.app.BaseApp;
import com.dorlaria.appshop.AppLauncher;
import com.dorlaria.appshop.SetupAppAdapter;
import com.dorlaria.appshop.SetupAppHolder;
import com.dorlaria.appshop.ShopCoverHolder;
import com.dorlaria.beans.gen.MpAppHisV;
import com.dorlaria.contact.interfaces.IPortal;
import com.dorlaria.sie.activity.NoticeDetailCommentActivity;
import com.dorlaria.sie.activity.NoticeListActivity;
import com.dorlaria.sie.bean.DocsResponseBean;
import com.dorlaria.sie.widget.NoticeView;
import com.dorlaria.utils.ImageLoaderUtils;
import com.dorlaria.utils.VAppConfigManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GDAppsAdapter extends SetupAppAdapter {
    /**
     * Extra view types added on top of the base class's VIEW_TYPE_GALLERY and VIEW_TYPE_ITEM. They
     * must stay distinct from those values, because onCreateViewHolder, onBindViewHolder and the
     * span lookup all dispatch on equality.
     */
    protected static int VIEW_TYPE_NOTICE = 3;
    protected static int VIEW_TYPE_NEWS_LABLE = 4;
    protected static int VIEW_TYPE_NEWS_ITEM =5;
    protected static int VIEW_TYPE_LH_LABLE=6;
    protected static int VIEW_TYPE_LH_ITEM=7;
    /**
     * May be null; onBindNotice skips null entries and entries with empty titles.
     */
    protected List<DocsResponseBean.DocsBean> noticeList;
    /**
     * Starts as an empty list because getItemViewType calls size() on it without a null check,
     * which can happen before setNewsList is called.
     */
    protected List<DocsResponseBean.DocsBean> newsList=new ArrayList<>();
    protected List<DocsResponseBean.DocsBean> lHList;
    /**
     * Attached to the title and icon of the trailing "more" tile in onBindItem.
     */
    protected View.OnClickListener onMoreClick;
    /**
     * Passed as the "queryId" extra on every Intent this adapter starts.
     */
    protected String queryId;
    protected String empCode;

    public void setEmpCode(String empCode) {
        this.empCode = empCode;
    }

    // 返回当前位置Vie的类型
    @Override
    public int getItemViewType(int position) {
        // With a cover and 3 apps: 0 is the gallery, 1 the notice row, 2 to 5 the four tiles (3
        // apps plus "more"), and 6 the news header. News items follow at 7 to 6+n, the second
        // header at 7+n, and everything after it is a second-section item.
        if (coverMgr != null && coverMgr.hasCover()) {
            if (position == 0) {
                return VIEW_TYPE_GALLERY;
            } else if (position == 1) {
                return VIEW_TYPE_NOTICE;
            } else if (position <= appMgr.getCount() + 2) {
                return VIEW_TYPE_ITEM;
            } else if (position == appMgr.getCount() + 3) {
                return VIEW_TYPE_NEWS_LABLE;
            } else if (position <= appMgr.getCount() + 3 + newsList.size()) {
                return VIEW_TYPE_NEWS_ITEM;
            }else  if(position==appMgr.getCount()+4+newsList.size()){
                    return VIEW_TYPE_LH_LABLE;
            }else {
                return VIEW_TYPE_LH_ITEM;
            }
        } else {
            // Same layout shifted up by one row because there is no gallery, so the notice row
            // sits at 0 and tiles start at 1.
            if (position == 0) {
                return VIEW_TYPE_NOTICE;
            } else if (position <= appMgr.getCount() + 1) {
                return VIEW_TYPE_ITEM;
            } else if (position == appMgr.getCount() + 2) {
                return VIEW_TYPE_NEWS_LABLE;
            } else if (position <= appMgr.getCount() + 2 + newsList.size()) {
                return VIEW_TYPE_NEWS_ITEM;
            }else  if(position==appMgr.getCount()+3+newsList.size()){
            return  VIEW_TYPE_LH_LABLE;
            }else {
                return VIEW_TYPE_LH_ITEM;
            }
        }
    }




    @Override
    public int getItemCount() {
        // The cover flag counts either the notice row alone or the notice row plus the gallery.
        // When appMgr is null, no app tiles are counted.
        int count=0;
        if(appMgr==null){
            count=hasCover()?2:1;
        }else {
            count=appMgr.getCount()+(hasCover()?2:1);
        }
        // Adds the "more" tile and the two section headers, which exist even when their lists are
        // empty. Example without cover: 3 apps, 2 news and 1 second-section item give 3+1+3+2+1 =
        // 10. This matches getItemViewType: notice at 0, tiles 1 to 4, header 5, news 6 to 7,
        // header 8, item 9.
        count+=2+1;//更多+新闻标题+活动标题
        count+=(newsList==null?0:newsList.size());
        count+=(lHList==null?0:lHList.size());
        return count;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type not listed here, so getItemViewType must only return the
        // types handled below.
        RecyclerView.ViewHolder holder = null;
        if (viewType == VIEW_TYPE_GALLERY) {
            View v = mInflater.inflate(R.layout.holder_item_shop_cover, parent, false);
            holder = new ShopCoverHolder(v);
        } else if (viewType == VIEW_TYPE_ITEM) {
            View v = mInflater.inflate(R.layout.item_setup_app, parent, false);
            holder = new SetupAppHolder(v);
        } else if (viewType == VIEW_TYPE_NOTICE) {
            View v = mInflater.inflate(R.layout.layout_app_notice, parent, false);
            holder = new NoticeAppHolder(v);
        } else if (viewType == VIEW_TYPE_NEWS_LABLE) {
            View v = mInflater.inflate(R.layout.layout_app_news_lable, parent, false);
            holder = new NewsLableAppHolder(v);
        } else if (viewType == VIEW_TYPE_NEWS_ITEM) {
            View v = mInflater.inflate(R.layout.layout_app_news_item, parent, false);
            holder = new NewsItemAppHolder(v);
        }else if(viewType == VIEW_TYPE_LH_LABLE) {
            View v = mInflater.inflate(R.layout.layout_app_lh_lable, parent, false);
            // The second header reuses NewsLableAppHolder and its items reuse the news item layout
            // and holder. The two sections differ only in the header layout and in the data and
            // queryType bound to them.
            holder = new NewsLableAppHolder(v);
        }else if(viewType == VIEW_TYPE_LH_ITEM) {
            View v = mInflater.inflate(R.layout.layout_app_news_item, parent, false);
            holder = new NewsItemAppHolder(v);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = this.getItemViewType(position);
        if (viewType == VIEW_TYPE_GALLERY) {
            onBindGallery((ShopCoverHolder) holder);
        } else if (viewType == VIEW_TYPE_NOTICE) {
            onBindNotice((NoticeAppHolder) holder);
        } else if (viewType == VIEW_TYPE_ITEM) {
            // Subtracting 1 removes the notice row; onBindItem then removes the gallery row when
            // there is a cover.
            onBindItem((SetupAppHolder) holder, position - 1);
        } else if (viewType == VIEW_TYPE_NEWS_LABLE) {
            onBindNewsLable((NewsLableAppHolder) holder);
        } else if (viewType == VIEW_TYPE_NEWS_ITEM) {
            onBindNewsItem((NewsItemAppHolder) holder, position);
        }else if (viewType == VIEW_TYPE_LH_LABLE) {
            onBindLHLable((NewsLableAppHolder) holder);
        }else if (viewType == VIEW_TYPE_LH_ITEM) {
            onBindLHItem((NewsItemAppHolder) holder, position);
        }
    }

    protected boolean isLastAppItem(int postion){
        return appMgr.getCount()==postion;
    }

    @Override
    protected void onBindItem(SetupAppHolder holder, int position) {
        // Converts to an index into appMgr. Without a cover, position 1 becomes index 0; with a
        // cover, position 2 becomes 2-1-1 = 0.
        position = position - (hasCover() ? 1 : 0);
        // The index one past the last app is the "more" tile. With 3 apps that is index 3. It gets
        // fixed visuals and onMoreClick instead of app data.
        if(isLastAppItem(position)){
            // 隐藏app遮罩
            holder.img_app_mask.setVisibility(View.GONE);
            // 隐藏掉小图标
            holder.img_tip.setVisibility(View.GONE);
            // 隐藏掉进度条
            holder.pgr_download.setVisibility(View.GONE);
            // 设置标题点击事件
            holder.txt_app_title.setOnClickListener(onMoreClick);
            // 设置图标点击事件
            holder.img_app_icon.setOnClickListener(onMoreClick);
            // 隐藏自定义红点
            holder.img_tip_redPoint.setVisibility(View.GONE);
            // 设置app标题
            holder.txt_app_title.setText(BaseApp.getInstance().getApplicationInstance().getString(com.dorlaria.R.string.more));
            // 设置app图标
            holder.img_app_icon.setImageResource(R.drawable.app_more);
            return;
        }
        // Guards appMgr.getAppByIndex against any index beyond the apps and the "more" tile.
        if (position >= appMgr.getCount()) {
            return;
        }
        MpAppHisV app = appMgr.getAppByIndex(position);
        // A blocked app ("N" in allowExecute) gets the plain mask. Otherwise a history id behind
        // lastHisId gets the upgrade mask. The mask is hidden in all other cases, which also
        // clears it on recycled views.
        if ("N".equalsIgnoreCase(app.allowExecute)) {
            holder.img_app_mask.setVisibility(View.VISIBLE);
            holder.img_app_mask.setImageResource(R.drawable.ic_app_mask);
        } else if (app.appHisId < app.lastHisId) {
            holder.img_app_mask.setVisibility(View.VISIBLE);
            holder.img_app_mask.setImageResource(R.drawable.ic_app_mask_upgrade);
        } else {
            holder.img_app_mask.setVisibility(View.GONE);
        }
        // The corner icon has three uses, checked in priority order. Undeletable apps never show
        // it. In edit mode it is a delete button whose tag carries appHisId for this adapter's
        // click handler. Outside edit mode it shows an unread badge when appMgr reports unread
        // messages. Each branch resets the listener and tag so recycled views carry none over.
        if ("N".equalsIgnoreCase(app.allowDelete)) {
            holder.img_tip.setVisibility(View.GONE);
            holder.img_tip.setOnClickListener(null);
            holder.img_tip.setTag(null);
        } else if (isEditing) {
            if ("N".equalsIgnoreCase(app.allowDelete)) {
                holder.img_tip.setVisibility(View.GONE);
                holder.img_tip.setOnClickListener(null);
                holder.img_tip.setTag(null);
            } else {
                holder.img_tip.setImageResource(R.drawable.ic_delete_app);
                holder.img_tip.setVisibility(View.VISIBLE);
                holder.img_tip.setOnClickListener(this);
                holder.img_tip.setTag(app.appHisId);
            }
        } else if (appMgr != null && appMgr.getAppUnreadMsgCount(app.appId) > 0) {
            holder.img_tip.setImageResource(R.drawable.contact_new_red_count);
            holder.img_tip.setVisibility(View.VISIBLE);
            holder.img_tip.setOnClickListener(null);
            holder.img_tip.setTag(null);
        } else {
            holder.img_tip.setVisibility(View.GONE);
            holder.img_tip.setOnClickListener(null);
            holder.img_tip.setTag(null);
        }

        // The progress bar appears only while an install task exists with progress strictly
        // between 0 and 100; a task at 0 or 100 hides it.
        AppLauncher.AppInstallTask task = AppLauncher.getInstance().findInstallTask(app.appId);
        if (task != null) {
            int progress = task.progress;
            if (progress > 0 && progress < 100) {
                holder.pgr_download.setVisibility(View.VISIBLE);
                holder.pgr_download.setCurrent(progress, progress + "%");
            } else {
                holder.pgr_download.setVisibility(View.GONE);
            }
        } else {
            holder.pgr_download.setVisibility(View.GONE);
        }
        // Long presses go to this adapter's handler, while taps on the title or icon go to
        // onAppClick. Both views are tagged with appHisId so the handlers can find the app.
        holder.itemView.setOnLongClickListener(this);
        holder.img_app_icon.setOnLongClickListener(this);
        holder.txt_app_title.setOnClickListener(onAppClick);
        holder.txt_app_title.setText(app.appName);
        holder.txt_app_title.setTag(app.appHisId);
        holder.img_app_icon.setOnClickListener(onAppClick);
        holder.img_app_icon.setTag(app.appHisId);
        // Falls back to the launcher icon when the logo is null or blank; otherwise the same icon
        // is the loader's placeholder.
        if (app.appLogo != null && app.appLogo.trim().length() != 0) {
            ImageLoaderUtils.loadImage(holder.img_app_icon.getContext(), holder.img_app_icon, app.appLogo, R.drawable.ic_launcher);
        } else {
            holder.img_app_icon.setImageResource(R.drawable.ic_launcher);
        }
        // The to-do count badge is only touched when the configuration enables it; a count of zero
        // or less hides it.
        if(VAppConfigManager.getInstance().isAppUserRedPoint()) {
            if (app.todoNum > 0) {
                holder.img_tip_redPoint.setVisibility(View.VISIBLE);
                holder.img_tip_redPoint.setText(app.todoNum + "");
            } else {
                holder.img_tip_redPoint.setVisibility(View.GONE);
            }
        }
    }

    public void setOnMoreClick(View.OnClickListener onMoreClick) {
        this.onMoreClick = onMoreClick;
    }

    /**
     * notices and shown are filled in step, so index i of the flipping titles always refers to
     * shown.get(i), even after skipping null or untitled entries.
     */
    private void onBindNotice(final NoticeAppHolder holder) {
        List<String> notices = new ArrayList<>();
        final List<DocsResponseBean.DocsBean> shown = new ArrayList<>();
        if (noticeList != null) {
            for (DocsResponseBean.DocsBean docs : noticeList) {
                if (docs != null) {
                    if (!TextUtils.isEmpty(docs.getDocTitle())) {
                        notices.add(docs.getDocTitle());
                        shown.add(docs);
                    }
                }
            }
        }
        // addNotice is called even with an empty list. Flipping, the item click listener and the
        // tvMore listener are only set when at least one title exists.
        holder.noticeView.addNotice(notices);
        if(notices.size()!=0) {
            holder.noticeView.startFlipping();
            holder.noticeView.setOnNoticeClickListener(new NoticeView.OnNoticeClickListener() {
                @Override
                public void onNotieClick(int position, String notice) {
                    // The click position indexes the shown (non-empty title) entries.
                    if (position<shown.size()) {
                        final DocsResponseBean.DocsBean docs=shown.get(position);
                        if (docs != null) {
                            // Entries without a doc id ignore the click, since the detail screen
                            // is opened by docId.
                            if (!TextUtils.isEmpty(docs.getDocid())) {
                                Intent intent = new Intent(holder.itemView.getContext(), NoticeDetailCommentActivity.class);
                                intent.putExtra("docId", docs.getDocid());
                                intent.putExtra("queryType", "OA_NOTICE");
                                intent.putExtra("queryId", queryId);
                                intent.putExtra("empCode",empCode);
                                holder.itemView.getContext().startActivity(intent);
                            }
                        }
                    }
                }
            });
            // Opens the full notice list with queryType "OA_NOTICE" and the same queryId and
            // empCode.
            holder.tvMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(holder.itemView.getContext(), NoticeListActivity.class);
                    intent.putExtra("queryType", "OA_NOTICE");
                    intent.putExtra("queryId", queryId);
                    intent.putExtra("empCode",empCode);
                    holder.itemView.getContext().startActivity(intent);
                }
            });
        }
    }

    /**
     * With news present, the header's no-data text is cleared and the header opens the "OA_NEWS"
     * list with queryId. With no news, the text is left as the layout set it and no click listener
     * is attached.
     */
    private void onBindNewsLable(final NewsLableAppHolder holder) {
        if(newsList!=null&&newsList.size()>0){
            holder.news_no_data_tv.setText("");
        }
        if(newsList==null||newsList.size()==0){
            return;
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(holder.itemView.getContext(),NoticeListActivity.class);
                intent.putExtra("queryType","OA_NEWS");
                intent.putExtra("queryId",queryId);
                holder.itemView.getContext().startActivity(intent);

            }
        });
    }

    /**
     * Same as onBindNewsLable, but for lHList, using queryType "BRIGHT_NEWS".
     */
    private void onBindLHLable(final NewsLableAppHolder holder){
            if(lHList!=null&&lHList.size()>0){
                holder.news_no_data_tv.setText("");
            }
            if(lHList==null||lHList.size()==0){
                return;
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(holder.itemView.getContext(),NoticeListActivity.class);
                    intent.putExtra("queryType","BRIGHT_NEWS");
                    intent.putExtra("queryId",queryId);
                    holder.itemView.getContext().startActivity(intent);
                }
            });
    }

     private void onBindLHItem(final NewsItemAppHolder holder, int position){
         // Rebuilds the offset of the second section from the same counts as getItemCount. The
         // offset is the notice row (plus gallery), the app tiles, the "more" tile and the news
         // header, then the news items and the second header.
         if(lHList!=null&&lHList.size()>0){
             int count=0;
             if(appMgr==null){
                 count=hasCover()?2:1;
             }else {
                 count=appMgr.getCount()+(hasCover()?2:1);
             }
             count+=2;//更多+新闻标题
             // 再跳过新闻条目和活动标题
             final int pos=position-count-newsList.size()-1;
             // Without a cover, 3 apps and 2 news: count = 3+1+2 = 6. The first item sits at
             // position 9, so pos = 9-6-2-1 = 0.
             final DocsResponseBean.DocsBean bean=lHList.get(pos);
             if(bean!=null){
                 // Null title or date fields become empty text. The "new" marker shows only for
                 // unread documents, and the image falls back to the default picture.
                 holder.tvTitle.setText(TextUtils.isEmpty(bean.getDocTitle())?"":bean.getDocTitle());
                 holder.tvTime.setText(TextUtils.isEmpty(bean.getDocDateTime())?"":bean.getDocDateTime());
                 holder.imgNoticeNew.setVisibility(bean.isDocIsRead()?View.GONE:View.VISIBLE);
                 ImageLoaderUtils.loadImage(holder.img.getContext(), holder.img, bean.getDocImageUrl(), R.drawable.notice_and_news_default_pic);
                 holder.itemView.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                         // Opens the detail screen with queryType "BRIGHT_NEWS" only when the
                         // document has an id.
                         if(!TextUtils.isEmpty(bean.getDocid())) {
                             Intent intent = new Intent(holder.itemView.getContext(), NoticeDetailCommentActivity.class);
                             intent.putExtra("queryType", "BRIGHT_NEWS");
                             intent.putExtra("docId", bean.getDocid());
                             intent.putExtra("queryId", queryId);
                             intent.putExtra("empCode",empCode);
                             holder.itemView.getContext().startActivity(intent);
                         }
                     }
                 });
             }
         }
     }

    private void onBindNewsItem(final NewsItemAppHolder holder,int position) {
        if(newsList!=null&&newsList.size()>0){
            int count=0;
            if(appMgr==null){
                count=hasCover()?2:1;
            }else {
                count=appMgr.getCount()+(hasCover()?2:1);
            }
            count+=2;//更多+新闻标题
            // count is the position of the first news item. Without a cover and with 3 apps it is
            // 3+1+2 = 6, so position 6 maps to newsList index 0.
            final int pos=position-count;
            final DocsResponseBean.DocsBean bean=newsList.get(pos);
            if(bean!=null){
                holder.tvTitle.setText(TextUtils.isEmpty(bean.getDocTitle())?"":bean.getDocTitle());
                holder.tvTime.setText(TextUtils.isEmpty(bean.getDocDateTime())?"":bean.getDocDateTime());
                holder.imgNoticeNew.setVisibility(bean.isDocIsRead()?View.GONE:View.VISIBLE);
                ImageLoaderUtils.loadImage(holder.img.getContext(), holder.img, bean.getDocImageUrl(), R.drawable.notice_and_news_default_pic);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the detail screen with queryType "OA_NEWS" only when the document
                        // has an id.
                        if(!TextUtils.isEmpty(bean.getDocid())) {
                            Intent intent = new Intent(holder.itemView.getContext(), NoticeDetailCommentActivity.class);
                            intent.putExtra("queryType", "OA_NEWS");
                            intent.putExtra("docId", bean.getDocid());
                            intent.putExtra("queryId", queryId);
                            intent.putExtra("empCode",empCode);
                            holder.itemView.getContext().startActivity(intent);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void stateToggleRefresh() {
        if (appMgr != null) {
            // Refreshes each app tile by mapping app index i to adapter position i+1, plus 1 more
            // when there is a cover. The "more" tile and the document sections are not notified.
            int count = appMgr.appCount();
            for (int i = 0; i < count; i++) {
                notifyItemChanged((hasCover()?1:0)+(i + 1));
            }
        }
    }

    @Override
    public void onAppChanged(long appId, long appHisId, int index) {
        // The same index-to-position mapping as stateToggleRefresh. With a cover, index 0 is
        // position 2, where getItemViewType starts the tiles.
        notifyItemChanged((hasCover()?1:0)+(index + 1));
    }

    @Override
    public void onAppAdd(long appId, long appHisId, int index) {
        // When the service-order setting is on, the app list is re-sorted in place before
        // notifying. That can move existing tiles, which is why a full refresh follows the
        // targeted insert.
        if( VAppConfigManager.getInstance().isAppUseServiceOrder()){
            Collections.sort(appMgr.getApps(), new SortComparator());
        }
        // Adding a tile shifts the "more" tile and both document sections down.
        // notifyDataSetChanged and stateToggleRefresh rebind everything after the insert notice.
        notifyItemInserted((hasCover()?1:0)+(index + 1));
        notifyDataSetChanged();
        stateToggleRefresh();
    }

    @Override
    public void onAppRemove(long appId, long appHisId, int index) {
        // Removal also shifts every later section up, so the full refresh follows the targeted
        // notice.
        notifyItemRemoved((hasCover()?1:0)+(index + 1));
        notifyDataSetChanged();
    }

    /**
     * Overrides the base with an empty body, so calling it through this adapter has no effect.
     */
    @Override
    public void showUnreadCount4Tab(IPortal portal) {
    }

    /**
     * The list setters and setQueryId only store values and do not notify. Callers must trigger a
     * refresh for the new rows or counts to appear.
     */
    public void setNoticeList(List<DocsResponseBean.DocsBean> noticeList) {
        this.noticeList = noticeList;
    }

    public void setNewsList(List<DocsResponseBean.DocsBean> newsList) {
        this.newsList = newsList;
    }

    public void setlHList(List<DocsResponseBean.DocsBean> lHList) {
        this.lHList = lHList;
    }

    public void setQueryId(String queryId) {
        this.queryId = queryId;
    }

    /**
     * Gives every row except app tiles the full grid width, so only app tiles share a row, one
     * column each.
     */
    public static class GDSetupAppColSpanLookup extends GridLayoutManager.SpanSizeLookup {
        protected GDAppsAdapter adapter;
        protected GridLayoutManager layoutManager = null;

        public GDSetupAppColSpanLookup(SetupAppAdapter adapter, GridLayoutManager layoutManager) {
            super();
            // The cast requires a GDAppsAdapter instance; any other SetupAppAdapter throws
            // ClassCastException here.
            this.adapter = (GDAppsAdapter) adapter;
            this.layoutManager = layoutManager;
        }

        @Override
        public int getSpanSize(int position) {
            int viewType = adapter.getItemViewType(position);
            // Returns the grid's column count for all the types added by this adapter and for the
            // gallery. Only VIEW_TYPE_ITEM, or any other type, falls through to a single column.
            return (viewType == VIEW_TYPE_GALLERY || viewType == VIEW_TYPE_NOTICE||viewType == VIEW_TYPE_NEWS_LABLE||viewType == VIEW_TYPE_NEWS_ITEM||viewType == VIEW_TYPE_LH_LABLE||viewType == VIEW_TYPE_LH_ITEM) ? layoutManager.getSpanCount() : 1;
        }
    }
}
