/*
 * Shows a list of notice or news documents headed by a search row. Position 0 always holds the
 * search holder and each later position p shows data element p-1, so the count is the data size
 * plus one. queryType decides how each row shows its image. Tapping a row that has a doc id opens
 * NoticeDetailCommentActivity with the doc id plus the query type, query id and emp code stored on
 * the adapter. The setters only store values, which are read at bind or click time.
 */
package com.dorlaria.sie.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinasie.vchatplus.project012.R;
import com.dorlaria.contact.widget.PublicSearch;
import com.dorlaria.sie.activity.NoticeDetailCommentActivity;
import com.dorlaria.sie.bean.DocsResponseBean;
import com.dorlaria.utils.ImageLoaderUtils;

import java.util.List;

public class NoticeAdapter extends RecyclerView.Adapter {
    protected List<DocsResponseBean.DocsBean> data;
    protected Context context;
    /**
     * Row kinds returned by getItemViewType: the search header first, normal document rows after
     * it.
     */
    protected final int ITEM_VIEW_TYPE_TOP = 291;
    protected final int ITEM_VIEW_TYPE_NOR = 292;
    /**
     * Given to the search widget when the header binds; if it is still null then, the widget's
     * listener is left unchanged.
     */
    protected PublicSearch.OnPubicSearchListener onPubicSearchListener;
    protected String queryType;
    protected String queryId;
    protected String empCode;

    public NoticeAdapter(Context context, List<DocsResponseBean.DocsBean> data) {
        this.context = context;
        this.data = data;
    }

    public void setEmpCode(String empCode){
        this.empCode = empCode;
    }

    public void setOnPubicSearchListener(PublicSearch.OnPubicSearchListener onPubicSearchListener){
        this.onPubicSearchListener = onPubicSearchListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Only the two codes from getItemViewType reach here; any other value would leave the
        // holder null.
        RecyclerView.ViewHolder holder = null;
        if(viewType == ITEM_VIEW_TYPE_TOP) {
            View view = LayoutInflater.from(context).inflate(R.layout.notice_news_search, parent, false);
            holder = new SearchViewHolder(view);
        } else if(viewType == ITEM_VIEW_TYPE_NOR){

            View view = LayoutInflater.from(context).inflate(R.layout.item_notice_list, parent, false);
            holder = new NoticeViewHolder(view);
        }

        return holder;
    }

    @Override
    public int getItemViewType(int position) {

        // The type depends only on position, so with 3 documents positions 0 to 3 give TOP, NOR,
        // NOR, NOR.
        return position == 0 ? ITEM_VIEW_TYPE_TOP : ITEM_VIEW_TYPE_NOR;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (0 == position) {
            if (null != holder && holder instanceof SearchViewHolder) {
                SearchViewHolder searchVH = (SearchViewHolder) holder;

                if (onPubicSearchListener != null) {
                    searchVH.publicSearch.setOnPubicSearchListener(onPubicSearchListener);
                }
            }
        } else {
            if (null != holder && holder instanceof NoticeViewHolder) {
                final NoticeViewHolder noticeVH = (NoticeViewHolder) holder;
                // Steps past the header: position 1 reads element 0 and position 3 reads element
                // 2.
                position = position - 1;
                final DocsResponseBean.DocsBean docs = data.get(position);
                if (null != docs) {

                    // "OA_NEWS" and any other or null type load the document image with the
                    // default picture as placeholder; "OA_NOTICE" hides the image and gives the
                    // title at least two lines.
                    if("OA_NEWS".equals(queryType)) {
                        noticeVH.img.setVisibility(View.VISIBLE);
                        ImageLoaderUtils.loadImage(noticeVH.img.getContext(), noticeVH.img,
                                docs.getDocImageUrl(), R.drawable.notice_and_news_default_pic);
                    } else if("OA_NOTICE".equals(queryType)){

                        noticeVH.img.setVisibility(View.GONE);
                        noticeVH.tvTitle.setMinLines(2);

                    } else {

                        noticeVH.img.setVisibility(View.VISIBLE);
                        ImageLoaderUtils.loadImage(noticeVH.img.getContext(), noticeVH.img,
                                docs.getDocImageUrl(), R.drawable.notice_and_news_default_pic);
                    }

                    // A null or empty title or time is shown as an empty string.
                    noticeVH.tvTitle.setText(TextUtils.isEmpty(docs.getDocTitle()) ? "" : docs.getDocTitle());
                    noticeVH.tvTime.setText(TextUtils.isEmpty(docs.getDocDateTime()) ? "" : docs.getDocDateTime());

                    // Unread documents show the new marker and read ones hide it.
                    noticeVH.imgNoticeNew.setVisibility( docs.isDocIsRead() ? View.GONE : View.VISIBLE);
                    noticeVH.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A row with an empty doc id ignores taps.
                            if (!TextUtils.isEmpty(docs.getDocid())) {
                                Intent intent = new Intent(noticeVH.itemView.getContext(), NoticeDetailCommentActivity.class);
                                intent.putExtra("docId", docs.getDocid());
                                // These fields are read when the tap happens, so values set after
                                // binding are still sent.
                                intent.putExtra("queryType", queryType);
                                intent.putExtra("queryId", queryId);
                                intent.putExtra("empCode", empCode);
                                noticeVH.itemView.getContext().startActivity(intent);
                            }
                        }
                    });
                }
            }

        }
    }

    @Override
    public int getItemCount() {
        // Null data gives no rows at all, not even the search header.
        return  data == null ? 0 : data.size() + 1 ;
    }

    public void setQueryType(String queryType) {
        this.queryType = queryType;
    }

    public void setQueryId(String queryId) {
        this.queryId = queryId;
    }

    public class NoticeViewHolder extends RecyclerView.ViewHolder {
        public ImageView img;
        public ImageView imgNoticeNew;
        public TextView tvTitle;
        public TextView tvTime;

        public NoticeViewHolder(View view) {
            super(view);

            // View ids are taken from three different generated R classes.
            img = (ImageView) view.findViewById(com.dorlaria.R.id.img);
            imgNoticeNew = (ImageView) view.findViewById(R.id.img_notice_new);
            tvTitle = (TextView) view.findViewById(com.dorlaria.huajiao.R.id.tv_title);
            tvTime = (TextView) view.findViewById(R.id.tv_time);
        }
    }

    public class SearchViewHolder extends RecyclerView.ViewHolder {

        public PublicSearch publicSearch;

        public SearchViewHolder(View view) {
            super(view);

            publicSearch = (PublicSearch) view.findViewById(R.id.public_search);
        }
    }
}
