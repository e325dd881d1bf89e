/*
 * Vertical letter index drawn as equal rows, one per entry in letters. A touch maps its Y position
 * to a row, reports that letter to the listener, and shows it in the optional text dialog. It also
 * disables the optional SwipeRefreshLayout while the finger is down and re-enables it on release
 * or cancel.
 */
package com.dorlaria.contact.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 通讯录右侧字母索引条
 */
public class SideBar extends View {

    /**
     * Public, static and mutable: replacing this array changes both drawing and hit-testing for
     * every instance.
     */
    public static String[] letters = {"↑", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
            "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    private TextView mTextDialog;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        // Sets the text to 12 sp, converted to pixels with the display's scaled density.
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTextView(TextView textDialog) {
        this.mTextDialog = textDialog;
    }

    public void setmSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        this.mSwipeRefreshLayout = swipeRefreshLayout;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each letter gets an equal slice, with its baseline at the slice bottom minus the
        // descent. At a height of 560 each row is 20 px, so "A" (i = 1) has its baseline at 40
        // minus the descent.
        float singleHeight = getHeight() / (float) letters.length;
        for (int i = 0; i < letters.length; i++) {
            canvas.drawText(letters[i], getWidth() / 2f, singleHeight * (i + 1) - paint.descent(), paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Maps y to a row. y = 45 on a 560 px view gives 45 / 560 × 28 = 2.25, truncated to 2,
        // which is "B". A small negative y such as -5 truncates to 0, which is "↑". A y at or
        // beyond the height gives 28 or more and is ignored below.
        int position = (int) (event.getY() / getHeight() * letters.length);
        // Up and cancel always hide the dialog and re-enable refresh, whatever the position.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (mTextDialog != null) {
                mTextDialog.setVisibility(View.INVISIBLE);
            }
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setEnabled(true);
            }
        } else if (position >= 0 && position < letters.length) {
            // 滑动字母条时不触发下拉刷新
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setEnabled(false);
            }
            if (onTouchingLetterChangedListener != null) {
                // Called on every down and move event inside the bar, so the listener can receive
                // the same letter many times in a row.
                onTouchingLetterChangedListener.onTouchingLetterChanged(letters[position], position);
            }
            if (mTextDialog != null) {
                mTextDialog.setText(letters[position]);
                mTextDialog.setVisibility(View.VISIBLE);
            }
        }
        // Always returning true keeps the whole gesture in this view.
        return true;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.onTouchingLetterChangedListener = listener;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String letter, int position);
    }
}
