/*
 * Watches every global layout for the soft keyboard. The gap below the window's visible area is
 * taken as the keyboard height, stored in preferences and sent to registered listeners.
 */
package com.dorlaria.chat.keyboard.weight;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.dorlaria.chat.keyboard.util.ITBUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 监听软键盘弹出（窗口可见区域底部上移超过 1/4 屏）并记录键盘高度
 */
public class KeyBoardHeightListenerLayout extends RelativeLayout {
    private List<OnHeighChangeListener> heighChangeListeners = new ArrayList<>();
    /**
     * Last height reported; 0 until the keyboard is first seen.
     */
    private int keyboardHeight = 0;

    public KeyBoardHeightListenerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                getWindowVisibleDisplayFrame(visible);
                int screenHeight = getRootView().getHeight();
                // Example: a root height of 1920 and a visible bottom of 1100 give 820.
                int height = screenHeight - visible.bottom;
                // Gaps of a quarter screen or less, such as a navigation bar, are ignored.
                // Repeated layouts with the same height do not save or notify again.
                if (height > screenHeight / 4 && height != keyboardHeight) {
                    keyboardHeight = height;
                    ITBUtils.saveKeyBoardHeigh2SharedPre(getContext(), height);
                    for (OnHeighChangeListener listener : heighChangeListeners) {
                        listener.onHeighChange(height);
                    }
                }
            }
        });
    }

    public void addHeighChangeListener(OnHeighChangeListener listener) {
        // Listeners stay in the list; there is no removal.
        heighChangeListeners.add(listener);
    }

    public interface OnHeighChangeListener {
        void onHeighChange(int height);
    }

    public interface OnResizeListener {
        void OnSoftPop(int height);

        void OnSoftClose();
    }
}
