/*
 * Row of selectable address tags plus a static helper that turns typing in an address input into
 * add and delete callbacks. setTags rebuilds the row from a list of strings, and each tag's click
 * handler keeps a single selection in selectedTv before notifying the listener. getSelectedTags
 * and clearSelect read and reset that one selection. bindInput is independent of any instance and
 * is used to link an input to the screen's tag logic.
 */
package com.dorlaria.email.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlaria.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 收件人/抄送人标签, 点击标签选中(单选)
 */
public class EmailTagGroup extends LinearLayout {
    /**
     * The one selected tag view, or null; every path that changes the selection updates it.
     */
    private TextView selectedTv;
    private OnTagClickListener onTagClickListener;

    public interface OnTagClickListener {
        void onTagClick(String tag);
    }

    /**
     * 地址输入框: 回车、输入法动作或失去焦点时变成标签, 删除键交给onDeleteTag
     */
    public interface OnInputListener {
        void onAddTag();

        void onDeleteTag(EditText editText, View v, int keyCode, KeyEvent event);
    }

    public static void bindInput(final EditText editText, final OnInputListener listener) {
        editText.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter on key down converts the input and is consumed, so the field does not
                // receive a newline.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    listener.onAddTag();
                    return true;
                }
                // Delete is reported but not consumed, because the method returns false, so the
                // field still removes a character as usual.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DEL) {
                    listener.onDeleteTag(editText, v, keyCode, event);
                }
                return false;
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action, whatever its id, converts the input.
                listener.onAddTag();
                return true;
            }
        });
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Leaving the field converts any pending text, so an address is not lost when the
                // user taps elsewhere.
                if (!hasFocus) {
                    listener.onAddTag();
                }
            }
        });
    }

    public EmailTagGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        this.onTagClickListener = onTagClickListener;
    }

    public void setTags(List<String> tags) {
        removeAllViews();
        // The old views are gone, so the old selection must be dropped with them.
        selectedTv = null;
        for (final String tag : tags) {
            // Inflated with no parent, so the item's root layout attributes are ignored and
            // addView applies this layout's default parameters.
            final TextView tv = (TextView) View.inflate(getContext(), R.layout.email_tag_item, null);
            tv.setText(tag);
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the previous tag before marking this one, which keeps a single
                    // selection; tapping the selected tag again reselects it and calls the
                    // listener again.
                    clearSelect();
                    selectedTv = tv;
                    tv.setSelected(true);
                    if (onTagClickListener != null) {
                        onTagClickListener.onTagClick(tag);
                    }
                }
            });
            addView(tv);
        }
    }

    public List<String> getSelectedTags() {
        List<String> tags = new ArrayList<>();
        if (selectedTv != null) {
            // Returns a list for callers that expect several addresses, but it never holds more
            // than one.
            tags.add(selectedTv.getText().toString());
        }
        return tags;
    }

    public void clearSelect() {
        if (selectedTv != null) {
            selectedTv.setSelected(false);
        }
        selectedTv = null;
    }
}
