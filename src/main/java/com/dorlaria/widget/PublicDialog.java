/*
 * General two-button prompt inflated from dialog_public. Setters fill in the title, the content
 * and each button; giving a button text is what makes it visible. Every button tap first dismisses
 * the dialog, then calls the listener stored for that side, if one is set.
 */
package com.dorlaria.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dorlaria.R;

/**
 * 通用提示框：标题、内容、左右两个按钮（未设置文字的按钮不显示），点按钮后关闭
 */
public class PublicDialog extends Dialog implements View.OnClickListener {

    /**
     * A listener type of its own, separate from the View.OnClickListener that the dialog itself
     * implements for routing taps.
     */
    public interface OnClickListener {
        void onClick(View v);
    }

    private TextView tvTitle;
    private TextView tvContent;
    private TextView btnLeft;
    private TextView btnRight;
    private OnClickListener leftButtonClick;
    private OnClickListener rightButtonClick;

    public PublicDialog(Context context) {
        super(context);
        // Requested before setContentView, because Dialog only accepts window features before
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_public);
        // The lookups work because setContentView has already inflated the layout, and all four
        // ids must exist in dialog_public.
        tvTitle = (TextView) findViewById(R.id.tv_public_dialog_title);
        tvContent = (TextView) findViewById(R.id.tv_public_dialog_content);
        btnLeft = (TextView) findViewById(R.id.btn_public_dialog_left);
        btnRight = (TextView) findViewById(R.id.btn_public_dialog_right);
        // Both buttons route to this dialog's onClick, which picks the stored listener for the
        // side tapped.
        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);
    }

    @Override
    public void setTitle(CharSequence title) {
        tvTitle.setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        tvTitle.setText(titleId);
    }

    public void setContent(String content) {
        tvContent.setText(content);
    }

    public void setLeftButton(String text) {
        btnLeft.setText(text);
        // Setting the text is what shows the button; a button never set keeps the visibility the
        // layout gives it.
        btnLeft.setVisibility(View.VISIBLE);
    }

    public void setRightButton(String text) {
        btnRight.setText(text);
        btnRight.setVisibility(View.VISIBLE);
    }

    public void setLeftButtonClick(OnClickListener listener) {
        // Read at tap time, so the listener can be set before or after the dialog is shown.
        leftButtonClick = listener;
    }

    public void setRightButtonClick(OnClickListener listener) {
        rightButtonClick = listener;
    }

    public void showDialog() {
        show();
    }

    @Override
    public void onClick(View v) {
        // The dialog closes before the listener runs, and it closes even when no listener is set.
        dismiss();
        // Any view other than btnLeft is treated as the right button; only the two buttons are
        // wired to this method.
        OnClickListener listener = v == btnLeft ? leftButtonClick : rightButtonClick;
        if (listener != null) {
            listener.onClick(v);
        }
    }
}
