/*
 * An input toolbar built on ITBPanelLayout. It puts an inflated input row at the top, connects the
 * emoji panel to the edit box and keeps track of which toolbar button is active. The constructor
 * order matters: init adds the row, initView finds the widgets inside it and sets listeners, and
 * initInputBar creates ITBManager with a callback that inserts or deletes emoji text and passes
 * its views to the panel. onMeasure also reports the keyboard showing or hiding through
 * KeyBoardListener, and recording errors appear as toasts.
 */
package com.dorlaria.sie.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.chinasie.vchatplus.project012.R;
import com.dorlaria.chat.interfaces.IITBActionClickListener;
import com.dorlaria.chat.interfaces.IITBAddMsgListener;
import com.dorlaria.chat.interfaces.IRecordListener;
import com.dorlaria.chat.interfaces.ITBPanelActionCallback;
import com.dorlaria.chat.keyboard.manager.ITBManager;
import com.dorlaria.chat.keyboard.util.EmojiUtil;
import com.dorlaria.chat.keyboard.util.ITBUtils;
import com.dorlaria.chat.keyboard.weight.ITBEditText;
import com.dorlaria.chat.keyboard.weight.ITBPanelLayout;
import com.dorlaria.chat.keyboard.weight.KeyBoardHeightListenerLayout;

import java.util.Map;

public class SmileITBLayout extends ITBPanelLayout implements IRecordListener {

    protected Context mContext = null;
    protected AttributeSet mAttrs = null;

    //输入框
    protected ITBEditText edit_input;

    protected ImageView img_smile;

    protected int currentType = 0;//type=0没有选择项，type=1表示录音，type=2表示emoji，type=3表示更多
    protected final int TYPE_VOICE = 1;
    protected final int TYPE_EMOJI = 2;
    protected final int TYPE_ADD = 3;
    protected int time;

    protected ITBManager iITBmanager;
    //输入后的回调
    protected IITBAddMsgListener iITBMsgSendListener;
    //被点击后响应的事件处理
    protected IITBActionClickListener iITBActionClickListener;
    protected RelativeLayout layoutInput = null;

    /**
     * init must run first because initView looks up views inside the row it adds, and initInputBar
     * needs edit_input, which initView sets.
     */
    public SmileITBLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        this.mAttrs = attrs;
        init();
        initView();
        initInputBar();
    }

    protected void init() {
        // The row is inflated with no parent, so the root's XML layout params are dropped; that is
        // why they are set explicitly here.
        layoutInput = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_itb_input_smile, null);
        RelativeLayout.LayoutParams lpInput = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutInput.setLayoutParams(lpInput);
        layoutInput.setId(47);
        layoutInput.setGravity(Gravity.TOP);
        // Index 0 makes the input row the first child of the panel layout.
        addView(layoutInput, 0, layoutInput.getLayoutParams());
        layoutInput.setVisibility(VISIBLE);
    }

    public void initView() {
        img_smile = (ImageView) this.findViewById(R.id.img_inputtoolbar_smile);
        edit_input = (ITBEditText) this.findViewById(R.id.ed_content);
        // When the panel height changes, the manager's views are passed to the panel again; before
        // initInputBar has run, iITBmanager is null and this is skipped.
        addHeighChangeListener(new KeyBoardHeightListenerLayout.OnHeighChangeListener() {
            @Override
            public void onHeighChange(int height) {
                if (iITBmanager != null) {
                    initView(iITBmanager.getViewList(), edit_input);
                }
            }
        });
        setClickListener(new ViewClickListener() {
            @Override
            public void onClick(View v) {
                viewOnClick(v);
            }
        });
        // Tapping the input field closes the function panels and opens the soft keyboard.
        edit_input.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                checkEmoji(false);
            }
        });
    }

    protected void initInputBar() {
        ITBPanelActionCallback callback = new ITBPanelActionCallback() {
            @Override
            public void onActionCallback(Map<String, Object> map) {
                // When both keys are present, deletion wins. An emoji is inserted at the cursor:
                // with the cursor at 3 in "abcdef", it goes after "abc".
                if (map != null && map.size() > 0) {
                    if (map.containsKey("ITB_ACTION_EMOJI_DEL")) {
                        ITBUtils.delClick(edit_input);
                    } else if (map.containsKey("ITB_ACTION_EMOJI_ADD")) {
                        //表情输入
                        String emoji = (String) map.get("ITB_ACTION_EMOJI_ADD");

                        if (!TextUtils.isEmpty(emoji) && edit_input != null) {
                            int index = edit_input.getSelectionStart();
                            Editable editable = edit_input.getText();
                            editable.insert(index, EmojiUtil.getEmojiText(emoji, edit_input.getPaint()));
                        }
                    }
                }
            }
        };
        //语法输入栏管理类
        iITBmanager = new ITBManager(this, edit_input, callback);
        // Calls the parent's two-argument initView, not this class's initView().
        super.initView(iITBmanager.getViewList(), edit_input);
    }

    /**
     * 控制语音，表情弹出内容
     */
    protected void viewOnClick(View v) {
        // Clicks on any other id leave currentType unchanged.
        if (v.getId() == R.id.img_inputtoolbar_smile) {
            checkBtnState(TYPE_EMOJI);
        } else if (v.getId() == R.id.img_inputtoolbar_voice) {
            checkBtnState(TYPE_VOICE);
        } else if (v.getId() == R.id.img_inputtoolbar_add) {
            checkBtnState(TYPE_ADD);
        }
    }

    /**
     * 根据type改变按钮状态
     */

    protected void checkBtnState(int type) {
        // Works as a toggle: 0 -> EMOJI (2) on the first press, back to 0 on a second press of the
        // same button, and pressing another button switches directly to its type. Only the field
        // changes here.
        if (currentType != type) {
            currentType = type;
        } else {
            currentType = 0;
        }
    }

    /**
     * 检测显示表情
     */

    protected void checkEmoji(boolean isReset) {
        // false closes all panels and opens the keyboard; true sets the panel to a fixed height of
        // 1100 and shows it.
        if (!isReset) {
            getPanelContainerlView().hideAllFuncView();
            ITBUtils.openSoftKeyboard(edit_input);
        } else {
            getPanelContainerlView().updateHeight(1100);
            getPanelContainerlView().setVisibility(true);
        }
    }

    @Override
    public void recordDecibel(double db) {
    }

    @Override
    public void recordError(String errMsg) {
        // An empty message falls back to the permission error string.
        if (TextUtils.isEmpty(errMsg)) {
            errMsg = getContext().getString(R.string.msg_chat_item_voice_record_error_permission);
        }
        Toast.makeText(getContext(), errMsg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Stored and also passed to the manager; since the constructor creates the manager, it is
     * non-null after construction.
     */
    public void setIITBActionClickListener(IITBActionClickListener action) {
        this.iITBActionClickListener = action;
        if (iITBmanager != null) {
            iITBmanager.setIITBActionClickListener(action);
        }
    }

    public EditText getEditText() {
        return edit_input;
    }


    public void changeLayout(View v, boolean unShowInput) {
    }

    public void resetLayout() {
    }

    public ITBManager getITBLayout() {
        return this.iITBmanager;
    }

    private KeyBoardListener keyBoardListener;

    public void setKeyBoardListener(KeyBoardListener inputLayoutListener) {
        this.keyBoardListener = inputLayoutListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Runs before super.onMeasure, so getHeight() is still the last laid-out height. A height
        // above the proposed one (e.g. 1800 against 1000) counts as the keyboard showing. Anything
        // else, including equal heights, calls hidden(), so the listener may be called on every
        // measure pass.
        if (keyBoardListener != null) {
            int proposedheight = MeasureSpec.getSize(heightMeasureSpec);
            final int actualHeight = getHeight();
            if (actualHeight > proposedheight) {
                // Keyboard is shown
                keyBoardListener.show();
            } else {
                keyBoardListener.hidden();
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setInputLayoutVisible(int visibility) {
        layoutInput.setVisibility(visibility);
    }

    public interface KeyBoardListener {
        void show();

        void hidden();
    }
}
