/*
 * Swipeable list row: measuring puts the content at full width and the menu, sized to its own
 * width and the content's height, just beyond the right edge. Scrolling the row left by up to the
 * menu width reveals the menu, and setOffset clamps every scroll into that range. The nested touch
 * listener, attached to a RecyclerView, detects horizontal drags on rows whose root is this
 * layout, moves them with the finger, and on release snaps them open or closed at half the menu
 * width. It also keeps at most one row open by closing the last opened row when another is
 * touched. The row expects exactly two children: content first, then menu.
 */
package com.dorlaria.email.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 侧滑菜单的item: 第一个子view是内容, 第二个子view是右侧菜单, 左滑露出菜单
 */
public class SwipeItemLayout1 extends ViewGroup {

    public SwipeItemLayout1(Context context) {
        super(context);
    }

    public SwipeItemLayout1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View content = getChildAt(0);
        View menu = getChildAt(1);
        // Content uses the parent's specs, and its measured height then fixes the height of both
        // the row and the menu.
        measureChild(content, widthMeasureSpec, heightMeasureSpec);
        int height = content.getMeasuredHeight();
        // The menu gets an unspecified width so it keeps its natural size, and an exact height so
        // it matches the content.
        menu.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(resolveSize(content.getMeasuredWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        getChildAt(0).layout(0, 0, width, b - t);
        // Placed from x = width onward, outside the visible area, so it shows only when the row is
        // scrolled.
        getChildAt(1).layout(width, 0, width + getChildAt(1).getMeasuredWidth(), b - t);
    }

    private int menuWidth() {
        return getChildAt(1).getMeasuredWidth();
    }

    private void setOffset(int offset) {
        // Clamps to the range 0 to menu width; with a 200 px menu an offset of 250 becomes 200 and
        // -30 becomes 0.
        scrollTo(Math.max(0, Math.min(offset, menuWidth())), 0);
    }

    public void open() {
        setOffset(menuWidth());
    }

    public void close() {
        scrollTo(0, 0);
    }

    public boolean isOpen() {
        // Any positive scroll counts as open, including a partial drag.
        return getScrollX() > 0;
    }

    /**
     * 给RecyclerView处理item的左右滑动
     */
    public static class OnSwipeItemTouchListener implements RecyclerView.OnItemTouchListener {
        private final int touchSlop;
        private SwipeItemLayout1 touching;
        /**
         * Row left open by the last snap; it is closed when a different row is touched.
         */
        private SwipeItemLayout1 opened;
        private float downX, downY;
        private int startOffset;
        /**
         * Its value is what onInterceptTouchEvent returns, so once it is true the RecyclerView
         * routes later events to onTouchEvent.
         */
        private boolean dragging;

        public OnSwipeItemTouchListener(RecyclerView recyclerView) {
            touchSlop = ViewConfiguration.get(recyclerView.getContext()).getScaledTouchSlop();
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = e.getX();
                    downY = e.getY();
                    dragging = false;
                    View child = rv.findChildViewUnder(e.getX(), e.getY());
                    // findChildViewUnder returns the item's root view, so the item layout's root
                    // must be this class for swiping to work.
                    touching = child instanceof SwipeItemLayout1 ? (SwipeItemLayout1) child : null;
                    // 点到别的item时收起已打开的菜单
                    if (opened != null && opened != touching) {
                        opened.close();
                        opened = null;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = downX - e.getX();
                    // A drag starts only when horizontal travel passes the touch slop and exceeds
                    // vertical travel, so vertical scrolls still reach the list.
                    if (touching != null && !dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(e.getY() - downY)) {
                        dragging = true;
                        // Starting from the current scroll lets an already open row be dragged
                        // from its open position rather than jumping to zero.
                        startOffset = touching.getScrollX();
                        // Stops the RecyclerView's parent from intercepting the rest of this
                        // horizontal gesture.
                        rv.getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    break;
            }
            return dragging;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            if (touching == null) {
                return;
            }
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    // A left swipe gives a positive distance; with startOffset 0 and the finger
                    // 120 px left of the touch point, the row scrolls to 120, clamped to the menu
                    // width.
                    touching.setOffset(startOffset + (int) (downX - e.getX()));
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Snaps at half the menu width: with a 200 px menu, a release at 120 opens it
                    // fully and a release at 80 closes it.
                    if (touching.getScrollX() > touching.menuWidth() / 2) {
                        touching.open();
                        opened = touching;
                    } else {
                        touching.close();
                    }
                    dragging = false;
                    break;
            }
        }

        /**
         * Requests to stop intercepting are ignored, because this listener's drag state is kept
         * through the gesture.
         */
        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
