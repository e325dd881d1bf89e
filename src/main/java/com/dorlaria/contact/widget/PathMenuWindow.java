/*
 * Builds a row of icon buttons inside a focusable PopupWindow and shows it to the right of an
 * anchor view. Clicking an icon reports its position through OnMenuItemEvent. The popup is built
 * once in the constructor, so attachTo and dismiss work on that same window each time they are
 * called.
 */
package com.dorlaria.contact.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * 点击联系人头像弹出的菜单（聊天、电话…），每项一个图标
 */
public class PathMenuWindow {

    private PopupWindow popupWindow;
    /**
     * View passed to showAtLocation for its window; may be null, and the anchor is then used
     * instead.
     */
    private View parent;

    /**
     * @param itemSize 图标大小（px）
     * @param titles   各项说明，可为 null
     * @param res      各项图标
     */
    public PathMenuWindow(Context context, int itemSize, String[] titles, int[] res, final OnMenuItemEvent event, View parent) {
        this.parent = parent;
        LinearLayout layout = new LinearLayout(context);
        // The length of res sets the item count. titles may be null or shorter, and items past its
        // end get no content description.
        for (int i = 0; i < res.length; i++) {
            // Copied into a final local so each click listener reports its own position, which
            // matches its index in res.
            final int index = i;
            ImageView item = new ImageView(context);
            item.setImageResource(res[i]);
            if (titles != null && i < titles.length) {
                item.setContentDescription(titles[i]);
            }
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (event != null) {
                        event.afterMenuItemClick(index);
                    }
                }
            });
            // LinearLayout defaults to horizontal orientation, so the icons sit side by side, each
            // itemSize pixels square.
            layout.addView(item, new LinearLayout.LayoutParams(itemSize, itemSize));
        }
        popupWindow = new PopupWindow(layout, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        // A non-null background is what lets outside touches dismiss the popup together with
        // setOutsideTouchable.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
    }

    /** 显示在 anchor 右侧 */
    public void attachTo(View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // Position is in screen coordinates: x is the anchor's right edge and y is its top. An
        // anchor at (100, 400) that is 48 px wide puts the popup's top-left corner at (148, 400).
        popupWindow.showAtLocation(parent != null ? parent : anchor, Gravity.NO_GRAVITY, location[0] + anchor.getWidth(), location[1]);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public interface OnMenuItemEvent {
        void afterMenuItemClick(int index);
    }
}
