/*
 * Concrete compose screen that creates the write presenter, attaches itself as its view, and sends
 * every tag, delete, add-member and send action to that presenter, choosing the recipient or copy
 * call by the isSend flag. Contacts chosen in the picker return through onActivityResult under the
 * same request codes used to open it. The send request uses code 901, and its outcome reaches the
 * two handler methods named in registerRequestHandler. A successful send sets a result that the
 * calling screen can use to refresh.
 */
package com.dorlaria.email.view.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.dorlaria.R;
import com.dorlaria.contact.beans.SelectedModel;
import com.dorlaria.email.presenter.IMailWritePersenter;
import com.dorlaria.email.presenter.impl.MailWritePersenter;
import com.dorlaria.email.view.IMailWriteView;
import com.dorlaria.request.RequestErrorEvent;

import java.util.HashMap;
import java.util.List;

/**
 * 写邮件
 */
public class MailWriteActivity extends MailEditActivity implements IMailWriteView {
    private IMailWritePersenter writePersenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.email_write_layout);
        createCenterTitle(getString(R.string.email_write_title_txt));
        // The presenter is created and attached before initEditView, because the listeners bound
        // there call into it.
        writePersenter = new MailWritePersenter();
        writePersenter.attachView(this, this);
        initEditView();
    }

    @Override
    protected void onTagClick(boolean isSend, String tag) {
        if (isSend) {
            writePersenter.onSendTagClick(tag);
        } else {
            writePersenter.onCopyTagClick(tag);
        }
    }

    @Override
    protected boolean addInputTag(boolean isSend) {
        return isSend ? writePersenter.setSendEditextTagGroup() : writePersenter.setCopyEditextTagGroup();
    }

    @Override
    protected void deleteTag(boolean isSend, EditText editText, View v, int keyCode, KeyEvent event) {
        if (isSend) {
            writePersenter.deleteSendTag(editText, v, keyCode, event);
        } else {
            writePersenter.deleteCopyTag(editText, v, keyCode, event);
        }
    }

    @Override
    protected void registerRequestHandler() {
        // These strings must match the names of the handler methods below, so renaming either
        // method breaks the mapping.
        requestCompleteListener.put(901, "sendTextEmailSuccess");//发送邮件
        requestErrorListener.put(901, "sendTextEmailFail");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.email_write_send_add) {
            // The presenter opens the contact picker with this code, and onActivityResult uses it
            // to route the returned list to the recipient row.
            writePersenter.addSendMemeber(ADD_SEND_MEMBER_CODE);
        } else if (id == R.id.email_write_copy_add) {
            writePersenter.addCopyMemeber(ADD_COPYTO_MEMBER_CODE);
        } else if (id == R.id.email_write_tag_delete_tv) {
            writePersenter.deleteSendOrCopyTag();
        } else if (id == R.id.email_write_send_bt) {
            // Any text still in the inputs becomes a tag first, and sending happens only if
            // neither conversion reported a bad address.
            if (!addInputTags()) {
                writePersenter.sendTextEmail();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores a cancelled picker, missing data, or data without a "contact" extra.
        if (resultCode != RESULT_OK || data == null || data.getSerializableExtra("contact") == null) {
            return;
        }
        // The picker is expected to return a list of SelectedModel under "contact"; the cast is
        // unchecked.
        List<SelectedModel> list = (List<SelectedModel>) data.getSerializableExtra("contact");
        if (requestCode == ADD_SEND_MEMBER_CODE) {
            writePersenter.onAddSendActivityResult(list);
        } else if (requestCode == ADD_COPYTO_MEMBER_CODE) {
            writePersenter.onAddCopyActivityResult(list);
        }
    }

    public void sendTextEmailSuccess(HashMap<String, Object> hashMap) {
        // The presenter always gets the raw response, even when it is null or reports an error.
        writePersenter.sendTextEmailSuccess(hashMap);
        // Only errCode "S" counts as success; a null map or any other code leaves the result
        // unset.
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
    public void setSendText(String sendText) {
        sendTv.setText(sendText);
    }

    @Override
    public void clearSubjectAndBody() {
        subjectEd.setText("");
        bodyEd.setText("");
    }

    @Override
    public void setCopyText(String copyText) {
        copyTv.setText(copyText);
    }

    @Override
    public void setContentSelectPosition(EditText view, String source) {
        view.setText(source);
        // Selects the whole new text, from 0 to its length, so the user's next keystroke replaces
        // it.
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
