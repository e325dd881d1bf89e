/*
 * Input-bar layout that adds the panel container under its first child and wires the toolbar
 * buttons to it. Smile toggles panel 0, add toggles panel 1, and voice hides all panels. Opening a
 * panel closes the soft keyboard, and every such tap is also passed to the click listener.
 */
package com.dorlaria.chat.keyboard.weight;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dorlaria.R;
import com.dorlaria.chat.keyboard.util.ITBUtils;

import java.util.List;

/**
 * 输入栏 + 功能面板：表情按钮切换表情面板，“+”切换更多面板，语音按钮收起面板
 */
public class ITBPanelLayout extends KeyBoardHeightListenerLayout {
    protected ITBPanelContainer panelContainer;
    protected ViewClickListener viewClickListener;

    public ITBPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 放入（或刷新）面板；第 0 个为表情面板，第 1 个为更多面板
     */
    public void initView(List<?> viewList, ITBEditText edit) {
        // The first call builds and wires the container; later calls only refresh its height and
        // its panels.
        if (panelContainer == null) {
            panelContainer = new ITBPanelContainer(getContext());
            // The height comes from the last saved keyboard height, so a panel covers the same
            // space the keyboard did.
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, ITBUtils.getKeyBoardHeighFromSharedPre(getContext()));
            if (getChildCount() > 0) {
                lp.addRule(BELOW, getChildAt(0).getId());
            }
            addView(panelContainer, lp);
            panelContainer.setVisibility(false);
            // Buttons are looked up among the children already inflated, so this must run after
            // the layout's content exists. A missing button is skipped.
            setToolbarClick(R.id.img_inputtoolbar_smile, 0);
            setToolbarClick(R.id.img_inputtoolbar_add, 1);
            setToolbarClick(R.id.img_inputtoolbar_voice, -1);
        } else {
            panelContainer.updateHeight(ITBUtils.getKeyBoardHeighFromSharedPre(getContext()));
        }
        panelContainer.setFuncViews(viewList);
    }

    private void setToolbarClick(int id, final int panelIndex) {
        View v = findViewById(id);
        if (v == null) {
            return;
        }
        v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (panelIndex < 0) {
                    panelContainer.hideAllFuncView();
                } else if (panelContainer.toggleFuncView(panelIndex) && getContext() instanceof Activity) {
                    ITBUtils.closeSoftKeyboard((Activity) getContext());
                }
                if (viewClickListener != null) {
                    viewClickListener.onClick(view);
                }
            }
        });
    }

    public void setClickListener(ViewClickListener listener) {
        this.viewClickListener = listener;
    }

    public ITBPanelContainer getPanelContainerlView() {
        return panelContainer;
    }

    public interface ViewClickListener {
        void onClick(View v);
    }
}
