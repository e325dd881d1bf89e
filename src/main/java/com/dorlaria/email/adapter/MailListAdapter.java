/*
 * Feeds a RecyclerView with mail rows from a shared list, plus one footer row that always sits
 * after the last mail and shows the load-more state. Item rows are bound from EmailExchangeModel
 * fields, and taps on the more, delete and row areas go to the IMailListView callback with the
 * row's position. An edit mode is kept in isEdite and copied into each model. In that mode the
 * unread dot is swapped for a checkbox whose state is written back into the model's isChecked.
 * Callers change data or state through the public methods, which edit the same list object and
 * then redraw everything with notifyDataSetChanged.
 */
package com.dorlaria.email.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.email.bean.EmailExchangeModel;
import com.dorlaria.email.view.IMailListView;
import com.dorlaria.email.widget.SwipeItemLayout1;
import com.dorlaria.plugin.beans.gen.ContactsExchangeModel;

import java.util.List;

/**
 * 邮件适配器
 */
public class MailListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types returned by getItemViewType; only the TYPE_FOOTER row gets a FooterViewHolder,
     * and every other position is a mail row.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    /**
     * Footer states accepted by changeMoreStatus; onBindViewHolder shows the pull-up text for 0,
     * the loading text for 1, and hides the load layout for 2.
     */
    public final static int PULLUP_LOAD_MORE = 0;
    public final static int LOADING_MORE = 1;
    public final static int NO_LOAD_MORE = 2;
    private int mLoadMoreStatus = PULLUP_LOAD_MORE;
    private LayoutInflater inflater;
    /**
     * Kept by reference and never copied, so every mutator below edits the caller's list object,
     * and getMpMailList returns it. It must not be null, because getItemCount calls size() on it.
     */
    private List<EmailExchangeModel> mpMailList = null;
    private Context mContext;
    private IMailListView mailListView;
    private LinearLayout.LayoutParams params;
    private boolean isEdite = false;//默认是非编辑状态
    /**
     * Chooses whether each row's more icon is VISIBLE or GONE; only the four-argument constructor
     * can set it to false.
     */
    private boolean isVisible = true;//更多选项是否显示

    /**
     * The inflater is created once from the context and reused by onCreateViewHolder for both row
     * types.
     */
    public MailListAdapter(Context mContext, List<EmailExchangeModel> list, IMailListView mailListView) {
        this.mContext = mContext;
        this.mpMailList = list;
        this.mailListView = mailListView;
        inflater = LayoutInflater.from(mContext);
        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
    }

    /**
     * 可设置更多选项是否显示
     *
     * @param isVisible
     */
    public MailListAdapter(Context mContext, List<EmailExchangeModel> list, IMailListView mailListView, boolean isVisible) {
        this.mContext = mContext;
        this.mpMailList = list;
        this.mailListView = mailListView;
        inflater = LayoutInflater.from(mContext);
        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        this.isVisible = isVisible;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Any view type other than the two constants leaves holder null; getItemViewType never
        // produces one.
        if (viewType == TYPE_ITEM) {
            View convertView = inflater.inflate(R.layout.email_list_item_layout, parent, false);
            holder = new MailListViewHolder(convertView);
        } else if (viewType == TYPE_FOOTER) {
            View itemView = inflater.inflate(R.layout.load_more, parent, false);
            holder = new FooterViewHolder(itemView);
        }
        return holder;
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The footer takes the last position, so a MailListViewHolder only receives positions
        // below the list size and get(position) stays in range.
        if (holder instanceof MailListViewHolder) {
            final EmailExchangeModel bean = mpMailList.get(position);
            //更多选项是否显示
            ((MailListViewHolder) holder).email_left_more_img.setVisibility(isVisible ? (View.VISIBLE) : (View.GONE));
            //更多
            ((MailListViewHolder) holder).email_left_more_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (mailListView != null) {
                        mailListView.moreDealEmail(position);
                    }
                }
            });
            //删除

            ((MailListViewHolder) holder).email_left_delete_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Hands both the mail and its position to the callback; this listener removes
                    // nothing itself, removeItem does that.
                    if (mailListView != null) {
                        mailListView.deleteOneItemEmail(bean, position);
                    }
                }
            });
            //标星
            ((MailListViewHolder) holder).email_left_sign_star_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (mailListView != null) {
                    }
                }
            });
            //邮件内部点击
            ((MailListViewHolder) holder).relativeLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    //是当前页面跳转页面还是编辑状态
                    if (isEdite) {
                        ((MailListViewHolder) holder).selectCheckBox.setChecked(!mpMailList.get(position).isChecked);
                    } else {
                        mailListView.toEmailDetail(bean, position);
                    }
                }
            });
            ((MailListViewHolder) holder).email_item_title_tv.setText(bean.subject);
            ((MailListViewHolder) holder).email_item_time_tv.setText(bean.dateTimeSent);
            // A mail with no sender gets an empty name, so a reused row never keeps the previous
            // mail's sender.
            ContactsExchangeModel sendContactModel = bean.sender;
            if (sendContactModel != null) {
                ((MailListViewHolder) holder).email_item_name_tv.setText(sendContactModel.name);
            } else {
                ((MailListViewHolder) holder).email_item_name_tv.setText("");
            }
            ((MailListViewHolder) holder).selectCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                    // Writes the box state into the model so the selection survives recycling and
                    // is restored on rebind in edit mode. setSighReadTv is then called on every
                    // change.
                    mpMailList.get(position).isChecked = isChecked;
                    mailListView.setSighReadTv();

                }
            });
            ((MailListViewHolder) holder).email_item_content_tv.setText(bean.body);
            //设置改变item的字体颜色
            if (bean.isRead) {
                ((MailListViewHolder) holder).email_item_title_tv
                        .setTextColor(mContext.getResources().getColor(R.color.light_gray));
                ((MailListViewHolder) holder).email_item_name_tv
                        .setTextColor(mContext.getResources().getColor(R.color.light_gray));
                ((MailListViewHolder) holder).email_not_read_img.setVisibility(View.INVISIBLE);
            } else {
                ((MailListViewHolder) holder).email_item_title_tv
                        .setTextColor(Color.parseColor("#000000"));
                ((MailListViewHolder) holder).email_item_name_tv
                        .setTextColor(Color.parseColor("#000000"));
                ((MailListViewHolder) holder).email_not_read_img.setVisibility(View.VISIBLE);
            }

            //根据编辑状态决定什么时候显示
            if (isEdite) {
                ((MailListViewHolder) holder).email_not_read_img.setVisibility(View.INVISIBLE);
                ((MailListViewHolder) holder).selectCheckBox.setVisibility(View.VISIBLE);
                ((MailListViewHolder) holder).selectCheckBox.setChecked(mpMailList.get(position).isChecked);
            } else {
                // Read mails get light gray title and sender, unread ones black, and both branches
                // set the colour because holders are reused. In edit mode the dot is always hidden
                // and the checkbox is shown and set from the model. This row's listener is already
                // attached, so if the reused box differs it fires and writes the same value back.
                // Outside edit mode the dot follows isRead again and the checkbox is removed from
                // layout.
                if (bean.isRead) {
                    ((MailListViewHolder) holder).email_not_read_img.setVisibility(View.INVISIBLE);
                } else {
                    ((MailListViewHolder) holder).email_not_read_img.setVisibility(View.VISIBLE);
                }
                ((MailListViewHolder) holder).selectCheckBox.setVisibility(View.GONE);
            }
        } else if (holder instanceof FooterViewHolder) {
            // Footer content depends only on mLoadMoreStatus; a status outside the three constants
            // matches no case and leaves whatever the reused footer showed.
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            switch (mLoadMoreStatus) {
                case PULLUP_LOAD_MORE:
                    footerViewHolder.mLoadLayout.setVisibility(View.VISIBLE);
                    footerViewHolder.mTvLoadText.setText(mContext.getString(R.string.email_up_pull_loadmore_txt));
                    break;
                case LOADING_MORE:
                    footerViewHolder.mLoadLayout.setVisibility(View.VISIBLE);
                    footerViewHolder.mTvLoadText.setText(mContext.getString(R.string.email_down_pull_loading_txt));
                    break;
                case NO_LOAD_MORE:
                    // Hides only the inner layout; the footer row is still counted by getItemCount
                    // and stays at the end.
                    footerViewHolder.mLoadLayout.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Non-static, so each holder is tied to an adapter instance; all views are found once, when
     * the holder is built.
     */
    public class MailListViewHolder extends RecyclerView.ViewHolder {
        TextView email_item_name_tv;
        TextView email_item_time_tv;
        TextView email_item_title_tv;
        TextView email_item_content_tv;
        ImageView email_not_read_img;
        ImageView email_left_more_img;
        ImageView email_left_delete_img;
        ImageView email_left_sign_star_img;
        ImageView email_sign_star_item_img;
        SwipeItemLayout1 itemLayout;
        RelativeLayout relativeLayout;
        CheckBox selectCheckBox;

        public MailListViewHolder(View itemView) {
            super(itemView);
            initView(itemView);
        }

        private void initView(View itemView) {
            email_item_name_tv = (TextView) itemView.findViewById(R.id.email_item_name_tv);
            email_item_time_tv = (TextView) itemView.findViewById(R.id.email_item_time_tv);
            email_item_title_tv = (TextView) itemView.findViewById(R.id.email_item_title_tv);
            email_item_content_tv = (TextView) itemView.findViewById(R.id.email_item_content_tv);
            selectCheckBox = (CheckBox) itemView.findViewById(R.id.checkbox_select);
            email_not_read_img = (ImageView) itemView.findViewById(R.id.email_not_read_img);
            email_sign_star_item_img = (ImageView) itemView.findViewById(R.id.email_sign_star_item_img);
            email_left_more_img = (ImageView) itemView.findViewById(R.id.email_left_more_img);
            email_left_delete_img = (ImageView) itemView.findViewById(R.id.email_left_delete_img);
            email_left_sign_star_img = (ImageView) itemView.findViewById(R.id.email_left_sign_star_img);
            itemLayout = (SwipeItemLayout1) itemView.findViewById(R.id.item_swipe_item_layout);
            relativeLayout = (RelativeLayout) itemView.findViewById(R.id.item_relative_layout);
        }
    }

    /**
     * Returns the text before the first space, e.g. "x y" gives "x", and returns "" for null or
     * empty input. A string with no space comes back whole.
     */
    private String splitDateTime(String dateTime) {
        String[] values;
        if (!TextUtils.isEmpty(dateTime)) {
            values = dateTime.split(" ");
        } else {
            return "";
        }
        return values[0];
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer: three mails give a count of 4, and an empty list still
        // gives 1, the footer alone.
        return mpMailList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is the footer: with three mails, position 3 gives 3 + 1 == 4 and is
        // TYPE_FOOTER, while positions 0 to 2 are TYPE_ITEM.
        return position + 1 == getItemCount() ? TYPE_FOOTER : TYPE_ITEM;

    }

    /**
     * 设置（编辑状态）
     *
     * @param isEdite
     */
    public void setListEditeSelector(boolean isEdite) {
        // Set before the redraw because onBindViewHolder reads this field, not the models' flag,
        // to choose between checkbox and unread dot.
        this.isEdite = isEdite;
        setEditeBoolean(isEdite);
        if (!isEdite) {
            // Leaving edit mode clears every selection so the next edit session starts with no
            // boxes ticked. That call already redraws on a non-empty list, and the line below
            // redraws again.
            setAllItemIsNotCheckNotify();
        }
        //提示更新
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        // An empty list is skipped without error, but a non-empty one needs position to be a valid
        // data index, never the footer's.
        if (mpMailList.size() != 0) {
            //移除数据源
            mpMailList.remove(position);
            notifyDataSetChanged();
        }
    }

    /**
     * 设置item的已读状态
     *
     * @param position
     */
    public void signItemUnReadNotify(int position, boolean isRead) {
        // Sets isRead to the given value in either direction; a null entry is skipped, but the
        // list is still redrawn.
        if (mpMailList.size() != 0) {
            EmailExchangeModel emailExchangeModel = mpMailList.get(position);
            if (emailExchangeModel != null) emailExchangeModel.isRead = isRead;
            //提示更新
            notifyDataSetChanged();
        }
    }

    /**
     * 设置所有item置为未被点击状态
     */
    public void setAllItemIsNotCheckNotify() {
        // Clears isChecked on every mail and redraws, the same effect as
        // signAllItemIsNotCheckedNotify; an empty list does nothing and skips the redraw.
        if (mpMailList.size() != 0) {
            for (int i = 0; i < mpMailList.size(); i++) {
                mpMailList.get(i).isChecked = false;
            }
            //提示更新
            notifyDataSetChanged();
        }

    }

    /**
     * 设置所有item置为已读状态
     */
    public void signAllItemIsReadNotify() {
        // Marks every mail read, so rows rebind with gray text and no unread dot.
        if (mpMailList.size() != 0) {
            for (int i = 0; i < mpMailList.size(); i++) {
                mpMailList.get(i).isRead = true;
            }
            //提示更新
            notifyDataSetChanged();
        }

    }

    /**
     * 设置所有item置为未被点击状态
     */
    public void signAllItemIsNotCheckedNotify() {
        if (mpMailList.size() != 0) {
            for (int i = 0; i < mpMailList.size(); i++) {
                mpMailList.get(i).isChecked = false;
            }
            //提示更新
            notifyDataSetChanged();
        }

    }

    /**
     * 设置（编辑状态）
     *
     * @param isEdite
     */
    private void setEditeBoolean(boolean isEdite) {
        // Copies the edit flag into each model without redrawing; setListEditeSelector does the
        // redraw afterwards.
        if (mpMailList.size() != 0) {
            for (int i = 0; i < mpMailList.size(); i++) {
                EmailExchangeModel emailExchangeModel = mpMailList.get(i);
                emailExchangeModel.isEdite = isEdite;
            }
        }
    }

    /**
     * 更新数据源，提示变化
     *
     * @param list 收件箱
     */
    public void notifyChangedList(List<EmailExchangeModel> list) {
        // Replaces the contents of the held list in place rather than swapping the reference, so
        // the list shared with the caller changes too.
        mpMailList.clear();
        mpMailList.addAll(list);
        notifyDataSetChanged();
    }

    public void notifyMoreChangedList(List<EmailExchangeModel> list) {
        // Appends a page after the existing mails; because the footer position comes from
        // getItemCount, the footer moves to the new end on redraw.
        mpMailList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * 更新加载更多状态
     *
     * @param status
     */
    public void changeMoreStatus(int status) {
        // Stored unchecked; it should be one of the three load constants for the footer to change.
        mLoadMoreStatus = status;
        notifyDataSetChanged();
    }

    /**
     * 收件箱集合
     */
    public List<EmailExchangeModel> getMpMailList() {
        // Returns the live list, so edits made through it show on screen only after one of the
        // notify methods or another redraw.
        return mpMailList;
    }

}
