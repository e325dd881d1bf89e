/*
 * Builds the two input-bar panels and hands them out in order: the emoji panel first and the
 * "more" panel second, matching the indices ITBPanelLayout wires to its smile and add buttons.
 * Emoji taps reach the callback as a one-entry map; app tiles reach the action listener. Both
 * panels are built in the constructor, so the app's emoji manager must already be loaded.
 */
package com.dorlaria.chat.keyboard.manager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import android.support.v4.view.ViewPager;

import com.dorlaria.R;
import com.dorlaria.app.BaseApp;
import com.dorlaria.chat.adapter.CommonAdapter;
import com.dorlaria.chat.adapter.ViewHolder;
import com.dorlaria.chat.bean.ITBEmojiBean;
import com.dorlaria.chat.interfaces.IITBActionClickListener;
import com.dorlaria.chat.interfaces.ITBPanelActionCallback;
import com.dorlaria.chat.keyboard.adapter.ITBPanelPageAdapter;
import com.dorlaria.chat.keyboard.weight.ITBEditText;
import com.dorlaria.chat.keyboard.weight.ITBPanelLayout;
import com.dorlaria.chat.keyboard.weight.IndicatorView;
import com.dorlaria.itb.apptype.ITBImageAppType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 输入栏管理：生成表情面板和“更多”面板（应用类型取自 chat_app_types 配置）
 */
public class ITBManager {
    /**
     * Emoji grid shape per page; one of the LINES × COLUMN cells is the delete key.
     */
    private static final int LINES = 3;
    private static final int COLUMN = 7;

    private Context mContext;
    private ITBPanelActionCallback callback;
    private IITBActionClickListener iITBActionClickListener;
    private List<View> viewList = new ArrayList<>();

    public ITBManager(ITBPanelLayout layout, ITBEditText editText, ITBPanelActionCallback callback) {
        // The layout is used here only for its context.
        this.mContext = layout.getContext();
        this.callback = callback;
        viewList.add(createEmojiPanel());
        viewList.add(createAppPanel());
    }

    public List<View> getViewList() {
        return viewList;
    }

    public void setIITBActionClickListener(IITBActionClickListener listener) {
        this.iITBActionClickListener = listener;
    }

    /**
     * 每页 3×7 格：20 个表情 + 删除键
     */
    private View createEmojiPanel() {
        View panel = LayoutInflater.from(mContext).inflate(R.layout.layout_itb_emoji_panel, null);
        List<ITBEmojiBean> emojis = BaseApp.getInstance().getEmojiManager().getEmojiIconList();
        // 3 × 7 − 1 = 20 emojis per page.
        int perPage = LINES * COLUMN - 1;
        List<View> pages = new ArrayList<>();
        // Example: 45 emojis give pages starting at 0, 20 and 40, holding 20, 20 and 5 emojis,
        // each plus the delete key (21, 21 and 6 cells). An empty list gives no pages.
        for (int i = 0; i < emojis.size(); i += perPage) {
            // Copied because subList is a view of the shared emoji list; adding the delete key to
            // it directly would insert that key into the shared list.
            ArrayList<ITBEmojiBean> items = new ArrayList<>(emojis.subList(i, Math.min(i + perPage, emojis.size())));
            items.add(new ITBEmojiBean(mContext.getString(R.string.smiley_values_del), R.drawable.smiley_del));
            // layout_itb_action 的根就是 GridView
            GridView grid = (GridView) LayoutInflater.from(mContext).inflate(R.layout.layout_itb_action, null);
            grid.setNumColumns(COLUMN);
            grid.setAdapter(new CommonAdapter<ITBEmojiBean>(mContext, R.layout.layout_itb_tool_item, items) {
                @Override
                public void convert(ViewHolder holder, final ITBEmojiBean bean, int position) {
                    ((ImageView) holder.getConvertView().findViewById(R.id.img_inputtoolbar_icon)).setImageResource(bean.getIcon());
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            // The delete key is recognised by its text, so that text must differ
                            // from every emoji name.
                            if (bean.getName().equals(mContext.getString(R.string.smiley_values_del))) {
                                // Only the key matters here; the value is null.
                                map.put("ITB_ACTION_EMOJI_DEL", null);
                            } else {
                                // The value is the emoji's text, which EmojiUtil later turns back
                                // into its icon.
                                map.put("ITB_ACTION_EMOJI_ADD", bean.getName());
                            }
                            callback.onActionCallback(map);
                        }
                    });
                }
            });
            pages.add(grid);
        }
        ViewPager pager = (ViewPager) panel.findViewById(R.id.vg_inputpanel_page);
        pager.setAdapter(new ITBPanelPageAdapter(mContext, pages));
        ((IndicatorView) panel.findViewById(R.id.indicator_inputpanel_page)).setViewPager(pager);
        return panel;
    }

    private View createAppPanel() {
        List<ITBImageAppType> appTypes = new ArrayList<>();
        // Each entry is a class name. The class needs a public no-argument constructor and must
        // implement ITBImageAppType.
        for (String className : mContext.getResources().getStringArray(R.array.chat_app_types)) {
            try {
                ITBImageAppType appType = (ITBImageAppType) Class.forName(className).newInstance();
                appType.init(mContext);
                appTypes.add(appType);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        GridView grid = (GridView) LayoutInflater.from(mContext).inflate(R.layout.layout_itb_action, null);
        // App tiles use four columns, not COLUMN.
        grid.setNumColumns(4);
        grid.setAdapter(new CommonAdapter<ITBImageAppType>(mContext, R.layout.layout_itb_tool_item, appTypes) {
            @Override
            public void convert(ViewHolder holder, final ITBImageAppType appType, int position) {
                ((ImageView) holder.getConvertView().findViewById(R.id.img_inputtoolbar_icon)).setImageResource(appType.getIcon());
                ((TextView) holder.getConvertView().findViewById(R.id.tv_inputtoolbar_name)).setText(appType.getName());
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is read at click time, so one set after construction still
                        // receives clicks. With no listener, taps do nothing.
                        if (iITBActionClickListener != null) {
                            iITBActionClickListener.onActionClick(appType);
                        }
                    }
                });
            }
        });
        return grid;
    }
}
