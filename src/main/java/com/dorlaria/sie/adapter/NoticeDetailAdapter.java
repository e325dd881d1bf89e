/*
 * Feeds a RecyclerView that shows an article followed by its comments. Position 0 is a WebView
 * with the article HTML, position 1 is a row with read and like totals plus a write button, and
 * each later position is one comment from gdNewsCommentVs at index position minus 2. The host
 * supplies data through the setters and reacts to taps through NoticePariseInterface. A like tap
 * updates the adapter's own counter and flag first, then calls the interface and
 * notifyDataSetChanged to redraw. Before loading, the article HTML goes through a fixed chain of
 * regex rewrites that force image width, font size and line height.
 */
package com.dorlaria.sie.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chinasie.vchatplus.project012.R;
import com.dorlaria.app.BaseApp;
import com.dorlaria.chat.keyboard.util.EmojiUtil;
import com.dorlaria.sie.bean.GdNewsCommentV;
import com.dorlaria.utils.ImageLoaderUtils;
import com.dorlaria.utils.NetworkUtils;

import java.nio.charset.StandardCharsets;
import java.util.List;

public class NoticeDetailAdapter extends RecyclerView.Adapter{

    /**
     * View types are consecutive ints starting at 291. getItemViewType returns only the WEBVIEW,
     * READ and COMMENT types, and onCreateViewHolder builds holders for exactly those three.
     */
    protected final int ITEM_VIEW_TYPE_WEBVIEW = 291;
    protected final int ITEM_VIEW_TYPE_READ = ITEM_VIEW_TYPE_WEBVIEW +1;
    protected final int ITEM_VIEW_TYPE_DIANZHANG = ITEM_VIEW_TYPE_WEBVIEW +2;
    protected final int ITEM_VIEW_TYPE_COMMENT = ITEM_VIEW_TYPE_WEBVIEW +3;

    protected List<GdNewsCommentV> gdNewsCommentVs;
    protected Context context;
    protected String readCount = "";
    /**
     * Kept as a decimal string because the like handler parses it with Integer.parseInt and writes
     * the new total back. The "0" default and the setter's empty-to-"0" rule keep that parse from
     * failing on empty input.
     */
    protected String pariseTotal = "0";
    protected String readTotal = "";
    protected String docContent;
    protected String isParise;//1点赞，0没有点赞
    /**
     * Optional callback. While it is null, like taps and the write button do nothing.
     */
    protected NoticePariseInterface pariseInterface;
    /**
     * 常规状态(还有更多)
     */
    public static final int PULLUP_LOAD_MORE = 0;
    /**
     * 正在加载
     */
    public static final int LOADING_MORE = 1;
    /**
     * 没有更多加载
     */
    public static final int NO_LOAD_MORE = 2;
    protected static final int TYPE_ITEM = 295; // 普通评论
    protected static final int TYPE_FOOTER = 296; // 加脚

    public class WebViewHolder extends RecyclerView.ViewHolder {
        /**
         * 资讯详情
         */
        public WebView webView;

        public WebViewHolder(View itemView) {
            super(itemView);
            initView(itemView);
        }

        private void initView(View itemView) {
            webView = (WebView) itemView.findViewById(R.id.webview);
        }
    }

    public class ReadWriteHolder extends RecyclerView.ViewHolder {
        /**
         * 阅读次数
         */
        public TextView readCountTv;
        public TextView dianzTv;
        public ImageView praiseImg;
        public TextView writeTv;

        public ReadWriteHolder(View itemView) {
            super(itemView);
            initView(itemView);
        }

        private void initView(View itemView) {
            readCountTv = (TextView) itemView.findViewById(R.id.tv_read_count_record);
            dianzTv = (TextView) itemView.findViewById(R.id.dianz_tv);
            writeTv = (TextView) itemView.findViewById(R.id.write_tv);
            praiseImg = (ImageView) itemView.findViewById(R.id.img_praise);
        }
    }
    public class CommentHolder extends RecyclerView.ViewHolder{
        /**
         * 评论人的头像
         */
        public ImageView headerImg;
        public TextView nameTv;
        public TextView dianzTv;
        public TextView txt_comment;
        public ImageView imgPraise;

        public RelativeLayout manRL;
        public TextView manNameTv;
        public ImageView manPraise;
        public TextView man_comment;

        public ImageView topImg;

        public CommentHolder(View itemView) {
            super(itemView);
            initView(itemView);
        }

        private void initView(View itemView) {
            headerImg = (ImageView) itemView.findViewById(R.id.img_avatar);
            nameTv = (TextView) itemView.findViewById(R.id.txt_username);
            dianzTv = (TextView) itemView.findViewById(R.id.dianz_tv);
            txt_comment = (TextView) itemView.findViewById(R.id.txt_comment);
            imgPraise = (ImageView) itemView.findViewById(R.id.img_praise);

            manRL = (RelativeLayout) itemView.findViewById(R.id.man_rl);
            manNameTv = (TextView) itemView.findViewById(R.id.man_name_tv);
            manPraise = (ImageView) itemView.findViewById(R.id.man_praise);
            man_comment = (TextView) itemView.findViewById(R.id.man_comment);

            topImg = (ImageView) itemView.findViewById(R.id.img_top);
        }
    }

    /**
     * The list must be non-null, because getItemCount calls size() on it. The reference is stored
     * as given, so edits to that list show after the next notify call.
     */
    public NoticeDetailAdapter(List<GdNewsCommentV> gdNewsCommentVs, Context context) {
        this.gdNewsCommentVs = gdNewsCommentVs;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any other view type, but getItemViewType only returns the three handled
        // here.
        RecyclerView.ViewHolder holder = null;
        View view;
        if(viewType == ITEM_VIEW_TYPE_WEBVIEW){
            view = LayoutInflater.from(context).inflate(R.layout.activity_webview_item,parent,false);
            holder = new WebViewHolder(view);
        }else if(viewType == ITEM_VIEW_TYPE_READ){
            view = LayoutInflater.from(context).inflate(R.layout.activity_read_write_record_item,parent,false);
            holder = new ReadWriteHolder(view);
        }else if(viewType == ITEM_VIEW_TYPE_COMMENT){
            view = LayoutInflater.from(context).inflate(R.layout.activity_record_list_item_comment,parent,false);
            holder = new CommentHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binding picks the row kind by position, the same way getItemViewType does. The
        // instanceof checks skip a holder whose class does not match its position.
        if(position == 0){
            if (holder != null && holder instanceof WebViewHolder) {
                onBindWebViewHolder((WebViewHolder) holder, position);
            }
        }else if(position == 1){
            if (holder != null && holder instanceof ReadWriteHolder) {
                onReadAndWriteHolder((ReadWriteHolder) holder, position);
            }
        }else{
            if (holder != null && holder instanceof CommentHolder) {
                onBindCommentHolder((CommentHolder) holder, position);
            }
        }
    }

    protected void onReadAndWriteHolder(ReadWriteHolder holder, int position) {
        holder.readCountTv.setText(readTotal);
        holder.dianzTv.setText(pariseTotal);

        // The icon only changes the count when the network check passes. Otherwise it shows a
        // toast and leaves pariseTotal and isParise unchanged.
        holder.praiseImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(pariseInterface != null){
                    if (!NetworkUtils.checkNet(BaseApp.getInstance().getApplicationInstance())) {
                        Toast.makeText(context, "网络连接不可用，请稍后再试!", Toast.LENGTH_SHORT).show();
                    }else{
                        String type;
                        // Toggle example: with pariseTotal "5" and isParise "1", a tap makes the
                        // total "4", sends type "I" and sets isParise to "0". A second tap brings
                        // it back to "5" and sends "A". Any other isParise value, including null,
                        // counts as not liked.
                        if(!TextUtils.isEmpty(isParise) && isParise.equalsIgnoreCase("1")){
                            pariseTotal = (Integer.parseInt(pariseTotal) -1) + "";
                            type = "I";
                            isParise = "0";
                        }else{
                            pariseTotal = (Integer.parseInt(pariseTotal) + 1) + "";
                            type = "A";//点赞
                            isParise = "1";
                        }
                        // The counter and flag change before the callback, so the row shows the
                        // new state without waiting for the callback's work. notifyDataSetChanged
                        // then rebinds every visible row, including the article row, whose bind
                        // runs showContent again.
                        pariseInterface.savePariseRecord(type);
                        NoticeDetailAdapter.this.notifyDataSetChanged();
                    }

                }
            }
        });

        holder.writeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(pariseInterface != null){
                    pariseInterface.toRecordActivity();
                }
            }
        });

        // Both branches set an image, because a recycled holder may still show the other icon.
        if(!TextUtils.isEmpty(isParise) && isParise.equalsIgnoreCase("1")){
            holder.praiseImg.setImageResource(R.drawable.dianz_ready_bg);
        }else {
            holder.praiseImg.setImageResource(R.drawable.dianz_not_bg);
        }
    }

    protected void onBindCommentHolder(CommentHolder holder, int position) {
        // Comments start at adapter position 2, so position 2 shows list item 0.
        int index = position - 2;
        if(index >= 0){
            final GdNewsCommentV commentV = gdNewsCommentVs.get(index);

            // isShow and isParise must be non-null, since equalsIgnoreCase is called on them. An
            // isShow of "0" replaces the user's name and avatar with the default ones.
            if(commentV.isShow.equalsIgnoreCase("0")){//匿名
                holder.headerImg.setImageResource(R.drawable.default_avatar);
                holder.nameTv.setText("匿名用户");
            }else{
                holder.nameTv.setText(commentV.userName);
                if(TextUtils.isEmpty(commentV.avatar)){
                    holder.headerImg.setImageResource(R.drawable.default_avatar);
                }else {
                    ImageLoaderUtils.loadAvatar(context,holder.headerImg,commentV.avatar);
                }
            }
            holder.dianzTv.setText(commentV.pariseCount);
            holder.txt_comment.setText(EmojiUtil.getEmojiText(commentV.content,holder.man_comment.getPaint()));
            holder.imgPraise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(pariseInterface != null){
                        if(!NetworkUtils.checkNet(BaseApp.getInstance().getApplicationInstance())){
                            Toast.makeText(context, "网络连接不可用，请稍后再试!", Toast.LENGTH_SHORT).show();
                        }else{
                            // Same toggle as the article like, but for one comment. For example,
                            // pariseCount "3" with isParise "0" becomes "4", and "A" is sent with
                            // the commentId turned into a string. The null-to-"0" guard runs only
                            // on the add path; the remove path parses pariseCount as it is.
                            if(commentV.isParise.equalsIgnoreCase("1")){
                                commentV.isParise = "0";
                                commentV.pariseCount = (Integer.parseInt(commentV.pariseCount) -1) + "";
                                pariseInterface.saveCommentParise(commentV.commentId + "","I");
                            }else{
                                pariseInterface.saveCommentParise(commentV.commentId + "","A");

                                commentV.isParise = "1";
                                if(commentV.pariseCount == null){
                                    commentV.pariseCount = "0";
                                }
                                commentV.pariseCount = (Integer.parseInt(commentV.pariseCount) + 1) + "";
                            }
                            // Rebinds all visible rows, so this comment row redraws from the
                            // updated commentV fields.
                            NoticeDetailAdapter.this.notifyDataSetChanged();
                        }
                    }
                }
            });

            if(commentV.isParise.equalsIgnoreCase("1")){
                holder.imgPraise.setImageResource(R.drawable.dianz_ready_bg);
            }else {
                holder.imgPraise.setImageResource(R.drawable.dianz_not_bg);
            }
            // Only a display value of exactly 999 shows topImg. Both branches set visibility so a
            // recycled row does not keep an old marker.
            if(commentV.display == 999){
                holder.topImg.setVisibility(View.VISIBLE);
            }else{
                holder.topImg.setVisibility(View.GONE);
            }

            // The reply block is shown only when replayContent is non-empty and hidden otherwise,
            // again so recycled rows stay correct.
            if(!TextUtils.isEmpty(commentV.replayContent)){
                holder.manRL.setVisibility(View.VISIBLE);
                holder.man_comment.setText(EmojiUtil.getEmojiText(commentV.replayContent,holder.man_comment.getPaint()));
            }else{
                holder.manRL.setVisibility(View.GONE);
            }
        }

    }

    protected void onBindWebViewHolder(WebViewHolder holder, int position) {
        //加载webview内容
        if(!TextUtils.isEmpty(docContent)){
            showContent(docContent,holder.webView);
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Must agree with onBindViewHolder's position checks: 0 is the article, 1 is the read/like
        // row, and everything after is a comment.
        return position == 0 ? ITEM_VIEW_TYPE_WEBVIEW : position == 1 ? ITEM_VIEW_TYPE_READ : ITEM_VIEW_TYPE_COMMENT;
    }

    @Override
    public int getItemCount() {
        // Two fixed rows plus one per comment, so an empty list still gives 2 items.
        return gdNewsCommentVs.size() + 2;
    }

    /**
     * 显示文章内容
     */
    private void showContent(String docContent, WebView webview) {
        if (!TextUtils.isEmpty(docContent)) {
            // Zoom, wide viewport and overview mode make the page fit the screen width. File
            // access is turned off for the article content.
            WebSettings ws = webview.getSettings();
            ws.setJavaScriptEnabled(true);
            ws.setAllowFileAccess(false);// 文章内容不访问本地文件夹下的内容
            ws.setBuiltInZoomControls(true);
            ws.setSupportZoom(true);
            ws.setUseWideViewPort(true);
            ws.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);// 设置内容字体的大小
            ws.setUseWideViewPort(true);

            ws.setLoadWithOverviewMode(true);
            ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            ws.setDefaultTextEncodingName("utf-8");
            ws.setAppCacheEnabled(true); // enable WebView Cache 自带的web缓存模式
            ws.setCacheMode(WebSettings.LOAD_DEFAULT);

            // Order matters, because each rewrite works on the previous one's output. The style
            // block is prepended only after the font-size rewrite, so that rewrite never sees the
            // block's own font-size rule.
            String finalText = docContent;
            finalText = repalceImageWidthAndStyle(finalText);
            finalText = repalceImageWidth(finalText);
            finalText = repalceImageHeight(finalText);
            finalText = chageFotSize(finalText);
            finalText = addStyleFotSize(finalText);
            finalText = chageFontSizeFinal(finalText);
            finalText = chageFontLinHeighteFinal(finalText);

            webview.getSettings().setLayoutAlgorithm(
                    WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webview.setVerticalScrollBarEnabled(false);
            webview.setVerticalScrollbarOverlay(false);
            webview.setHorizontalScrollBarEnabled(false);
            webview.setHorizontalScrollbarOverlay(false);

            // The data goes in as base64, so "%" and "#" in the article are not read as URL
            // escapes. The charset comes from the MIME type.
            webview.loadData(Base64.encodeToString(finalText.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING), "text/html; charset=utf-8", "base64");
        }
    }

    private String chageFontLinHeighteFinal(String content) {
        // The lazy match stops at the first semicolon. For example, style="line-height:20px;
        // color:red" becomes  style="line-height: 50pt; color:red", with the other declarations
        // kept.
        String reg = "style=\"line-height:(.*?);";
        String replaceStr = " style=\"line-height: 50pt;";
        content = content.replaceAll(reg, replaceStr);
        return content;
    }

    private String chageFontSizeFinal(String content) {
        // Each match runs from " size=" to the next double quote and is rewritten to size="6".
        String reg = " size=(.*?)\"";
        String replaceStr = " size=\"6\"";// 设置font值
        content = content.replaceAll(reg, replaceStr);
        return content;
    }

    private String addStyleFotSize(String content) {
        // 在内容前添加<style>标签
        String reg = "<style type=\"text/css\">"
                + " html{ font-size: 40px;  line-height: 250%;}" + "</style>";
        // The rules are placed before all article markup and set a 40px root font size and 250%
        // line height.
        content = reg + content;
        return content;
    }

    private String chageFotSize(String content) {
        // The lazy match runs to the next double quote, so later declarations in the same
        // attribute are lost. For example, font-size: 12px; color: red" becomes font-size :40px".
        String reg = "font-size: (.*?)\"";
        String replaceStr = "font-size :40px\"";
        content = content.replaceAll(reg, replaceStr);
        return content;
    }

    private String repalceImageWidthAndStyle(String content) {
        String reg = "<img";
        // Only image tags are changed, not other text holding "img". For example, <img src=
        // becomes <img style=" width: 100%"  src=
        String replaceStr = "<img style=\" width: 100%\" ";
        // The inserted value has a space right after its opening quote, so the later
        // style="(height|width) pattern does not match it.
        content = content.replaceAll(reg, replaceStr);
        return content;
    }

    private String repalceImageHeight(String content) {
        // Removes a whole style attribute that begins with height, up to its closing quote. For
        // example, style="height:20px" becomes an empty string.
        String reg = "style=\"height(.*?)\"";
        String replaceStr = "";
        content = content.replaceAll(reg, replaceStr);
        return content;
    }

    private String repalceImageWidth(String content) {
        // Replaces the entire attribute, not only the size. For example,
        // style="width:300px;border:0" becomes style="width: 100%", which drops the border.
        String reg = "style=\"(height|width)(.*?)\"";
        String replaceStr = "style=\"width: 100%\"";
        content = content.replaceAll(reg, replaceStr);
        return content;
    }

    public void setDocContent(String docContent) {
        this.docContent = docContent;
    }

    /**
     * Replaces the list without notifying, so the caller must call a notify method for the rows to
     * change.
     */
    public void setGdNewsCommentVs(List<GdNewsCommentV> gdNewsCommentVs) {
        this.gdNewsCommentVs = gdNewsCommentVs;
    }

    public void setReadCount(String readCount) {
        this.readCount = readCount;
    }

    public void setPariseTotal(String pariseTotal) {
        // Null or empty input becomes "0", which keeps the like handler's Integer.parseInt from
        // failing on it.
        this.pariseTotal = TextUtils.isEmpty(pariseTotal) ? "0" : pariseTotal;
    }

    public void setIsParise(String isParise) {
        this.isParise = isParise;
    }

    public void setPariseInterface(NoticePariseInterface pariseInterface) {
        this.pariseInterface = pariseInterface;
    }

    public void setReadTotal(String readTotal) {
        this.readTotal = readTotal;
    }

    /**
     * type is "A" for a new like and "I" for taking one back, as sent by both like handlers.
     * toRecordActivity is called only from the write button.
     */
    public interface NoticePariseInterface{
        void savePariseRecord(String type);
        void saveCommentParise(String commentId,String type);
        void toRecordActivity();
    }
}
