/*
 * Shows the app grid together with three short document lists (OA_NOTICE, OA_NEWS and BRIGHT_NEWS)
 * that GDAppsAdapter draws. A refresh first asks for the portal account's queryId. Only once that
 * arrives does getDocInfoList send three independent requests, and each callback fills the adapter
 * and redraws it. NoticeObservable then pushes read documents into update(), which marks matching
 * entries in newsList and lHList as read. Tapping an app goes through onExecuteApp, which either
 * shows a permission or upgrade tip or launches the app, and in every case removes the app's
 * cached zip.
 */
package com.dorlaria.sie.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chinasie.vchatplus.project012.R;
import com.dorlaria.appshop.AppLauncher;
import com.dorlaria.appshop.BaseSetupAppListFragment;
import com.dorlaria.appshop.SimpleItemTouchHelperCallback;
import com.dorlaria.beans.gen.MpAppHisV;
import com.dorlaria.sie.adapter.GDAppsAdapter;
import com.dorlaria.sie.app.VPApp;
import com.dorlaria.sie.bean.DocsResponseBean;
import com.dorlaria.sie.utils.GDRequestUtil;
import com.dorlaria.sie.utils.HyBirdFilePathManager;
import com.dorlaria.sie.utils.NoticeObservable;
import com.dorlaria.widget.h5.WrapContentGridLayoutManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class GDAppsFragment extends BaseSetupAppListFragment implements Observer {

    /**
     * Set by the getProtalQueryAccount callback and used twice: parsed as the user id for the
     * document requests, and handed to the adapter with each list.
     */
    protected String queryId;
    /**
     * The fragment owns this instance and only clears and refills it, so the adapter and update()
     * always see the same objects; marking one read here changes what the adapter draws.
     */
    protected List<DocsResponseBean.DocsBean> newsList = new ArrayList<>();
    /**
     * Same pattern as newsList, but filled from the BRIGHT_NEWS request.
     */
    protected List<DocsResponseBean.DocsBean> lHList = new ArrayList<>();
    /**
     * Only changes when a notice response map carries an "empCode" entry; otherwise it keeps the
     * last value.
     */
    private String empCode;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.initView(inflater, container, savedInstanceState);
        // The base layout's "more" text is hidden; "more" is reached through the adapter's
        // onMoreClick instead.
        view.findViewById(R.id.txt_more).setVisibility(View.GONE);
        // Registers on the shared singleton each time the view is built, so update() gets every
        // notice that is posted afterwards. onDestroyView unregisters it.
        NoticeObservable.getInstance().addObserver(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Removed before the base teardown so the shared singleton stops calling update() on this
        // fragment once its view is gone.
        NoticeObservable.getInstance().deleteObserver(this);
        super.onDestroyView();
    }

    @Override
    protected void initAppGrid(View view, LayoutInflater inflater) {

        recycler_view = (RecyclerView) view.findViewById(com.dorlaria.huajiao.R.id.recycler_view);
        recycler_view.setHasFixedSize(true);
        // The fragment itself acts as the adapter's delete, execute, change and state handler, so
        // taps in the grid come back to methods such as onExecuteApp.
        adapter = new GDAppsAdapter();
        adapter.setDelHandler(this);
        adapter.setExecutorHandler(this);
        adapter.setAppChangedListener(this);
        adapter.setStateHandler(this);
        adapter.setmInflater(inflater);
        ((GDAppsAdapter) adapter).setOnMoreClick(onMoreClick);


        // Long-press drag is switched off, so the touch helper never starts a drag from a long
        // press.
        callback = new SimpleItemTouchHelperCallback();
        callback.setMoveAndSwipeListener(adapter);
        callback.setLongPressDragEnabled(false);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recycler_view);
        recycler_view.setAdapter(adapter);

        manager = new WrapContentGridLayoutManager(getContext(), getGridColumnCount());

        // The span lookup lets the adapter decide how many of the getGridColumnCount() columns
        // each item fills.
        manager.setSpanSizeLookup(new GDAppsAdapter.GDSetupAppColSpanLookup(adapter, manager));
        recycler_view.setLayoutManager(manager);
        addSwipeRefresh(view);

        // The portal can still be null when the grid is built; it is passed on only when both it
        // and the adapter exist.
        if (portal != null && adapter != null) {
            adapter.setMIPortal(portal, this);
        }
    }

    @Override
    protected void loadRefresh() {
        // Only starts the account lookup; the document lists load later, when that request returns
        // a queryId.
        getProtalQueryAccount();
        super.loadRefresh();
    }

    /**
     * Requests page 1 with 3 documents for each of three doc types, all as of the same current
     * time. Replies may come back in any order, and each calls notifyDataSetChanged on its own.
     * Only the notice request shows and hides the mask.
     */
    public void getDocInfoList(long userId) {
        showMask();
        int pageNum = 1;
        int length = 3;
        // The pattern gives a 24-hour timestamp in the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        String queryDate = sdf.format(calendar.getTime());
        GDRequestUtil.getDocInfoList(userId, "OA_NOTICE", pageNum, length, queryDate, "", new GDRequestUtil.GDRequestListener() {
            @Override
            public void onSuccess(Map<String, Object> map) {
                // Notices go to the adapter as returned and are not kept in a field, so update()
                // can never mark a notice read.
                if (map != null && map.get("result") != null) {
                    DocsResponseBean responseBean = (DocsResponseBean) map.get("result");
                    if (responseBean != null && responseBean.getDocs() != null) {
                        if (adapter != null && adapter instanceof GDAppsAdapter) {
                            GDAppsAdapter gdAppsAdapter = (GDAppsAdapter) adapter;
                            gdAppsAdapter.setNoticeList(responseBean.getDocs());
                            gdAppsAdapter.setQueryId(queryId);
                            if (map != null && map.get("empCode") != null) {
                                empCode = (String) map.get("empCode");
                                gdAppsAdapter.setEmpCode(empCode);
                            }
                            gdAppsAdapter.notifyDataSetChanged();
                        }
                    }
                }
                // The mask is hidden after any success, even one with no usable result; onFail
                // hides it too.
                hideMask();
            }

            @Override
            public void onFail(String errorMsg) {
                hideMask();
            }
        });

        GDRequestUtil.getDocInfoList(userId, "OA_NEWS", pageNum, length, queryDate, "", new GDRequestUtil.GDRequestListener() {
            @Override
            public void onSuccess(Map<String, Object> map) {
                if (map != null && map.get("result") != null) {
                    DocsResponseBean responseBean = (DocsResponseBean) map.get("result");
                    if (responseBean != null && responseBean.getDocs() != null) {
                        if (adapter != null && adapter instanceof GDAppsAdapter) {
                            List<DocsResponseBean.DocsBean> list = responseBean.getDocs();
                            if (list != null) {
                                // Clearing and refilling rather than assigning keeps the instance
                                // that the adapter and update() share.
                                newsList.clear();
                                newsList.addAll(list);
                                GDAppsAdapter gdAppsAdapter = (GDAppsAdapter) adapter;
                                gdAppsAdapter.setNewsList(newsList);
                                gdAppsAdapter.setQueryId(queryId);
                                gdAppsAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }

            // A failed news request changes nothing, so the previous list stays on screen.
            @Override
            public void onFail(String errorMsg) {

            }
        });

        GDRequestUtil.getDocInfoList(userId, "BRIGHT_NEWS", pageNum, length, queryDate, "", new GDRequestUtil.GDRequestListener() {
            @Override
            public void onSuccess(Map<String, Object> map) {
                if (map != null && map.get("result") != null) {
                    DocsResponseBean responseBean = (DocsResponseBean) map.get("result");
                    if (responseBean != null && responseBean.getDocs() != null) {
                        if (adapter != null && adapter instanceof GDAppsAdapter) {
                            List<DocsResponseBean.DocsBean> list = responseBean.getDocs();
                            if (list != null) {
                                lHList.clear();
                                lHList.addAll(list);
                                GDAppsAdapter gdAppsAdapter = (GDAppsAdapter) adapter;
                                gdAppsAdapter.setlHList(lHList);
                                gdAppsAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }

            @Override
            public void onFail(String errorMsg) {

            }
        });


    }

    @Override
    public void update(Observable observable, Object data) {
        // Matches the pushed document by docid. In each list, only the first match is marked read,
        // and each marked entry causes one redraw. A document present in both lists is marked in
        // both.
        if (data != null && data instanceof DocsResponseBean.DocsBean) {
            DocsResponseBean.DocsBean docs = (DocsResponseBean.DocsBean) data;
            if (newsList != null) {
                for (DocsResponseBean.DocsBean doc : newsList) {
                    // Entries with a null or empty docid are skipped so equals() is never called
                    // on null.
                    if (doc != null && !TextUtils.isEmpty(doc.getDocid())) {
                        if (doc.getDocid().equals(docs.getDocid())) {
                            doc.setDocIsRead(true);
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
            if (lHList != null) {
                for (DocsResponseBean.DocsBean doc : lHList) {
                    if (doc != null && !TextUtils.isEmpty(doc.getDocid())) {
                        if (doc.getDocid().equals(docs.getDocid())) {
                            doc.setDocIsRead(true);
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the app badges each time the fragment becomes visible.
        appMgr.getRedPoint();
    }

    @Override
    public void onExecuteApp(long appHisId) {
        MpAppHisV appHis = appMgr.getAppByHisId(appHisId);
        if (appHis != null) {
            // An allowExecute of "N" in any case blocks the launch. currentAppHisId records which
            // app the tip refers to. The upgrade tip comes next: with appHisId 5 and lastHisId 7
            // it shows, and a lastHisId of 0 skips it.
            if ("N".equalsIgnoreCase(appHis.allowExecute)) {
                currentAppHisId = appHis.appHisId;
                tipNoAccessGrant();
            } else if (appHis.appHisId != appHis.lastHisId && appHis.lastHisId != 0) {
                currentAppHisId = appHis.appHisId;
                tipAppUpgrade();
            } else {
                AppLauncher.getInstance().callApp(this.getActivity(), appHis);
            }
            // Runs after whichever of the three branches ran, so the zip is removed whether the
            // app launched or not.
            deleteZie(appHis);
        }
    }

    private View.OnClickListener onMoreClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            toShop();
        }
    };


    /**
     * 删除zip包
     */
    public static void deleteZie(MpAppHisV appHis) {
        String hybridrootpathTmp = HyBirdFilePathManager.getInstance().getHybridrootpathTmp(appHis.appHisId);
        String zipPath = hybridrootpathTmp + appHis.appHisId + ".zip";
        File file = new File(zipPath);
        if (file.exists()) {
            file.delete();
        }
    }


    protected void getProtalQueryAccount() {
        // The user id is sent as a string. The document lists load only when the reply holds a
        // non-empty queryId, and Long.parseLong throws if that value is not numeric. Failure is
        // ignored.
        GDRequestUtil.getProtalQueryAccount("" + VPApp.getUserId(), new GDRequestUtil.GDRequestListener() {
            @Override
            public void onSuccess(Map<String, Object> map) {
                if (map.containsKey("queryId")) {
                    GDAppsFragment.this.queryId = (String) map.get("queryId");
                    if (!TextUtils.isEmpty(queryId)) {
                        getDocInfoList(Long.parseLong(queryId));
                    }
                }
            }

            @Override
            public void onFail(String errorMsg) {

            }
        });

    }


}
