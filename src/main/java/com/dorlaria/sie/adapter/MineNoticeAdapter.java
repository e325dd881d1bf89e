/*
 * Binds a list of GdNewsCommentV comment records into RecyclerView rows showing avatar, name,
 * praise count, text, review status, a delete button and an optional reply block. Every row uses
 * one layout and one CommentHolder. A praise tap changes the record's flag and count in place,
 * reports the change through ItemClickInterface and then rebinds the whole list. A delete tap only
 * hands the position and id to the interface, while deleteByPosition removes an entry and rebinds.
 * Both taps do nothing until setItemClickInterface has supplied a listener.
 */
package com.dorlaria.sie.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.List;

public class MineNoticeAdapter extends RecyclerView.Adapter {
    /**
     * Held by reference, so praise taps change the caller's elements and deleteByPosition removes
     * from the caller's list.
     */
    protected List<GdNewsCommentV> gdNewsCommentVs;
    protected Context context;
    /**
     * Null until setItemClickInterface is called; while null, praise and delete taps are ignored.
     */
    protected ItemClickInterface itemClickInterface;

    public MineNoticeAdapter(List<GdNewsCommentV> gdNewsCommentVs,Context context) {
        this.gdNewsCommentVs = gdNewsCommentVs;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.activity_record_list_item_comment, parent, false);
        return new CommentHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates CommentHolder.
        onBindCommentHolder((CommentHolder) holder, position);
    }

    protected void onBindCommentHolder(final MineNoticeAdapter.CommentHolder holder, final int index){
        // A negative index skips binding, so the holder keeps whatever it showed before.
        if(index >= 0) {
            final GdNewsCommentV commentV =  gdNewsCommentVs.get(index);
            // A null or empty avatar URL shows the bundled default image instead of calling the
            // loader.
            if (TextUtils.isEmpty(commentV.avatar)) {
                holder.headerImg.setImageResource(R.drawable.default_avatar);
            } else {
                ImageLoaderUtils.loadAvatar(context, holder.headerImg, commentV.avatar);
            }
            holder.nameTv.setText(commentV.userName);
            holder.dianzTv.setText(commentV.pariseCount);
            // Emoji are sized with the paint of man_comment, not txt_comment.
            holder.txt_comment.setText(EmojiUtil.getEmojiText(commentV.content,holder.man_comment.getPaint()));

            // Each bind attaches a new listener that captures this item's record, replacing the
            // one from the item the recycled holder showed before.
            holder.imgPraise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemClickInterface != null){
                        // Checked before any state change, so an offline tap only shows a toast
                        // and leaves the flag and count as they were.
                        if(!NetworkUtils.checkNet(BaseApp.getInstance().getApplicationInstance())){
                            Toast.makeText(context, "网络连接不可用，请稍后再试!", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // A flag of "1" (any case) means already praised: the tap sets "0", lowers
                        // the count (for example "5" becomes "4") and sends type "I". Otherwise it
                        // sends "A", sets "1" and raises the count by one.
                        if(commentV.isParise.equalsIgnoreCase("1")){
                            //取消点赞
                            commentV.isParise = "0";
                            commentV.pariseCount = "" + (Integer.parseInt(commentV.pariseCount) - 1);
                            itemClickInterface.saveCommentParise(""+commentV.commentId, "I");

                        }else{
                            itemClickInterface.saveCommentParise(""+commentV.commentId, "A");
                            commentV.isParise = "1";
                            commentV.pariseCount = "" + (Integer.parseInt(commentV.pariseCount) + 1);
                        }
                        // Rebinds every row so the icon and count show the changed record; the
                        // local record is changed whatever saveCommentParise does.
                        notifyDataSetChanged();
                    }

                }
            });

            // The icon is set from the flag on each bind, so a recycled holder never keeps another
            // item's icon.
            if(commentV.isParise.equalsIgnoreCase("1")){
                holder.imgPraise.setImageResource( R.drawable.dianz_ready_bg);
            }else{
                holder.imgPraise.setImageResource(R.drawable.dianz_not_bg);
            }
            holder.txt_status_tv.setVisibility(View.VISIBLE);
            // Only status "D" (any case) shows the approved label; null, empty or any other status
            // shows the under-review label.
            if(!TextUtils.isEmpty(commentV.status) && "D".equalsIgnoreCase(commentV.status)){
                holder.txt_status_tv.setText("通过");
            }else{
                holder.txt_status_tv.setText("审核中");
            }
            holder.delete_tv.setVisibility(View.VISIBLE);
            // Sends the position captured at bind time plus the comment id; this listener does not
            // remove anything from the list.
            holder.delete_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemClickInterface != null){
                        itemClickInterface.delete(index, ""+commentV.commentId);
                    }
                }
            });

            // The reply block appears only when reply text exists, with a fixed administrator
            // label; otherwise it is GONE so the row collapses.
            if(!TextUtils.isEmpty(commentV.replayContent)){
                holder.manRL.setVisibility(View.VISIBLE);
                holder.man_comment.setText(EmojiUtil.getEmojiText(commentV.replayContent,holder.man_comment.getPaint()));
                holder.manNameTv.setText("管理员");
            }else{
                holder.manRL.setVisibility(View.GONE);
            }

        }
    }
    @Override
    public int getItemCount() {
        return gdNewsCommentVs.size();
    }


    /**
     * Swaps the list reference without notifying, so the rows redraw only after a separate
     * notifyDataSetChanged.
     */
    public void setGdNewsCommentVs(List<GdNewsCommentV> gdNewsCommentVs) {
        this.gdNewsCommentVs = gdNewsCommentVs;
    }

    public void setItemClickInterface(ItemClickInterface itemClickInterface) {
        this.itemClickInterface = itemClickInterface;
    }

    /**
     * get throws for an index outside the list; the element found there is then removed with
     * remove(Object) and all rows are rebound.
     */
    public void deleteByPosition(final int index) {

        GdNewsCommentV comment =  gdNewsCommentVs.get(index);
        if(comment != null){
            gdNewsCommentVs.remove(comment);
            notifyDataSetChanged();
        }

    }

    /**
     * Looks up every row view once when the holder is created, so binding reuses the cached
     * references.
     */
    public class CommentHolder extends RecyclerView.ViewHolder {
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
        public TextView delete_tv;
        public TextView txt_status_tv;
        public CommentHolder(View itemView){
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
            delete_tv = (TextView)itemView.findViewById(R.id.delete_tv);
            txt_status_tv = (TextView)itemView.findViewById(R.id.txt_status_tv);
        }
    }

    /**
     * type is "A" when adding a praise and "I" when withdrawing it; delete receives the row index
     * and the comment id as a string.
     */
    public interface ItemClickInterface{
        void saveCommentParise(String commentId, String type);
        public void delete(int index, String commentId);
    }
}
