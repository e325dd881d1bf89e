/*
 * Base for the installed-apps grid fragment. initView wires the "more" link to the shop and loads
 * the local list from the shared SetupAppMgr. It then lets the subclass build the grid, registers
 * as an AppLauncher listener and starts a server refresh; onDestroyView unregisters. Grid
 * callbacks open or uninstall apps through AppLauncher. Install results redraw the adapter and
 * open the new app if the fragment is still resumed.
 */
package com.dorlaria.appshop;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.chinasie.vchatplus.project012.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.beans.gen.MpAppHisV;
import com.dorlaria.contact.interfaces.IPortal;

/**
 * 应用首页：已安装应用的格子，下拉刷新从服务端更新应用列表；"更多"进入应用商店
 */
public abstract class BaseSetupAppListFragment extends Fragment implements SetupAppAdapter.IAppHandler, AppLauncher.ILauncherListener {
    protected RecyclerView recycler_view;
    protected SetupAppAdapter adapter;
    protected SimpleItemTouchHelperCallback callback;
    protected ItemTouchHelper itemTouchHelper;
    protected GridLayoutManager manager;
    protected IPortal portal;
    protected SetupAppMgr appMgr;
    protected long currentAppHisId;
    protected SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initView(inflater, container, savedInstanceState);
    }

    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setup_app_list, container, false);
        view.findViewById(R.id.txt_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toShop();
            }
        });
        appMgr = SetupAppMgr.getInstance();
        // The local list is loaded first so the grid has content before the server refresh
        // finishes.
        appMgr.loadLocal();
        // The subclass sets adapter here. The install callbacks below use adapter without a null
        // check.
        initAppGrid(view, inflater);
        // Registered for each created view and removed in onDestroyView, so a destroyed view gets
        // no install callbacks.
        AppLauncher.getInstance().addListener(this);
        loadRefresh();
        return view;
    }

    @Override
    public void onDestroyView() {
        AppLauncher.getInstance().removeListener(this);
        super.onDestroyView();
    }

    protected abstract void initAppGrid(View view, LayoutInflater inflater);

    protected int getGridColumnCount() {
        return 4;
    }

    /**
     * Optional. Until a subclass calls this, swipeRefreshLayout stays null, and the code that uses
     * it checks for null.
     */
    protected void addSwipeRefresh(View view) {
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.title_background);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadRefresh();
            }
        });
    }

    /** 从服务端刷新已安装应用 */
    protected void loadRefresh() {
        // The callback stops the spinner and redraws the grid. Both are null-checked because
        // either one may not exist.
        appMgr.refresh(new Runnable() {
            @Override
            public void run() {
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * The mask helpers work only when the host is a BaseActivity; otherwise they do nothing.
     */
    public void showMask() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showMask();
        }
    }

    public void hideMask() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).hideMask();
        }
    }

    protected void tipNoAccessGrant() {
        tip(R.string.app_no_access_tip);
    }

    protected void tipAppUpgrade() {
        tip(R.string.app_upgrade_tip);
    }

    private void tip(int res) {
        // Uses currentAppHisId, which the subclass sets. An unknown id puts an empty name into the
        // message.
        MpAppHisV app = appMgr.getAppByHisId(currentAppHisId);
        Toast.makeText(getContext(), getString(res, app == null ? "" : app.appName), Toast.LENGTH_LONG).show();
    }

    protected void toShop() {
        startActivity(new Intent(getActivity(), ServiceNoListActivity.class));
    }

    @Override
    public void onExecuteApp(long appHisId) {
        // getAppByHisId may return null, which callApp ignores.
        AppLauncher.getInstance().callApp(getActivity(), appMgr.getAppByHisId(appHisId));
    }

    @Override
    public void onDeleteApp(long appHisId) {
        MpAppHisV app = appMgr.getAppByHisId(appHisId);
        if (app != null) {
            AppLauncher.getInstance().uninstallApp(app);
        }
    }

    @Override
    public void onEditStateChanged(boolean editing) {
        if (swipeRefreshLayout != null) {
            // Pull-to-refresh is disabled while editing so a drag in the grid does not also start
            // a refresh.
            swipeRefreshLayout.setEnabled(!editing);
        }
    }

    /** 安装完成后刷新格子并打开该应用 */
    @Override
    public void onInstallComplete(long appId, MpAppHisV newVersion) {
        adapter.notifyDataSetChanged();
        // isResumed keeps a finished install from opening the app while the fragment is not in
        // front.
        if (newVersion != null && isResumed()) {
            AppLauncher.getInstance().callApp(getActivity(), newVersion);
        }
    }

    @Override
    public void onInstallError(long appId) {
        adapter.notifyDataSetChanged();
        Toast.makeText(getContext(), R.string.app_install_error, Toast.LENGTH_SHORT).show();
    }
}
