/*
 * Base adapter for the installed-apps grid: it handles taps, long presses and the delete badge,
 * while subclasses bind the rows. A long press toggles edit mode, and setEditing redraws through
 * stateToggleRefresh and then tells the state handler. Outside edit mode, a tap on an app passes
 * its Long tag to the executor handler, and the delete badge passes its tag to the delete handler.
 * The adapter registers itself with SetupAppMgr to hear about apps that are added, changed or
 * removed.
 */
package com.dorlaria.appshop;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.dorlaria.beans.gen.MpAppHisV;
import com.dorlaria.contact.interfaces.IPortal;

import java.util.Comparator;

/**
 * 已安装应用的格子。点图标打开应用；长按进入/退出编辑，编辑时点删除角标删除应用
 */
public abstract class SetupAppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener, View.OnLongClickListener, SetupAppMgr.IAppChangedListener {
    /**
     * View type values for the cover row and for app cells.
     */
    public static int VIEW_TYPE_GALLERY = 1;
    public static int VIEW_TYPE_ITEM = 2;

    protected SetupAppMgr appMgr = SetupAppMgr.getInstance();
    /** 封面由宿主提供，没有时为 null */
    protected ICoverMgr coverMgr;
    protected boolean isEditing = false;
    protected LayoutInflater mInflater;
    protected IPortal portal;
    private IAppHandler delHandler;
    private IAppHandler executorHandler;
    private IAppHandler stateHandler;

    /**
     * A tap while editing only leaves edit mode. Otherwise the view's tag must be a Long app
     * version id for anything to launch.
     */
    protected View.OnClickListener onAppClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isEditing) {
                setEditing(false);
            } else if (executorHandler != null && v.getTag() instanceof Long) {
                executorHandler.onExecuteApp((Long) v.getTag());
            }
        }
    };

    /**
     * True only when a cover manager is set and it reports a cover.
     */
    public boolean hasCover() {
        return coverMgr != null && coverMgr.hasCover();
    }

    protected void onBindGallery(ShopCoverHolder holder) {
    }

    protected abstract void onBindItem(SetupAppHolder holder, int position);

    public abstract void showUnreadCount4Tab(IPortal portal);

    /** 删除角标 */
    @Override
    public void onClick(View v) {
        if (delHandler != null && v.getTag() instanceof Long) {
            delHandler.onDeleteApp((Long) v.getTag());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long press, so no click follows it.
        setEditing(!isEditing);
        return true;
    }

    /**
     * Updates the flag before calling stateToggleRefresh, so the subclass redraws in the new mode;
     * the state handler is told last.
     */
    protected void setEditing(boolean editing) {
        isEditing = editing;
        stateToggleRefresh();
        if (stateHandler != null) {
            stateHandler.onEditStateChanged(editing);
        }
    }

    /** 首页格子不保存拖动后的顺序 */
    public boolean onItemMove(int from, int to) {
        // Returning false makes SimpleItemTouchHelperCallback report that no move took place.
        return false;
    }

    public void setDelHandler(IAppHandler handler) {
        this.delHandler = handler;
    }

    public void setExecutorHandler(IAppHandler handler) {
        this.executorHandler = handler;
    }

    public void setStateHandler(IAppHandler handler) {
        this.stateHandler = handler;
    }

    /** 应用列表变化时由本格子刷新 */
    public void setAppChangedListener(IAppHandler host) {
        // Makes this adapter SetupAppMgr's only listener, replacing any earlier one.
        appMgr.setListener(this);
    }

    public void setmInflater(LayoutInflater inflater) {
        this.mInflater = inflater;
    }

    public void setMIPortal(IPortal portal, IAppHandler host) {
        this.portal = portal;
        // Lets the subclass show unread counts as soon as the portal is set.
        showUnreadCount4Tab(portal);
    }

    /** 应用格子的宿主 */
    public interface IAppHandler {
        void onExecuteApp(long appHisId);

        void onDeleteApp(long appHisId);

        void onEditStateChanged(boolean editing);
    }

    public interface ICoverMgr {
        boolean hasCover();
    }

    /** 按服务端顺序（应用编号）排序 */
    public static class SortComparator implements Comparator<MpAppHisV> {
        @Override
        public int compare(MpAppHisV a, MpAppHisV b) {
            // Sorts ascending by appId; Long.compare avoids the overflow that a subtraction of two
            // longs could give.
            return Long.compare(a.appId, b.appId);
        }
    }
}
