/*
 * Lets the user leave a comment on a document, view and delete their own earlier comments, and
 * like or unlike them. onCreate reads the title, source id, query type and query id from the
 * intent, builds the views and fires queryMyComment to fill the list. It then builds the emoji
 * pager, and this must come after initView, which loads the stored keyboard height and finds the
 * pager. Tapping an emoji page cell goes through onActionCallback, which edits the input field.
 * The send button posts the text through saveComment and closes the screen on success. Delete and
 * like requests come from MineNoticeAdapter through the ItemClickInterface methods.
 */
package com.dorlaria.sie.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinasie.vchatplus.project012.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.BaseApp;
import com.dorlaria.chat.adapter.CommonAdapter;
import com.dorlaria.chat.adapter.ViewHolder;
import com.dorlaria.chat.bean.ITBEmojiBean;
import com.dorlaria.chat.interfaces.ITBPanelActionCallback;
import com.dorlaria.chat.keyboard.adapter.ITBPanelPageAdapter;
import com.dorlaria.chat.keyboard.util.EmojiUtil;
import com.dorlaria.chat.keyboard.util.ITBUtils;
import com.dorlaria.chat.keyboard.weight.IndicatorView;
import com.dorlaria.chat.keyboard.weight.KeyBoardHeightListenerLayout;
import com.dorlaria.sie.adapter.MineNoticeAdapter;
import com.dorlaria.sie.app.VPApp;
import com.dorlaria.sie.bean.GdNewsCommentV;
import com.dorlaria.sie.utils.GDRequestUtil;
import com.dorlaria.utils.DimensionUtils;
import com.dorlaria.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoticeRecordActivity extends BaseActivity implements View.OnClickListener, MineNoticeAdapter.ItemClickInterface, KeyBoardHeightListenerLayout.OnResizeListener {

    protected TextView titleTv;
    /**
     * Starts as the stored keyboard height; initEmojiView then overwrites it with the height of
     * one emoji row, which each cell reads when it is bound.
     */
    private int height;
    protected String title;
    protected String sourceId;
    protected String queryId;
    protected String queryType;
    protected EditText edContentTv;
    protected Button recordBtn;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager linearLayoutManager;
    protected MineNoticeAdapter detailAdapter;
    /**
     * Offset sent to queryMyComment; it is not changed in this class, so the request always starts
     * at 0.
     */
    protected int begin = 0;
    /**
     * Given to the adapter at construction; query results reach the adapter through
     * setGdNewsCommentVs rather than through this list.
     */
    protected List<GdNewsCommentV> gdNewsCommentVs = new ArrayList<GdNewsCommentV>();

    protected TextView mineTv;
    protected LinearLayout checkLl;
    protected CheckBox mcheckBox;
    protected TextView text_publishphoto_letternum;

    protected String text = "";
    public final int TOTAL_NUM = 600;// 输入的最多文字数
    /**
     * Characters still allowed out of TOTAL_NUM; it stays 0 until the first edit.
     */
    protected int text_num = 0;
    protected SpannableString spanString;
    protected View emojiLL;
    private ViewPager vg;
    private IndicatorView mIndicatorView;
    protected ImageView simleImg;
    private int lines = 3;//表情页面的行数
    private int column = 7;//表情页面的列数
    ITBPanelActionCallback iTBPanelActionCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_layout);
        title = getIntent().getStringExtra("title");
        sourceId = getIntent().getStringExtra("sourceId");
        queryType = getIntent().getStringExtra("queryType");
        queryId = getIntent().getStringExtra("queryId");
        // Closes the soft keyboard so the screen opens with the keyboard hidden.
        ITBUtils.closeSoftKeyboard(NoticeRecordActivity.this);
        initView();
        // Sent before the emoji pager is built; the list and mineTv are updated whenever the
        // response arrives.
        queryMyComment();
        initEmojiView(BaseApp.getInstance().getEmojiManager().getEmojiIconList());
    }


    @Override
    protected void registerRequestHandler() {

    }

    protected void saveComment() {
        if (!NetworkUtils.checkNet(BaseApp.getInstance().getApplicationInstance())) {
            toast(getString(R.string.request_nonetwork));
            return;
        }
        String content = edContentTv.getText().toString();
        if (TextUtils.isEmpty(content)) {
            toast("请输入留言内容！");
            return;
        }
        // A checked box sends "0" and an unchecked one sends "1"; the "A" before it is sent
        // unchanged on every save.
        boolean isCheck = mcheckBox.isChecked();
        // queryId must hold a number, because it is parsed from the intent extra with
        // Long.parseLong.
        GDRequestUtil.saveComment("" + BaseApp.getUserId(), title, sourceId, Long.parseLong(queryId), content, queryType, "A", isCheck ? "0" : "1", new GDRequestUtil.GDRequestListener() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                toast("留言成功");
                // Closing the screen only on success leaves the typed text in place after a
                // failure.
                finish();
            }

            @Override
            public void onFail(String errorMsg) {

            }
        });
    }


    protected void queryMyComment() {
        GDRequestUtil.queryMyComment("" + VPApp.getUserId(), sourceId, queryType, begin, new GDRequestUtil.GDRequestListener() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                if (result != null) {
                    // This local list is a different variable from the field of the same name; it
                    // is handed straight to the adapter.
                    List<GdNewsCommentV> gdNewsCommentVs = (List<GdNewsCommentV>) result.get("commentData");
                    String pariseTotal = (String) result.get("pariseTotal");
                    String isParise = (String) result.get("isParise");
                    if (detailAdapter != null && gdNewsCommentVs != null) {
                        detailAdapter.setGdNewsCommentVs(gdNewsCommentVs);
                        detailAdapter.notifyDataSetChanged();
                    }
                    // mineTv is hidden when the response has no comment list or an empty one, and
                    // otherwise keeps the visibility set by the layout.
                    if (gdNewsCommentVs == null) {
                        mineTv.setVisibility(View.GONE);
                    } else if (gdNewsCommentVs != null && gdNewsCommentVs.size() == 0) {
                        mineTv.setVisibility(View.GONE);
                    }
                }

            }

            @Override
            public void onFail(String errorMsg) {

            }
        });
    }

    private void initView() {
        // Height saved from an earlier keyboard measurement; initEmojiView derives the emoji row
        // height from it.
        height = ITBUtils.getKeyBoardHeighFromSharedPre(this);
        titleTv = (TextView) findViewById(R.id.title_record_tv);
        edContentTv = (EditText) findViewById(R.id.ed_content);
        recordBtn = (Button) findViewById(R.id.record_btn);
        mineTv = (TextView) findViewById(R.id.mine_tv);
        titleTv.setText(title);
        recordBtn.setOnClickListener(NoticeRecordActivity.this);
        checkLl
                = (LinearLayout) findViewById(R.id.check_ll);
        mcheckBox = (CheckBox) findViewById(R.id.check_box);
        text_publishphoto_letternum = (TextView) findViewById(R.id.text_publishphoto_letternum);
        emojiLL = findViewById(R.id.emoji_ll);
        vg = (ViewPager) findViewById(R.id.vg_inputpanel_page);
        mIndicatorView = (IndicatorView) findViewById(R.id.indicator_inputpanel_page);
        simleImg = (ImageView) findViewById(R.id.img_inputtoolbar_smile);
        recyclerView = (RecyclerView) findViewById(com.dorlaria.huajiao.R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        detailAdapter = new MineNoticeAdapter(gdNewsCommentVs, NoticeRecordActivity.this);
        recyclerView.setAdapter(detailAdapter);
        detailAdapter.setItemClickInterface(NoticeRecordActivity.this);
        checkLl.setOnClickListener(NoticeRecordActivity.this);
        simleImg.setOnClickListener(NoticeRecordActivity.this);
        edContentTv.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Remaining count is TOTAL_NUM minus the current length; for example, 15 typed
                // characters leave 585, and an empty field gives 600.
                if (edContentTv.getText().toString().equals("")) {
                    text_num = TOTAL_NUM;
                } else {
                    text_num = TOTAL_NUM
                            - edContentTv.getText().toString().length();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Runs after onTextChanged, so the text shows the count just computed.
                text = NoticeRecordActivity.this.getString(R.string.input_num_word, text_num);

                spanString = new SpannableString(text);
                // Colours red everything from index 4 up to two characters before the end, which
                // assumes the formatted string puts the number between four leading and two
                // trailing characters.
                spanString.setSpan(new ForegroundColorSpan(Color.RED), 4,
                        text.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                text_publishphoto_letternum.setText(spanString);

            }
        });
        // The input field has its own listener, so taps on it open the keyboard instead of
        // reaching the shared onClick below.
        edContentTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ITBUtils.openSoftKeyboard(edContentTv);
            }
        });
    }

    @Override
    public void onClick(View v) {

        // Views using this handler are check_ll, the smile icon and the record button; any id
        // other than the first two falls through to saveComment.
        if (v.getId() == R.id.check_ll) {
            boolean isChek = mcheckBox.isChecked();
            // Tapping anywhere in the row toggles the checkbox, not just the box itself.
            mcheckBox.setChecked(!isChek ? true : false);
        } else if (v.getId() == R.id.img_inputtoolbar_smile) {
            // Either way the keyboard is closed, so the panel and keyboard are never opened
            // together by this toggle.
            if (emojiLL.getVisibility() == View.GONE) {
                emojiLL.setVisibility(View.VISIBLE);
                ITBUtils.closeSoftKeyboard(NoticeRecordActivity.this);
            } else {
                emojiLL.setVisibility(View.GONE);
                ITBUtils.closeSoftKeyboard(NoticeRecordActivity.this);
            }
        } else {
            saveComment();
        }

    }


    @Override
    public void delete(final int positon, String commentId) {

        if (!NetworkUtils.checkNet(BaseApp.getInstance().getApplicationInstance())) {
            toast(getString(R.string.request_nonetwork));
            return;
        }

        // Marks the comment with status "I" on the server; the row is removed from the adapter
        // only after that succeeds.
        GDRequestUtil.updateCommentStatus(commentId, "I", new GDRequestUtil.GDRequestListener() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                if (detailAdapter != null) {
                    detailAdapter.deleteByPosition(positon);
                    toast("删除成功！");
                }
            }

            @Override
            public void onFail(String errorMsg) {

            }
        });
    }

    @Override
    public void saveCommentParise(String relId, final String status) {
        if (!NetworkUtils.checkNet(BaseApp.getInstance().getApplicationInstance())) {
            toast(getString(R.string.request_nonetwork));
            return;
        }
        GDRequestUtil.saveCommentParise("" + VPApp.getUserId(), sourceId, queryType, "PARISE", VPApp.getUserId(),
                status, relId, "COMMENT", new GDRequestUtil.GDRequestListener() {
                    @Override
                    public void onSuccess(Map<String, Object> result) {
                        // A status of "A" is reported as a like, and any other value as an unlike.
                        if (status.equalsIgnoreCase("A")) {
                            toast("点赞成功！");
                        } else {
                            toast("取消点赞成功！");
                        }
                    }

                    @Override
                    public void onFail(String errorMsg) {

                    }
                });
    }

    @Override
    public void OnSoftPop(int height) {

    }

    @Override
    public void OnSoftClose() {

    }


    protected void initEmojiView(List<ITBEmojiBean> mLists) {
        // Icon height is the keyboard height minus 160dp, split across the rows; for example,
        // 900px with 160dp = 320px gives (900 - 320) / 3 = 193px per row.
        height = (height - DimensionUtils.dip2Pixel(this, 160)) / lines;
        // One cell per page is kept for the delete key: 3 × 7 - 1 = 20 emojis per page.
        int emojisPerPage = lines * column-1;
        // Rounds the page count up; for example, 45 emojis give 45 / 20 = 2 plus 1 for the
        // remainder of 5, so 3 pages. An empty list gives 0 pages.
        final int pageCount = mLists.size() / (emojisPerPage) + (mLists.size() % (emojisPerPage) == 0 ? 0 : 1);//总共的页数
        List<View> listView = new ArrayList<>();
        for (int i = 0; i < pageCount; i++) {
            LayoutInflater inflaterPage = LayoutInflater.from(this);
            View view_root = inflaterPage.inflate(R.layout.layout_itb_action, null);
            GridView gv_apps = (GridView) view_root.findViewById(R.id.gv_inputtoolbar_action);
            gv_apps.setNumColumns(column);
            ArrayList<ITBEmojiBean> emojis = new ArrayList<>();
            // The last page takes whatever is left, so with 45 emojis page 3 holds indices 40 to
            // 44, five emojis.
            if (i == pageCount - 1) {
                emojis = new ArrayList<>(mLists.subList(i * (emojisPerPage), mLists.size()));
            } else {
                emojis = new ArrayList<>(mLists.subList(i * (emojisPerPage), (i + 1) * (emojisPerPage)));
            }
            ITBEmojiBean delEmojiBean = new ITBEmojiBean(getResources().getString(R.string.smiley_values_del), R.drawable.smiley_del);
            // Each page ends with the delete key, so a full page fills all 21 cells.
            emojis.add(delEmojiBean);
            CommonAdapter<ITBEmojiBean> adapter = new CommonAdapter<ITBEmojiBean>(this, R.layout.layout_itb_tool_item, emojis) {
                @Override
                public void convert(ViewHolder holder, final ITBEmojiBean bean, int position) {
                    final ImageView img = (ImageView) holder.getConvertView().findViewById(R.id.img_inputtoolbar_icon);

                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) img.getLayoutParams();
                    lp.width = (int) getResources().getDimension(R.dimen.inputtoolbar_item_emoji_default);
                    lp.height = height;
                    img.setLayoutParams(lp);

                    img.setImageDrawable(getResources().getDrawable(bean.getIcon()));

                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The delete key is recognised by its name string; every other cell
                            // sends its own name to be inserted.
                            if (bean.getName().equals(getResources().getString(R.string.smiley_values_del))) {
                                //回调删除表情值
                                Map<String , Object> actionCallbackMap = new HashMap<String, Object>();
                                actionCallbackMap.put("ITB_ACTION_EMOJI_DEL",null);
                                onActionCallback(actionCallbackMap);
                            } else {
                                //回调表情值
                                Map<String , Object> actionCallbackMap = new HashMap<String, Object>();
                                actionCallbackMap.put("ITB_ACTION_EMOJI_ADD",bean.getName());
                                onActionCallback(actionCallbackMap);
                            }
                        }
                    });
                }
            };

            gv_apps.setAdapter(adapter);
            listView.add(gv_apps);
        }
        ITBPanelPageAdapter mViewPagerAdapter = new ITBPanelPageAdapter(this, listView);
        vg.setAdapter(mViewPagerAdapter);
        mIndicatorView.setViewPager(vg);
    }

    /**
     * 获取工具栏操作点击事件回调
     * @param map
     */
    public void onActionCallback(Map<String, Object> map) {
        // The delete action is checked first, so a map carrying both keys only deletes.
        if (map != null && map.size() > 0) {
            if (map.containsKey("ITB_ACTION_EMOJI_DEL")) {
                //主界面中响应表情删除事件
                ITBUtils.delClick(edContentTv);
            } else if (map.containsKey("ITB_ACTION_EMOJI_ADD")) {
                //主界面中响应表情点击事件
                String emojiName = (String) map.get("ITB_ACTION_EMOJI_ADD");
                if (!TextUtils.isEmpty(emojiName) && edContentTv != null) {
                    // The emoji is inserted at the cursor position instead of appended, so it goes
                    // where the user is typing.
                    int index = edContentTv.getSelectionStart();
                    Editable editable = edContentTv.getText();
                    editable.insert(index, EmojiUtil.getEmojiText(emojiName, edContentTv.getPaint()));
                }
            }
        }
    }

}
