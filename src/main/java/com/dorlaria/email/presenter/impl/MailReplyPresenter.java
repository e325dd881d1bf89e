/*
 * Drives the screen for replying to, replying to all of, or forwarding one mail. It fills the
 * recipient tags, the quoted original header and any forwarded attachments from the mail the view
 * returns. It then tracks the user's edits to the To and Cc groups, checks the input and hands the
 * send to MailReplayModel, whose results come back through the success and fail callbacks. The
 * view's from flag picks the mode: "all" replies to everyone, "one" answers the sender only and
 * "other" forwards. Each group keeps several lists side by side: addresses sent with the request,
 * tag strings shown, picker members, and contacts used to resolve a tagged name. attachView must
 * run first, because it sets the view, context and model that every other method uses.
 */
package com.dorlaria.email.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.activity.DownloadActivity;
import com.dorlaria.app.BaseApp;
import com.dorlaria.beans.gen.MpGroupMembers;
import com.dorlaria.contact.beans.SelectedModel;
import com.dorlaria.email.bean.AttachmentExchangeModel;
import com.dorlaria.email.bean.EmailExchangeModel;
import com.dorlaria.email.model.IMailReplayModel;
import com.dorlaria.email.model.impl.MailReplayModel;
import com.dorlaria.email.presenter.IMailReplyPersenter;
import com.dorlaria.email.view.IMailReplyView;
import com.dorlaria.email.view.IMailWriteView;
import com.dorlaria.plugin.beans.gen.ContactsExchangeModel;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.request.UrlConstants;
import com.dorlaria.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Presenter state lives entirely in the lists below, so one instance serves one compose screen;
 * setReplyPersonTag seeds the lists, while the picker, typed-address and delete paths keep them in
 * step.
 */
public class MailReplyPresenter implements IMailReplyPersenter {

    private IMailReplyView mailReplyView;
    private Context context;
    /**
     * Addresses actually passed to the reply, reply-all and forward requests for the To group.
     * They are kept unique, ignoring case, by clearToNameAgainStr.
     */
    private List<String> toRecipients = new ArrayList<>();
    private List<String> ccRecipients = new ArrayList<>();
    private List<AttachmentExchangeModel> attachments = new ArrayList<>();
    /**
     * Created in attachView, so every request method depends on attachView having been called
     * before it.
     */
    private IMailReplayModel replayModel;
    /**
     * Picker members for the To group. They are handed to the contact picker and are searched by
     * getAddressForMemberList to map a deleted name tag back to its address.
     */
    private List<MpGroupMembers> toMemberList = new ArrayList<MpGroupMembers>();
    private List<MpGroupMembers> ccMemberList = new ArrayList<MpGroupMembers>();
    /**
     * Tag strings shown in the To group: a contact's name for mail or picker contacts, or the
     * address itself for a typed entry.
     */
    private List<String> toName = new ArrayList<>();
    private List<String> ccName = new ArrayList<>();
    /**
     * Last To picker result, kept so that a clicked tag can be matched to an address or name in
     * onSendTagClick.
     */
    private List<SelectedModel> sendList = new ArrayList<SelectedModel>();
    private List<SelectedModel> copyList = new ArrayList<SelectedModel>();
    /**
     * Contacts taken from the original mail; they are the fallback lookup when a clicked name tag
     * is not in the picker result.
     */
    List<ContactsExchangeModel> toList = new ArrayList<ContactsExchangeModel>();
    List<ContactsExchangeModel> ccList = new ArrayList<ContactsExchangeModel>();
    /**
     * Stores the view and context and builds a fresh MailReplayModel; calling it again replaces
     * all three but leaves the recipient lists as they were.
     */
    @Override
    public void attachView(IMailReplyView view, Context cxt) {
        mailReplyView = view;
        context = cxt;
        replayModel = new MailReplayModel();
    }

    /**
     * Seeds both recipient groups and the quoted header from the mail. The sender and, for "all",
     * each To contact become To entries, while Cc contacts are added for every flag except "one"
     * and "other". Contacts are skipped when their name matches the current user's userName,
     * ignoring case. Inside the model branch, toList and ccRecipients are locals read from the
     * mail that shadow the fields, which is why the fields are reached through this.
     */
    @Override
    public void setReplyPersonTag() {
        EmailExchangeModel model = mailReplyView.getEmailReplyExchangeInfo();
        String sendPerson = "";
        String copyPerson = "";
        // Only the lookup lists are reset here; the tag and address lists rely on their duplicate
        // checks instead.
        toList.clear();
        ccList.clear();
        if (model != null) {
            ContactsExchangeModel sender = model.sender;
            List<ContactsExchangeModel> toList = model.toRecipients;
            List<ContactsExchangeModel> ccRecipients = model.ccRecipients;
            if (sender != null) {
                sendPerson = sendPerson + sender.name + "<" + sender.address + "> ;";
                // The sender always becomes a To tag, address and picker member here, even when
                // forwarding; the forward branch below clears these again.
                addToListByEmailContact(toMemberList, sender);
                clearToNameAgainStr(toName, sender.name);
                clearToNameAgainStr(toRecipients, sender.address);
                this.toList.add(sender);
            }
            for (int i = 0; i < toList.size(); i++) {
                ContactsExchangeModel toRecipient = toList.get(i);
                if (mailReplyView.getFromFlage().equalsIgnoreCase("all")) {
                    // The current user is matched by display name, not by address, and the
                    // comparison ignores case.
                    if (toRecipient.name.equalsIgnoreCase(BaseApp.getInstance().getCurrentUser().userName)) {
                        // the current user is not replied to
                    } else {
                        sendPerson = sendPerson + toRecipient.name + "<" + toRecipient.address + "> ;";
                        clearToNameAgainStr(toName, toRecipient.name);
                        clearToNameAgainStr(toRecipients, toRecipient.address);
                        addToListByEmailContact(toMemberList, toRecipient);
                        this.toList.add(toRecipient);
                    }
                }
            }
            if (mailReplyView.getFromFlage().equalsIgnoreCase("one")
                    || mailReplyView.getFromFlage().equalsIgnoreCase("other")) {
                // single reply and forward take no copy recipients
            } else {
                for (int i = 0; i < ccRecipients.size(); i++) {
                    ContactsExchangeModel toRecipient = ccRecipients.get(i);
                    if (toRecipient.name.equalsIgnoreCase(BaseApp.getInstance().getCurrentUser().userName)) {
                        // the current user is not copied
                    } else {
                        copyPerson = copyPerson + toRecipient.name + "<" + toRecipient.address + "> ;";
                        addToListByEmailContact(ccMemberList, toRecipient);
                        clearToNameAgainStr(ccName, toRecipient.name);
                        clearToNameAgainStr(this.ccRecipients, toRecipient.address);
                        ccList.add(toRecipient);
                    }
                }
            }
            // The quoted header is given the mail's full To and Cc lists, so it still shows the
            // current user even though the editable tags leave them out.
            setReplyStaticView(model.bodyUrl, sender, toList, ccRecipients, model.dateTimeSent, model.subject);
        }
        // A forward leaves the To and Cc text and tags untouched, so the new recipients start
        // empty.
        if (!mailReplyView.getFromFlage().equalsIgnoreCase("other")) {
            mailReplyView.setSendPersonText(sendPerson);
            mailReplyView.setCopyPersonText(copyPerson);
            mailReplyView.setSendTags(toName);
            mailReplyView.setCopyTags(ccName);
        }
        if (!mailReplyView.getFromFlage().equalsIgnoreCase("other")) {
            // The "Re:" prefix is added only when the subject is not empty. A subject that is the
            // word "null" still passes this check, so checkStrValues turns it into just "Re:".
            if (!TextUtils.isEmpty(model.subject))
                mailReplyView.setEmailSubejct("Re:" + checkStrValues(model.subject));
            // For a reply, the attachment list on the mail object returned by the view is set to
            // null, and no attachment rows are built.
            model.attachments = null;
        } else {
            if (!TextUtils.isEmpty(model.subject))
                mailReplyView.setEmailSubejct("Fw:" + checkStrValues(model.subject));

            // A forward starts with no To recipients, so the sender tags and member added above are
            // dropped. The Cc lists stay empty because the Cc loop is skipped for "other".
            toName.clear();
            toRecipients.clear();
            toMemberList.clear();
            if (model.attachments != null) {
                // Existing rows are removed first, so a second call, for instance after the detail
                // is reloaded, does not leave the earlier rows in place.
                mailReplyView.getFileContainerLL().removeAllViews();
                setFileText(model.attachments);
            }

        }
    }

    /**
     * Inflates one clickable row per attachment into the view's file container. An empty list
     * hides the container with INVISIBLE, so it keeps its space.
     */
    private void setFileText(List<AttachmentExchangeModel> attachments) {
        if (attachments.size() == 0) {
            mailReplyView.getFileContainerLL().setVisibility(View.INVISIBLE);
        } else {
            mailReplyView.getFileContainerLL().setVisibility(View.VISIBLE);
            for (int j = 0; j < attachments.size(); j++) {
                // Held final so that each row's click listener captures its own attachment.
                final AttachmentExchangeModel model = attachments.get(j);
                View view = LayoutInflater.from(context).inflate(R.layout.email_file_tv_layout, null);
                ImageView img_pic = (ImageView) view.findViewById(R.id.img_attachment_pic);
                TextView tv = (TextView) view.findViewById(R.id.text_attachment_name);
                // The icon resource is chosen from the file name by DownloadActivity.getFileType.
                img_pic.setImageDrawable(context.getResources().getDrawable(DownloadActivity.getFileType(model.name)));
                tv.setText(model.name);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent it = new Intent();
                        it.setClass(context, DownloadActivity.class);
                        // The download path is the host prefix joined to the attachment's relative
                        // url; the file name extra is added only when the name is not null or
                        // empty.
                        it.putExtra("path", UrlConstants.MP_HOST + model.url);
                        if (!StringUtils.isNullOrEmpty(model.name)) {
                            it.putExtra("file_name", model.name);
                        }
                        context.startActivity(it);
                    }
                });
                mailReplyView.getFileContainerLL().addView(view);
            }
        }
    }

    private void clearToNameAgainStr(List<String> list, String name) {
        boolean isHave = false;
        for (int i = 0; i < list.size(); i++) {
            String tag = list.get(i);
            if (tag.equalsIgnoreCase(name)) {
                isHave = true;
            }
        }
        if (!isHave) {
            list.add(name);
        }
    }

    /**
     * Returns "" for null, for empty input or for the literal text "null" in any case; any other
     * subject comes back unchanged. For example, "NULL" becomes "" and "Lunch" stays "Lunch".
     */
    private String checkStrValues(String subject) {
        if (!TextUtils.isEmpty(subject)) {
            if (subject.equalsIgnoreCase("null")) {
                subject = "";
            }
        } else {
            subject = "";
        }
        return subject;
    }

    /**
     * Fills the read-only quoted block under the editor with the original sender, body, To, Cc,
     * date and subject. Its entries are formatted as name< address > ;, with spaces inside the
     * brackets, unlike the editable text.
     */
    @Override
    public void setReplyStaticView(String url, ContactsExchangeModel sender, List<ContactsExchangeModel> sendTag, List<ContactsExchangeModel> copyTag, String date, String subject) {
        if (sender != null) {
            mailReplyView.getReplySendPersonTv().setText(sender.name + "< " + sender.address + " >");
        }
        mailReplyView.getReplyStaticLLView().setVisibility(View.VISIBLE);
        // The body is loaded into the web view only when a relative body url exists.
        if (!TextUtils.isEmpty(url))
            mailReplyView.getReplyWebView().loadUrl(UrlConstants.MP_HOST + url);

        String sendStr = "";
        for (int i = 0; i < sendTag.size(); i++) {
            ContactsExchangeModel sendModel = sendTag.get(i);
            sendStr = sendStr + sendModel.name + "< " + sendModel.address + " > ;";
        }
        mailReplyView.getReplyStaticToTv().setText(sendStr + "");

        // With no Cc contacts the Cc row is set to GONE, so it takes no space at all.
        if (copyTag.size() == 0) {
            mailReplyView.getCCStaticView().setVisibility(View.GONE);
        } else {
            mailReplyView.getCCStaticView().setVisibility(View.VISIBLE);
            String copyStr = "";
            for (int i = 0; i < copyTag.size(); i++) {
                ContactsExchangeModel sendModel = copyTag.get(i);
                copyStr = copyStr + sendModel.name + "< " + sendModel.address + " > ;";
            }
            mailReplyView.getReplyCopyPersonTv().setText(copyStr + "");
        }
        mailReplyView.getReplyStaticDateTv().setText(date);
        // The raw subject is shown here, without the checkStrValues cleanup applied to the editor
        // subject.
        mailReplyView.getReplyStaticSubjectTv().setText(subject);
    }

    /**
     * Checks in order that To is not empty, the subject is not empty and the content is not empty;
     * the first check that fails shows its toast and stops. Only then is the mask shown and the
     * request started, and the mask is hidden again in replyTextEmailFail.
     */
    @Override
    public void replyTextMail() {
        if (toRecipients.size() == 0) {
            mailReplyView.showToastView(context.getString(R.string.email_send_member_not_empty_str));
            return;
        }
        if (TextUtils.isEmpty(mailReplyView.emailSubject())) {
            mailReplyView.showToastView(context.getString(R.string.email_title_not_empty_str));
            return;
        }
        if (TextUtils.isEmpty(mailReplyView.emailContent())) {
            mailReplyView.showToastView(context.getString(R.string.email_content_not_empty_str));
            return;
        }
        ((BaseActivity) context).showMask(context.getString(R.string.email_title_name_txt)
                , context.getString(R.string.email_replay_ing_text));
        EmailExchangeModel model = mailReplyView.getEmailReplyExchangeInfo();
        replayModel.replyTextMail(mailReplyView.getReplyEmailId(), BaseApp.getUserId()
                , mailReplyView.emailSubject(), mailReplyView.emailContent(), toRecipients, ccRecipients, model.attachments);
    }

    /**
     * Checks the subject and then the content. Unlike replyTextMail it does not check whether To
     * is empty, so toRecipients and ccRecipients go out as they stand.
     */
    @Override
    public void replyAllTextMail() {
        if (TextUtils.isEmpty(mailReplyView.emailSubject())) {
            mailReplyView.showToastView(context.getString(R.string.email_title_not_empty_str));
            return;
        }
        if (TextUtils.isEmpty(mailReplyView.emailContent())) {
            mailReplyView.showToastView(context.getString(R.string.email_content_not_empty_str));
            return;
        }
        ((BaseActivity) context).showMask(context.getString(R.string.email_title_name_txt)
                , context.getString(R.string.email_replay_ing_text));
        EmailExchangeModel model = mailReplyView.getEmailReplyExchangeInfo();
        replayModel.replyAllTextMail(mailReplyView.getReplyEmailId(), BaseApp.getUserId()
                , mailReplyView.emailSubject(), mailReplyView.emailContent(), toRecipients, ccRecipients, model.attachments);
    }

    /**
     * The same checks as a reply, but the subject and content are tested before To. The request is
     * sent with null for the attachments.
     */
    @Override
    public void forwardTextMail() {
        if (TextUtils.isEmpty(mailReplyView.emailSubject())) {
            mailReplyView.showToastView(context.getString(R.string.email_title_not_empty_str));
            return;
        }
        if (TextUtils.isEmpty(mailReplyView.emailContent())) {
            mailReplyView.showToastView(context.getString(R.string.email_content_not_empty_str));
            return;
        }
        if (toRecipients.size() == 0) {
            mailReplyView.showToastView(context.getString(R.string.email_send_member_not_empty_str));
            return;
        }
        ((BaseActivity) context).showMask(context.getString(R.string.email_title_name_txt)
                , context.getString(R.string.email_forward_ing_text));
        mailReplyView.getEmailReplyExchangeInfo();
        replayModel.forwardTextMail(mailReplyView.getReplyEmailId(), BaseApp.getUserId()
                , mailReplyView.emailSubject(), mailReplyView.emailContent(), toRecipients, ccRecipients, null);
    }

    /**
     * Shows the returned errMsg. Only an errCode of "S", ignoring case, closes the screen; any
     * other code leaves the user on it. Empty or null params do nothing.
     */
    @Override
    public void replyTextEmailSuccess(HashMap<String, Object> params) {
        if (params != null && params.size() > 0) {
            String errMsg = (String) params.get("errMsg");
            String errCode = (String) params.get("errCode");
            mailReplyView.showToastView(errMsg);
            if (errCode.equalsIgnoreCase("S")) {
                ((BaseActivity) context).finish();
            }
        }
    }

    @Override
    public void replyTextEmailFail(RequestErrorEvent errorEvent) {
        ((BaseActivity) context).hideMask();
        if (errorEvent != null && errorEvent.exception != null
                && errorEvent.exception instanceof NoConnectionError) {
            // Volley raises NoConnectionError when no connection could be made, so the no-network
            // text replaces any message from the server.
            errorEvent.errMsg = context.getString(R.string.request_nonetwork);
        }
        // Any failure still without a message falls back to the generic request error text.
        if (TextUtils.isEmpty(errorEvent.errMsg)) {
            errorEvent.errMsg = context.getString(R.string.request_error);
        }
        ((BaseActivity) context).toast(errorEvent.errMsg);
    }

    @Override
    public void replyAllTextEmailSuccess(HashMap<String, Object> params) {
        if (params != null && params.size() > 0) {
            String errMsg = (String) params.get("errMsg");
            String errCode = (String) params.get("errCode");
            mailReplyView.showToastView(errMsg);
            if (errCode.equalsIgnoreCase("S")) {
                ((BaseActivity) context).finish();
            }
        }
    }

    /**
     * Reply-all failures are handled exactly like single-reply failures.
     */
    @Override
    public void replyAllTextEmailFail(RequestErrorEvent event) {
        replyTextEmailFail(event);
    }

    /**
     * Opens the shared contact picker with the current To members and the given request code;
     * onActivityResult routes ADD_SEND_MEMBER_CODE results to onAddSendActivityResult.
     */
    @Override
    public void addSendMemeber(int code) {
        BaseApp.getInstance().getSelectContactManager().addMembers((BaseActivity) context, "EMAILCONTACTS", code, toMemberList, 1L);
    }

    @Override
    public void addCopyMemeber(int code) {
        BaseApp.getInstance().getSelectContactManager().addMembers((BaseActivity) context, "EMAILCONTACTS", code, ccMemberList, 1L);
    }

    /**
     * Both picker results carry the chosen contacts as a serializable list under "contact". Any
     * other request code is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (IMailWriteView.ADD_COPYTO_MEMBER_CODE == requestCode) {
            List<SelectedModel> list = (List<SelectedModel>) data.getSerializableExtra("contact");
            onAddCopyActivityResult(list);
        } else if (IMailWriteView.ADD_SEND_MEMBER_CODE == requestCode) {
            List<SelectedModel> list = (List<SelectedModel>) data.getSerializableExtra("contact");
            onAddSendActivityResult(list);
        }
    }

    /**
     * A picker result replaces the member list completely, but toRecipients and toName only grow
     * here. Addresses are never removed on this path. An address already in Cc is skipped, so an
     * address is never in both lists, and one already in To (picked again) gets no second tag.
     */
    private void onAddSendActivityResult(List<SelectedModel> list) {
        if (list != null) {
            // The list is kept so that later tag clicks can look up names and addresses from this
            // selection.
            sendList = list;
        }
        toMemberList.clear();
        String sendStr = "";
        for (SelectedModel model : list) {
            addToList(toMemberList, model);
            if (!TextUtils.isEmpty(model.getAddress())) {
                if (!clearToOtherNameAgainStr(ccRecipients, model.getAddress())
                        && !clearToOtherNameAgainStr(toRecipients, model.getAddress())) {
                    clearToNameAgainStr(toRecipients, model.getAddress());
                    // The tag added is the contact's name, but its duplicate test is against the
                    // address. This stops a typed address tag from gaining a twin with a name.
                    clearToNameAndAddressAgainStr(toName, model.getName(), model.getAddress());
                }
            }
        }
        // The To text is rebuilt from the member list alone, so typed addresses and mail contacts
        // that have no member entry do not appear in it.
        for (MpGroupMembers model : toMemberList) {
            sendStr = sendStr + model.memberName + "<" + model.attribute1 + "> ;";
        }
        mailReplyView.setSendPersonText(sendStr);
        mailReplyView.setSendTags(toName);
    }

    private void clearToNameAndAddressAgainStr(List<String> list, String name, String address) {
        boolean isHave = false;
        for (int i = 0; i < list.size(); i++) {
            String tag = list.get(i);
            if (tag.equalsIgnoreCase(address)) {
                isHave = true;
            }
        }
        if (!isHave) {
            list.add(name);
        }
    }

    /**
     * Mirror of onAddSendActivityResult for Cc. Addresses already in To are skipped, so the two
     * groups never share an address through this path.
     */
    private void onAddCopyActivityResult(List<SelectedModel> list) {
        if (list != null) {
            copyList = list;
        }
        ccMemberList.clear();
        String copyStr = "";
        for (SelectedModel model : list) {
            addToList(ccMemberList, model);
            if (!TextUtils.isEmpty(model.getAddress())) {
                if (!clearToOtherNameAgainStr(toRecipients, model.getAddress())
                        && !clearToOtherNameAgainStr(ccRecipients, model.getAddress())) {
                    clearToNameAgainStr(ccRecipients, model.getAddress());
                    clearToNameAndAddressAgainStr(ccName, model.getName(), model.getAddress());
                }
            }
        }
        for (MpGroupMembers model : ccMemberList) {
            copyStr = copyStr + model.memberName + "<" + model.attribute1 + "> ;";
        }
        mailReplyView.setCopyPersonText(copyStr);
        mailReplyView.setCopyTags(ccName);
    }

    /**
     * Turns a picked contact into a picker member with sourceCode "USER". Contacts with id 0, and
     * ids already present, are skipped.
     */
    private void addToList(List list, SelectedModel model) {
        if (model.getContactId() != 0 && !haseMpMember(list, model)) {
            MpGroupMembers members = new MpGroupMembers();
            members.sourceId = model.getContactId() + "";
            members.attribute1 = model.getAddress();
            members.memberName = model.getName();
            members.sourceCode = "USER";
            list.add(members);
        }
    }

    /**
     * Matches on sourceId, the contact id as a string. For example, contact id 42 matches a member
     * whose sourceId is "42".
     */
    private boolean haseMpMember(List list, SelectedModel model) {
        List<MpGroupMembers> memberList = list;
        for (int i = 0; i < memberList.size(); i++) {
            MpGroupMembers member = memberList.get(i);
            if (member.sourceId.equals(model.getContactId() + "")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a member from a mail contact keyed by its userId, skipping 0. Unlike addToList, it
     * does not check for an existing member with the same id.
     */
    private void addToListByEmailContact(List list, ContactsExchangeModel sender) {
        if (sender.userId != 0) {
            MpGroupMembers members = new MpGroupMembers();
            members.sourceId = sender.userId + "";
            members.memberName = sender.name;
            members.attribute1 = sender.address;
            members.sourceCode = "USER";
            list.add(members);
        }
    }


    /**
     * Starts the detail request; its result arrives in queryEmailDetailSuccess.
     */
    @Override
    public void getEmailDetail(String uniqueId, long userId) {
        replayModel.getMailDetail(uniqueId, userId);
    }

    /**
     * The view gets the mail first, and then setReplyPersonTag builds the tags from the mail the
     * view returns.
     */
    @Override
    public void queryEmailDetailSuccess(HashMap<String, Object> params) {
        ((BaseActivity) context).hideMask();
        if (params != null && params.size() > 0) {
            EmailExchangeModel emailModes = (EmailExchangeModel) params.get("mail");
            if (emailModes != null) {
                mailReplyView.setEmailModes(emailModes);
                setReplyPersonTag();
            }
        }
    }

    /**
     * Only a case-insensitive membership test; the list is never changed.
     */
    private boolean clearToOtherNameAgainStr(List<String> list, String name) {
        boolean isHave = false;
        for (int i = 0; i < list.size(); i++) {
            String tag = list.get(i);
            if (tag.equalsIgnoreCase(name)) {
                isHave = true;
            }
        }
        return isHave;
    }


    /**
     * Turns the typed To text into a tag. It returns true when the input is rejected or already
     * present and false when it was empty or added. A duplicate in To simply clears the input,
     * while an address already in Cc shows a toast and keeps the text so the user sees what was
     * refused.
     */
    @Override
    public boolean setSendEditextTagGroup() {
        String insertText = mailReplyView.getInsertEditText().trim();
        if (!TextUtils.isEmpty(insertText)) {
            if (!"\n".equalsIgnoreCase(insertText)) {
                if (!checkEmail(insertText)) {
                    mailReplyView.showToastView(context.getString(R.string.email_write_check_copy_b));
                    return true;
                } else {
                    if (checkHasTheSameEmail(toName, insertText)) {
                        mailReplyView.clearInsertText();
                        return true;
                    } else {
                        if (clearToOtherNameAgainStr(ccRecipients, insertText)) {
                            mailReplyView.showToastView(context.getString(R.string.email_copy_has_the_same_str));
                            return true;
                        }
                        // A typed address is both its own tag and its own recipient, which is what
                        // lets removeSomeThing find it again.
                        clearToNameAgainStr(toName, insertText);
                        clearToNameAgainStr(toRecipients, insertText);
                        mailReplyView.clearInsertText();
                        mailReplyView.setSendTags(toName);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Mirror of setSendEditextTagGroup for the Cc field; here the conflict test is against the To
     * addresses.
     */
    @Override
    public boolean setCopyEditextTagGroup() {
        String insertText = mailReplyView.getCoypInsertEidtext().trim();
        if (!TextUtils.isEmpty(insertText)) {
            if (!"\n".equalsIgnoreCase(insertText)) {
                if (!checkEmail(insertText)) {
                    mailReplyView.showToastView(context.getString(R.string.email_write_check_copy_b));
                    return true;
                } else {
                    if (checkHasTheSameEmail(ccName, insertText)) {
                        mailReplyView.clearCopyInsertText();
                        return true;
                    } else {
                        if (clearToOtherNameAgainStr(toRecipients, insertText)) {
                            mailReplyView.showToastView(context.getString(R.string.email_send_has_the_same_str));
                            return true;
                        }
                        clearToNameAgainStr(ccName, insertText);
                        clearToNameAgainStr(ccRecipients, insertText);
                        mailReplyView.clearCopyInsertText();
                        mailReplyView.setCopyTags(ccName);
                    }
                }
            }
        }
        return false;
    }

    private boolean checkEmail(String email) {
        String regex = "\\w+([-.]\\w+)*@\\w+([-.]\\w+)*(\\.\\w{2,3}){1,3}";
        return email.matches(regex);
    }

    private boolean checkHasTheSameEmail(List<String> names, String email) {
        for (int i = 0; i < names.size(); i++) {
            String name = names.get(i);
            if (name.equalsIgnoreCase(email)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the edit row for a clicked To tag. An address tag gets its name from the last picker
     * result, or "" when none is found. A name tag is looked up there first and then in the mail's
     * To contacts.
     */
    @Override
    public void onSendTagClick(String tag) {
        mailReplyView.setEditRlBtVisible(true);
        if (checkEmail(tag)) {
            mailReplyView.setChoiceEmail(tag);
            mailReplyView.setChoiceName(findNameByEmail(tag, sendList));
        } else {
            String email = findEmailByName(tag, sendList);
            if (!TextUtils.isEmpty(email)) {
                mailReplyView.setChoiceEmail(email);
            } else {
                mailReplyView.setChoiceEmail(findEmailByNameExchange(tag, toList));
            }
            mailReplyView.setChoiceName(tag);
        }
    }

    /**
     * Same lookup as onSendTagClick, but against the Cc picker result and the mail's Cc contacts.
     */
    @Override
    public void onCopyTagClick(String tag) {
        mailReplyView.setEditRlBtVisible(true);
        if (checkEmail(tag)) {
            mailReplyView.setChoiceEmail(tag);
            mailReplyView.setChoiceName(findNameByEmail(tag, copyList));
        } else {
            String email = findEmailByName(tag, copyList);
            if (!TextUtils.isEmpty(email)) {
                mailReplyView.setChoiceEmail(email);
            } else {
                mailReplyView.setChoiceEmail(findEmailByNameExchange(tag, ccList));
            }
            mailReplyView.setChoiceName(tag);
        }
    }

    /**
     * Scans the whole list, so the last contact with that name and a non-empty address wins; it
     * returns "" when there is no match.
     */
    private String findEmailByName(String name, List<SelectedModel> fromList) {
        String email = "";
        for (int i = 0; i < fromList.size(); i++) {
            SelectedModel model = fromList.get(i);
            if (model != null) {
                if (!TextUtils.isEmpty(model.getAddress())) {
                    if (name.equalsIgnoreCase(model.getName())) {
                        email = model.getAddress();
                    }
                }
            }
        }
        return email;
    }

    /**
     * As findEmailByName, but over mail contacts; the last contact with the same name wins.
     */
    private String findEmailByNameExchange(String name, List<ContactsExchangeModel> fromList) {
        String email = "";
        for (int i = 0; i < fromList.size(); i++) {
            ContactsExchangeModel model = fromList.get(i);
            if (model != null) {
                if (!TextUtils.isEmpty(model.name)) {
                    if (name.equalsIgnoreCase(model.name)) {
                        email = model.address;
                    }
                }
            }
        }
        return email;
    }

    private String findNameByEmailExchange(String email, List<ContactsExchangeModel> fromList) {
        String name = "";
        for (int i = 0; i < fromList.size(); i++) {
            ContactsExchangeModel model = fromList.get(i);
            if (model != null) {
                if (!TextUtils.isEmpty(model.address)) {
                    if (email.equalsIgnoreCase(model.address)) {
                        name = model.name;
                    }
                }
            }
        }
        return name;
    }

    /**
     * The last picker contact whose address matches, ignoring case, gives the name; it returns ""
     * when there is none.
     */
    private String findNameByEmail(String email, List<SelectedModel> fromList) {
        String name = "";
        for (int i = 0; i < fromList.size(); i++) {
            SelectedModel model = fromList.get(i);
            if (model != null) {
                if (!TextUtils.isEmpty(model.getAddress())) {
                    if (email.equalsIgnoreCase(model.getAddress())) {
                        name = model.getName();
                    }
                }
            }
        }
        return name;
    }

    /**
     * Only the first selected tag is removed. If a Cc tag is selected it takes precedence over any
     * selected To tag. The edit row is hidden either way.
     */
    @Override
    public void deleteSendOrCopyTag() {
        List<String> sendSelectedTags = mailReplyView.getSendSelectedTags();
        List<String> copySelectedTags = mailReplyView.getCopySelectedTags();
        if (copySelectedTags != null && copySelectedTags.size() > 0) {
            removeSomeThing(ccRecipients, ccMemberList, ccName, copySelectedTags);
            mailReplyView.setCopyTags(ccName);
        } else if (sendSelectedTags != null && sendSelectedTags.size() > 0) {
            removeSomeThing(toRecipients, toMemberList, toName, sendSelectedTags);
            mailReplyView.setSendTags(toName);
        }
        mailReplyView.setEditRlBtVisible(false);
    }

    /**
     * The parameters shadow the fields, so passing the Cc lists changes Cc only. Each tag equal to
     * the first entry of tag is removed, walking backwards so removal does not skip the next
     * entry. The member list itself is left as it was.
     */
    private void removeSomeThing(List<String> toRecipients, List<MpGroupMembers> toMemberList, List<String> names, List<String> tag) {

        for (int i = names.size() - 1; i > -1; i--) {
            String name = names.get(i);
            if (name.equalsIgnoreCase(tag.get(0))) {
                names.remove(i);
            }
        }
        // A typed address is its own tag; any other tag with no member entry of that name resolves
        // to "", and the recipients stay as they are.
        String address = getAddressForMemberList(toMemberList, tag.get(0));
        for (int i = toRecipients.size() - 1; i > -1; i--) {
            String addr = toRecipients.get(i);
            if (addr.equalsIgnoreCase(address)) {
                toRecipients.remove(i);
            }
        }
    }

    /**
     * The last member with that name wins; a typed address is returned as is, "" when there is none.
     */
    private String getAddressForMemberList(List<MpGroupMembers> toMemberList, String tag) {
        String address = checkEmail(tag) ? tag : "";
        for (int i = 0; i < toMemberList.size(); i++) {
            MpGroupMembers members = toMemberList.get(i);
            if (members.memberName.equalsIgnoreCase(tag)) {
                address = members.attribute1;
            }
        }
        return address;
    }

    /**
     * On a key event with an empty input, removes the last To tag and its address. It then runs
     * deleteSendOrCopyTag, which also removes any tag still selected in either group, Cc first,
     * and hides the edit row.
     */
    @Override
    public void deleteSendTag(EditText editText, View v, int keyCode, KeyEvent event) {
        String text = editText.getText().toString();
        if (TextUtils.isEmpty(text) || text.length() == 0) {
            if (toName != null && toName.size() > 0) {
                removeSomeThing(toRecipients, toMemberList, toName, Collections.singletonList(toName.get(toName.size() - 1)));
                mailReplyView.setSendTags(toName);
                deleteSendOrCopyTag();
            }
        }
    }

    /**
     * Cc counterpart of deleteSendTag: removes the last Cc tag and its address, then clears any
     * selected tag the same way.
     */
    @Override
    public void deleteCopyTag(EditText editText, View v, int keyCode, KeyEvent event) {
        String text = editText.getText().toString();
        if (TextUtils.isEmpty(text) || text.length() == 0) {
            if (ccName != null && ccName.size() > 0) {
                removeSomeThing(ccRecipients, ccMemberList, ccName, Collections.singletonList(ccName.get(ccName.size() - 1)));
                mailReplyView.setCopyTags(ccName);
                deleteSendOrCopyTag();
            }
        }
    }
}
