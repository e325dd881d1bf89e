/*
 * Holds all panels stacked at full size, with at most one visible. Toggling shows one panel and
 * hides the rest, and the container itself hides when no panel is shown.
 */
package com.dorlaria.chat.keyboard.weight;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

/**
 * 输入栏下方的功能面板容器（表情、更多），同一时间只显示一个
 */
public class ITBPanelContainer extends FrameLayout {

    public ITBPanelContainer(Context context) {
        super(context);
    }

    public void setFuncViews(List<?> viewList) {
        removeAllViews();
        for (Object obj : viewList) {
            View v = (View) obj;
            // A view can have only one parent, so it is detached from any previous holder before
            // being added.
            if (v.getParent() != null) {
                ((ViewGroup) v.getParent()).removeView(v);
            }
            v.setVisibility(GONE);
            addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * 切换第 index 个面板：已显示则收起，否则只显示它
     */
    public boolean toggleFuncView(int index) {
        // An index past the last panel changes nothing and returns false.
        if (index >= getChildCount()) {
            return false;
        }
        // Decided before hiding: tapping the panel already on screen closes it, and any other tap
        // opens the tapped panel.
        boolean show = !(getVisibility() == VISIBLE && getChildAt(index).getVisibility() == VISIBLE);
        hideAllFuncView();
        if (show) {
            getChildAt(index).setVisibility(VISIBLE);
            setVisibility(true);
        }
        return show;
    }

    public void hideAllFuncView() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(GONE);
        }
        setVisibility(false);
    }

    public void updateHeight(int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Ignored before the view has layout params, or when the height is not positive.
        if (lp != null && height > 0) {
            lp.height = height;
            setLayoutParams(lp);
        }
    }

    public void setVisibility(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }
}
