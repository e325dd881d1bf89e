package com.dorlaria.email.view.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.contact.beans.SelectedModel;
import com.dorlaria.email.presenter.IMailWritePersenter;
import com.dorlaria.email.presenter.impl.MailWritePersenter;
import com.dorlaria.email.view.IMailWriteView;
import com.dorlaria.email.widget.EmailTagGroup;
import com.dorlaria.request.RequestErrorEvent;

import java.util.HashMap;
import java.util.List;

/**
 * 写邮件
 */
public class MailWriteActivity extends BaseActivity implements IMailWriteView {
    private IMailWritePersenter writePersenter;
    private EmailTagGroup sendTagGroup, copyTagGroup;
    private EditText sendEd, copyEd, subjectEd, bodyEd;
    private TextView sendTv, copyTv, choiceNameTv, choiceEmailTv;
    private View editRl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.email_write_layout);
        createCenterTitle(getString(R.string.email_write_title_txt));
        writePersenter = new MailWritePersenter();
        writePersenter.attachView(this, this);
        initView();
    }

    private void initView() {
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
        sendTagGroup.setOnTagClickListener(new EmailTagGroup.OnTagClickListener() {
            @Override
            public void onTagClick(String tag) {
                copyTagGroup.clearSelect();
                writePersenter.onSendTagClick(tag);
            }
        });
        copyTagGroup.setOnTagClickListener(new EmailTagGroup.OnTagClickListener() {
            @Override
            public void onTagClick(String tag) {
                sendTagGroup.clearSelect();
                writePersenter.onCopyTagClick(tag);
            }
        });
        EmailTagGroup.bindInput(sendEd, new EmailTagGroup.OnInputListener() {
            @Override
            public void onAddTag() {
                writePersenter.setSendEditextTagGroup();
            }

            @Override
            public void onDeleteTag(EditText editText, View v, int keyCode, KeyEvent event) {
                writePersenter.deleteSendTag(editText, v, keyCode, event);
            }
        });
        EmailTagGroup.bindInput(copyEd, new EmailTagGroup.OnInputListener() {
            @Override
            public void onAddTag() {
                writePersenter.setCopyEditextTagGroup();
            }

            @Override
            public void onDeleteTag(EditText editText, View v, int keyCode, KeyEvent event) {
                writePersenter.deleteCopyTag(editText, v, keyCode, event);
            }
        });
    }

    @Override
    protected void registerRequestHandler() {
        requestCompleteListener.put(901, "sendTextEmailSuccess");//发送邮件
        requestErrorListener.put(901, "sendTextEmailFail");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.email_write_send_add) {
            writePersenter.addSendMemeber(ADD_SEND_MEMBER_CODE);
        } else if (id == R.id.email_write_copy_add) {
            writePersenter.addCopyMemeber(ADD_COPYTO_MEMBER_CODE);
        } else if (id == R.id.email_write_tag_delete_tv) {
            writePersenter.deleteSendOrCopyTag();
        } else if (id == R.id.email_write_send_bt) {
            // 还在输入框中的地址先变成标签, 地址有误时不发送
            if (writePersenter.setSendEditextTagGroup() || writePersenter.setCopyEditextTagGroup()) {
                return;
            }
            writePersenter.sendTextEmail();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null || data.getSerializableExtra("contact") == null) {
            return;
        }
        List<SelectedModel> list = (List<SelectedModel>) data.getSerializableExtra("contact");
        if (requestCode == ADD_SEND_MEMBER_CODE) {
            writePersenter.onAddSendActivityResult(list);
        } else if (requestCode == ADD_COPYTO_MEMBER_CODE) {
            writePersenter.onAddCopyActivityResult(list);
        }
    }

    public void sendTextEmailSuccess(HashMap<String, Object> hashMap) {
        writePersenter.sendTextEmailSuccess(hashMap);
        if (hashMap != null && "S".equals(hashMap.get("errCode"))) {
            // 发件箱列表据此刷新
            Intent intent = new Intent();
            intent.putExtra("isSuccess", true);
            setResult(RESULT_OK, intent);
        }
    }

    public void sendTextEmailFail(RequestErrorEvent event) {
        writePersenter.sendTextEmailFail(event);
    }

    @Override
    public void setChoiceEmail(String email) {
        choiceEmailTv.setText(email);
    }

    @Override
    public void setChoiceName(String userName) {
        choiceNameTv.setText(userName);
    }

    @Override
    public void clearInsertText() {
        sendEd.setText("");
    }

    @Override
    public void clearCopyInsertText() {
        copyEd.setText("");
    }

    @Override
    public void setSendTags(List<String> list) {
        sendTagGroup.setTags(list);
    }

    @Override
    public void clearSendTagSelect() {
        sendTagGroup.clearSelect();
    }

    @Override
    public void setEditRlBtVisible(boolean isVisible) {
        editRl.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setSendText(String sendText) {
        sendTv.setText(sendText);
    }

    @Override
    public void clearSubjectAndBody() {
        subjectEd.setText("");
        bodyEd.setText("");
    }

    @Override
    public List<String> getSendSelectedTags() {
        return sendTagGroup.getSelectedTags();
    }

    @Override
    public List<String> getCopySelectedTags() {
        return copyTagGroup.getSelectedTags();
    }

    @Override
    public String getInsertEditText() {
        return sendEd.getText().toString();
    }

    @Override
    public String getCoypInsertEidtext() {
        return copyEd.getText().toString();
    }

    @Override
    public EditText getSendEditText() {
        return sendEd;
    }

    @Override
    public EditText getCopyEditText() {
        return copyEd;
    }

    @Override
    public void clearCopyTagSelect() {
        copyTagGroup.clearSelect();
    }

    @Override
    public void setCopyTags(List<String> copySelectedTags) {
        copyTagGroup.setTags(copySelectedTags);
    }

    @Override
    public void setCopyText(String copyText) {
        copyTv.setText(copyText);
    }

    @Override
    public void setContentSelectPosition(EditText view, String source) {
        view.setText(source);
        view.setSelection(0, source.length());
    }

    @Override
    public String getEmailTitle() {
        return subjectEd.getText().toString();
    }

    @Override
    public String getEmailBoy() {
        return bodyEd.getText().toString();
    }

    @Override
    public void showToast(String showMsg) {
        toast(showMsg);
    }
}
