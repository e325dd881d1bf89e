/*
 * A ViewFlipper that rotates one-line notice rows every 3 seconds with custom in and out
 * animations. Callers fill it from plain strings (addNotice) or from document beans
 * (addNoticeAndNews); each call removes all old rows first. Every row carries its list index as
 * its tag and sends clicks to this view, which looks the title up in mNotices and passes the index
 * and text to OnNoticeClickListener. An empty list shows one placeholder row, and clicks on it are
 * ignored.
 */
package com.dorlaria.sie.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.chinasie.vchatplus.project012.R;
import com.dorlaria.sie.bean.DocsResponseBean;
import com.dorlaria.utils.DimensionUtils;

import java.util.ArrayList;
import java.util.List;

public class NoticeView extends ViewFlipper implements View.OnClickListener {
    private Context mContext;
    private List<String> mNotices;
    private OnNoticeClickListener mOnNoticeClickListener;
    private List<DocsResponseBean.DocsBean> noticeList;
    private int textColor = Color.parseColor("#666666");
    /**
     * textSize 0 means no size attribute was given, so rows use defaultTextSize (14 sp). Otherwise
     * the attribute, read in pixels, is converted to sp.
     */
    private float defaultTextSize = 14;
    private float textSize = 0;

    public NoticeView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Reads the color and size attributes before init; the one-argument constructor keeps the
     * field defaults.
     */
    public NoticeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = getResources().obtainAttributes(attrs, R.styleable.NoticeView);
        textColor = typedArray.getColor(R.styleable.NoticeView_noticeTextColor, textColor);
        textSize = typedArray.getDimension(R.styleable.NoticeView_noticeTextSize, textSize);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        // Sets a 3000 ms flip interval and 5 dp padding on every side.
        setFlipInterval(3000);
        setPadding(dp2px(5f), dp2px(5f), dp2px(5f), dp2px(5f));
        setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.notice_in));
        setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.notice_out));
    }

    public void addNotice(List<String> notices) {
        // Keeps the caller's list by reference, so later changes to it affect which text a click
        // reports.
        mNotices = notices;
        removeAllViews();
        for (int i = 0; i < mNotices.size(); i++) {
            String notice = notices.get(i);
            TextView textView = createTextView(i, notice);
            addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        // The placeholder gets tag 0, but mNotices is empty here, so onClick returns before
        // reading it.
        if (notices.size() == 0) {
            String notice = getContext().getString(R.string.notice_no_data);
            TextView textView = createTextView(0, notice);
            addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Rows are single-line, cut with an end ellipsis and drawn in fake bold.
     */
    private TextView createTextView(int i, String notice) {
        TextView textView = new TextView(mContext);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setSingleLine();
        textView.setText(notice);
        if (textSize == 0) {
            textView.setTextSize(defaultTextSize);
        } else {
            textView.setTextSize(DimensionUtils.pixelsToSp(getContext(), textSize));
        }
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextColor(textColor);
        textView.getPaint().setFakeBoldText(true);
        textView.setTag(i);
        textView.setOnClickListener(this);
        return textView;
    }

    /**
     * Beans that are null or have an empty title get no row, but still get a slot in mNotices. For
     * beans [A, null, C], rows are tagged 0 and 2 and mNotices is [A, null, C], so tapping C
     * reports 2 and "C".
     */
    public void addNoticeAndNews(List<DocsResponseBean.DocsBean> xiaonei) {
        noticeList = xiaonei;
        mNotices = new ArrayList<>();
        removeAllViews();
        for (int i = 0; i < noticeList.size(); i++) {
            DocsResponseBean.DocsBean docs = noticeList.get(i);
            // 标题与条目的tag同序，点击时按tag取出
            mNotices.add(docs == null ? null : docs.getDocTitle());
            if (docs != null && !TextUtils.isEmpty(docs.getDocTitle())) {
                View view = createView(i, docs);
                addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        }
        // A non-empty list whose entries are all skipped adds neither rows nor a placeholder.
        if (noticeList.size() == 0) {
            String notice = getContext().getString(R.string.notice_no_data);
            TextView textView = createTextView(0, notice);
            addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Only the title TextView gets the tag and click listener, so taps elsewhere in the inflated
     * row are not reported. The unread icon shows when isDocIsRead() is false.
     */
    private View createView(int i, DocsResponseBean.DocsBean docs) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_app_gd_notice_new, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.read_notice_img);
        TextView textView = (TextView) view.findViewById(R.id.gd_app_notice_tv);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setSingleLine();
        textView.setText(docs.getDocTitle());
        if (textSize == 0) {
            textView.setTextSize(defaultTextSize);
        } else {
            textView.setTextSize(DimensionUtils.pixelsToSp(getContext(), textSize));
        }
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextColor(textColor);
        textView.getPaint().setFakeBoldText(true);
        textView.setTag(i);
        textView.setOnClickListener(this);
        imageView.setVisibility(docs.isDocIsRead() ? View.GONE : View.VISIBLE);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (mNotices == null || mNotices.size() == 0) {
            return;
        }
        // The tag is always the row's index in the list passed in last, so it indexes mNotices
        // directly.
        int position = (int) v.getTag();
        String notice = mNotices.get(position);
        if (mOnNoticeClickListener != null) {
            mOnNoticeClickListener.onNotieClick(position, notice);
        }

    }

    public void setOnNoticeClickListener(OnNoticeClickListener onNoticeClickListener) {
        mOnNoticeClickListener = onNoticeClickListener;
    }

    /**
     * The pixel result is truncated to an int.
     */
    private int dp2px(float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, mContext.getResources().getDisplayMetrics());
    }

    public interface OnNoticeClickListener {
        void onNotieClick(int position, String notice);
    }
}
