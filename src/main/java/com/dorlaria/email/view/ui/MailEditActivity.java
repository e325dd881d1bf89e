/*
 * Base compose screen shared by new mail, reply and forward: it finds the recipient and copy tag
 * rows, their address inputs, and the subject and body fields, then wires them to three abstract
 * hooks. Tapping a tag clears the selection in the other row and calls onTagClick. Enter, an
 * editor action or focus loss in an input calls addInputTag, and the delete key calls deleteTag.
 * Subclasses must call initEditView after setContentView with a layout holding these ids, because
 * every field stays null until then. The public setters and getters let a presenter read and drive
 * the fields without touching the views.
 */
package com.dorlaria.email.view.ui;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.email.widget.EmailTagGroup;

import java.util.List;

/**
 * 写邮件与回复/转发共用: 收件人、抄送的标签与输入框, 主题, 正文 (email_write_fields)
 */
public abstract class MailEditActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Each group keeps at most one selected tag, and the cross-wiring in bindTags keeps a single
     * selection across both groups together.
     */
    protected EmailTagGroup sendTagGroup, copyTagGroup;
    protected EditText sendEd, copyEd, subjectEd, bodyEd;
    protected TextView sendTv, copyTv;
    /**
     * Labels for the currently chosen contact, filled only through setChoiceName and
     * setChoiceEmail.
     */
    private TextView choiceNameTv, choiceEmailTv;
    /**
     * Container that setEditRlBtVisible shows or hides.
     */
    private View editRl;

    /**
     * 点击标签, isSend 为收件人, 否则为抄送
     */
    protected abstract void onTagClick(boolean isSend, String tag);

    /**
     * 输入框中的地址变成标签, 地址有误时返回 true
     */
    protected abstract boolean addInputTag(boolean isSend);

    /**
     * 输入框中按删除键
     */
    protected abstract void deleteTag(boolean isSend, EditText editText, View v, int keyCode, KeyEvent event);

    /**
     * Must run once before any other method here, because it assigns every view field and binds
     * all listeners.
     */
    protected void initEditView() {
        sendTagGroup = (EmailTagGroup) findViewById(R.id.email_write_send_tags);
        copyTagGroup = (EmailTagGroup) findViewById(R.id.email_write_copy_tags);
        sendEd = (EditText) findViewById(R.id.email_write_send_ed);
        copyEd = (EditText) findViewById(R.id.email_write_copy_ed);
        subjectEd = (EditText) findViewById(R.id.email_write_subject_ed);
        bodyEd = (EditText) findViewById(R.id.email_write_body_ed);
        sendTv = (TextView) findViewById(R.id.email_write_send_tv);
        copyTv = (TextView) findViewById(R.id.email_write_copy_tv);
        choiceNameTv = (TextView) findViewById(R.id.email_write_choice_name_tv);
        choiceEmailTv = (TextView) findViewById(R.id.email_write_choice_email_tv);
        editRl = findViewById(R.id.email_write_edit_rl);
        findViewById(R.id.email_write_send_add).setOnClickListener(this);
        findViewById(R.id.email_write_copy_add).setOnClickListener(this);
        findViewById(R.id.email_write_tag_delete_tv).setOnClickListener(this);
        findViewById(R.id.email_write_send_bt).setOnClickListener(this);
        // Each group is passed the other group so that selecting a recipient tag deselects any
        // copy tag, and the reverse.
        bindTags(sendTagGroup, copyTagGroup, sendEd, true);
        bindTags(copyTagGroup, sendTagGroup, copyEd, false);
    }

    /**
     * The isSend flag captured here is the only thing telling the shared hooks which row an event
     * came from.
     */
    private void bindTags(EmailTagGroup tagGroup, final EmailTagGroup otherGroup, EditText editText, final boolean isSend) {
        tagGroup.setOnTagClickListener(new EmailTagGroup.OnTagClickListener() {
            @Override
            public void onTagClick(String tag) {
                // Clears the other row first, so at most one tag across both rows is selected when
                // the subclass handles the click.
                otherGroup.clearSelect();
                MailEditActivity.this.onTagClick(isSend, tag);
            }
        });
        EmailTagGroup.bindInput(editText, new EmailTagGroup.OnInputListener() {
            @Override
            public void onAddTag() {
                // The error flag returned here is ignored; only addInputTags acts on it.
                addInputTag(isSend);
            }

            @Override
            public void onDeleteTag(EditText editText, View v, int keyCode, KeyEvent event) {
                deleteTag(isSend, editText, v, keyCode, event);
            }
        });
    }

    /**
     * 发送前, 还在输入框中的地址先变成标签; 地址有误时返回 true, 不发送
     */
    protected boolean addInputTags() {
        // Short-circuits: if the recipient input holds a bad address, the copy input is not
        // converted at all and true is returned. For example, "abc" typed in the recipient field
        // blocks sending and leaves the copy text untouched.
        return addInputTag(true) || addInputTag(false);
    }

    public void setChoiceEmail(String email) {
        choiceEmailTv.setText(email);
    }

    public void setChoiceName(String userName) {
        choiceNameTv.setText(userName);
    }

    public void clearInsertText() {
        sendEd.setText("");
    }

    public void clearCopyInsertText() {
        copyEd.setText("");
    }

    public void setSendTags(List<String> list) {
        sendTagGroup.setTags(list);
    }

    public void clearSendTagSelect() {
        sendTagGroup.clearSelect();
    }

    public void setEditRlBtVisible(boolean isVisible) {
        // Uses GONE rather than INVISIBLE, so the hidden container also gives up its layout space.
        editRl.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Holds zero or one element, because the tag group allows only a single selection.
     */
    public List<String> getSendSelectedTags() {
        return sendTagGroup.getSelectedTags();
    }

    public List<String> getCopySelectedTags() {
        return copyTagGroup.getSelectedTags();
    }

    /**
     * Returns the raw text that has not yet become a tag.
     */
    public String getInsertEditText() {
        return sendEd.getText().toString();
    }

    public String getCoypInsertEidtext() {
        return copyEd.getText().toString();
    }

    public EditText getSendEditText() {
        return sendEd;
    }

    public EditText getCopyEditText() {
        return copyEd;
    }

    public void clearCopyTagSelect() {
        copyTagGroup.clearSelect();
    }

    public void setCopyTags(List<String> list) {
        copyTagGroup.setTags(list);
    }
}
