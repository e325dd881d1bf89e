/*
 * Compound search bar inflated from layout_public_search. The search button or the keyboard's
 * search action reports the trimmed text through onSearch, and the clear button empties the field
 * and calls onClear. With no listener set, every click does nothing.
 */
package com.dorlaria.contact.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinasie.vchatplus.project012.R;

/**
 * 搜索框：输入关键字后点搜索（或键盘搜索键）回调 onSearch，点清除清空并回调 onClear
 */
public class PublicSearch extends LinearLayout implements View.OnClickListener, TextView.OnEditorActionListener {
    private EditText etSearch;
    private OnPubicSearchListener onPubicSearchListener;

    /**
     * The layout must contain et_search, tv_search and tv_clear; if any is missing, the cast or
     * the listener setup fails.
     */
    public PublicSearch(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_public_search, this, true);
        etSearch = (EditText) findViewById(R.id.et_search);
        etSearch.setOnEditorActionListener(this);
        findViewById(R.id.tv_search).setOnClickListener(this);
        findViewById(R.id.tv_clear).setOnClickListener(this);
    }

    public void setOnPubicSearchListener(OnPubicSearchListener listener) {
        this.onPubicSearchListener = listener;
    }

    @Override
    public void onClick(View v) {
        // With no listener, even the clear button leaves the text in place.
        if (onPubicSearchListener == null) {
            return;
        }
        if (v.getId() == R.id.tv_clear) {
            etSearch.setText("");
            onPubicSearchListener.onClear();
        } else {
            // Every view other than tv_clear counts as a search, including the EditText forwarded
            // by onEditorAction. For example, "  Li  " is reported as "Li".
            onPubicSearchListener.onSearch(etSearch.getText().toString().trim());
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search action is consumed; returning false lets other editor actions keep their
        // default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            onClick(v);
            return true;
        }
        return false;
    }

    public interface OnPubicSearchListener {
        void onSearch(String token);

        void onClear();
    }
}
