/*
 * Presenter for an email compose screen. It keeps four lists: the recipient and copy addresses
 * that get sent, and the recipient and copy tags shown in the view. It also keeps member lists
 * that map picked contact names to addresses. Addresses come in from contact-picker results or
 * from text typed into the tag inputs, and an address already held on the other side is kept out.
 * Deleting a tag removes its name, then the address found for it through the member list or the
 * tag itself. attachView must run first, because every other method uses the view, context and
 * model it sets.
 */
package com.dorlaria.email.presenter.impl;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.android.volley.NoConnectionError;
import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.BaseApp;
import com.dorlaria.beans.gen.MpGroupMembers;
import com.dorlaria.contact.beans.SelectedModel;
import com.dorlaria.email.model.IMailWriteModel;
import com.dorlaria.email.model.impl.MailWriteModel;
import com.dorlaria.email.presenter.IMailWritePersenter;
import com.dorlaria.email.view.IMailWriteView;
import com.dorlaria.request.RequestErrorEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class MailWritePersenter implements IMailWritePersenter {

    private IMailWriteView mailWriteView;
    private Context context;
    /**
     * Created in attachView; sendMail is the only model call made from this class.
     */
    private IMailWriteModel mailWriteModel;

    // 保存收件地址
    private List<String> toRecipients = new ArrayList<String>();
    // 保存抄送地址
    private List<String> ccRecipients = new ArrayList<String>();

    // 保存收件人名字
    private List<String> toName = new ArrayList<String>();
    // 保存抄送人名字
    private List<String> ccName = new ArrayList<String>();

    /**
     * Members are keyed by contact id as a string; they map picked names to addresses across
     * picker sessions.
     */
    private List<MpGroupMembers> toMemberList = new ArrayList<>();
    /**
     * Copy-side twin of toMemberList; both feed the "name<address> ;" text and the name-to-address
     * lookup done when a tag is deleted.
     */
    private List<MpGroupMembers> ccMemberList = new ArrayList<>();

    // 保存收件人邮箱集合
    private List<SelectedModel> sendList = new ArrayList<SelectedModel>();
    // 保存抄送人邮箱集合
    private List<SelectedModel> copyList = new ArrayList<SelectedModel>();

    /**
     * context is later cast to BaseActivity for the picker and the progress mask, so it has to be
     * one.
     */
    @Override
    public void attachView(IMailWriteView view, Context context) {
        mailWriteView = view;
        this.context = context;
        mailWriteModel = new MailWriteModel();
    }

    @Override
    public void addSendMemeber(int requestCode) {
        // The picker opens with no one ticked; members, addresses and tags chosen earlier stay, so
        // that an earlier pick's tag still finds its address.
        BaseApp.getInstance().getSelectContactManager().addEamilMembers((BaseActivity) context, "EMAILCONTACTS", requestCode, new ArrayList<MpGroupMembers>(), 1L);
    }

    /**
     * Same call as addSendMemeber; only the requestCode passed in tells the two pickers' results
     * apart.
     */
    @Override
    public void addCopyMemeber(int requestCode) {
        BaseApp.getInstance().getSelectContactManager().addEamilMembers((BaseActivity) context, "EMAILCONTACTS", requestCode, new ArrayList<MpGroupMembers>(), 1L);
    }

    /**
     * Checks run in the order title, body, at least one recipient, and the first failure shows its
     * toast and stops; copy addresses may be empty. The mask shown here is hidden in
     * sendTextEmailSuccess or sendTextEmailFail.
     */
    @Override
    public void sendTextEmail() {
        if (TextUtils.isEmpty(mailWriteView.getEmailTitle())) {
            mailWriteView.showToast(context.getString(R.string.email_title_not_empty_str));
            return;
        }
        if (TextUtils.isEmpty(mailWriteView.getEmailBoy())) {
            mailWriteView.showToast(context.getString(R.string.email_content_not_empty_str));
            return;
        }
        if (toRecipients.size() == 0) {
            mailWriteView.showToast(context.getString(R.string.email_send_member_not_empty_str));
            return;
        }

        ((BaseActivity) context).showMask(context.getString(R.string.email_title_name_txt), context.getString(R.string.email_send_text_ing_str));
        // Title and body are read from the view a second time here rather than reused from the
        // checks.
        mailWriteModel.sendMail(BaseApp.getUserId(), mailWriteView.getEmailTitle(), mailWriteView.getEmailBoy(),
                toRecipients, ccRecipients);

    }

    /**
     * 用于判断邮箱的格式
     *
     * @param email
     * @return
     */
    private boolean checkEmail(String email) {
        String regex = "\\w+([-.]\\w+)*@\\w+([-.]\\w+)*(\\.\\w{2,3}){1,3}";
        return email.matches(regex);
    }

    @Override
    public void onAddSendActivityResult(List<SelectedModel> sendList) {
        if (sendList != null) {
            // Kept so onSendTagClick can map a clicked tag between name and address; a null result
            // keeps the previous list.
            this.sendList = sendList;
        }
        String sendStr = "";
        for (SelectedModel selectedModel : sendList) {
            addToList(toMemberList, selectedModel);
            if (!TextUtils.isEmpty(selectedModel.getAddress())) {
                // An address already in the copy list, or already a recipient (picked again), adds
                // no address and no tag. Entries without an address add no address and no tag.
                if (!clearToOtherNameAgainStr(ccRecipients, selectedModel.getAddress())
                        && !clearToOtherNameAgainStr(toRecipients, selectedModel.getAddress())) {
                    // At this point the address is known to be absent, so it is appended.
                    clearToNameAgainStr(toRecipients, selectedModel.getAddress());
                    // Adds the contact's name as a tag unless the address itself is already a tag,
                    // as happens when it was typed in by hand.
                    clearToNameAndAddressAgainStr(toName, selectedModel.getName(), selectedModel.getAddress());
                }
            }
        }
        for (MpGroupMembers member : toMemberList) {
            sendStr += member.memberName + "<" + member.attribute1 + "> " + ";";
        }
        // 调用IMailWriteView中setSendText方法传递收件人名字和地址
        mailWriteView.setSendText(sendStr);
        // 调用IMailWriteView中setSendTags方法传递收件人标签
        mailWriteView.setSendTags(toName);
    }

    /**
     * 验证add都别里面邮箱地址只能添加一个
     *
     * @param strings
     * @param str
     */
    private void clearToNameAndAddressAgainStr(List<String> strings, String str, String address) {
        // Appends str (a name) only when no entry equals address ignoring case; the scan continues
        // past a hit.
        boolean hasTheSame = false;
        for (int i = 0; i < strings.size(); i++) {
            String res = strings.get(i);
            if (res.equalsIgnoreCase(address)) {
                hasTheSame = true;
            }
        }
        if (!hasTheSame) {
            strings.add(str);
        }
    }

    /**
     * 验证另外一个的邮箱是否和这个一样
     *
     * @param strings
     * @param str
     */
    private boolean clearToOtherNameAgainStr(List<String> strings, String str) {
        // Case-insensitive membership test with no side effect; an empty list gives false.
        boolean hasTheSame = false;
        for (int i = 0; i < strings.size(); i++) {
            String res = strings.get(i);
            if (res.equalsIgnoreCase(str)) {
                hasTheSame = true;
            }
        }
        return hasTheSame;
    }

    /**
     * 验证是否有邮箱重复
     *
     * @param strings
     * @param str
     */
    private void clearToNameAgainStr(List<String> strings, String str) {
        boolean hasTheSame = false;
        for (int i = 0; i < strings.size(); i++) {
            String res = strings.get(i);
            if (res.equalsIgnoreCase(str)) {
                hasTheSame = true;
            }
        }
        if (!hasTheSame) {
            strings.add(str);
        }
    }

    /**
     * Mirror of onAddSendActivityResult with roles swapped: the recipient list is checked first,
     * and results go to ccMemberList, ccRecipients and ccName.
     */
    @Override
    public void onAddCopyActivityResult(List<SelectedModel> copyList) {
        if (copyList != null) {
            this.copyList = copyList;
        }
        String copyStr = "";
        for (SelectedModel selectedModel : copyList) {
            addToList(ccMemberList, selectedModel);
            if (!TextUtils.isEmpty(selectedModel.getAddress())) {
                if (!clearToOtherNameAgainStr(toRecipients, selectedModel.getAddress())
                        && !clearToOtherNameAgainStr(ccRecipients, selectedModel.getAddress())) {
                    clearToNameAgainStr(ccRecipients, selectedModel.getAddress());
                    clearToNameAndAddressAgainStr(ccName, selectedModel.getName(), selectedModel.getAddress());
                }
            }
        }
        for (MpGroupMembers member : ccMemberList) {
            copyStr += member.memberName + "<" + member.attribute1 + "> " + ";";
        }
        // 调用IMailWriteView中setCopyText方法传递抄送人名字和地址
        mailWriteView.setCopyText(copyStr);
        // 调用IMailWriteView中setCopyTags方法传递抄送人标签
        mailWriteView.setCopyTags(ccName);
    }

    /**
     * The reply's errMsg is toasted whatever the code. Only an errCode of "S", in any case, resets
     * the address, member and tag lists, the text fields, subject and body; sendList and copyList
     * are left as they are.
     */
    @Override
    public void sendTextEmailSuccess(HashMap<String, Object> hashMap) {
        ((BaseActivity) context).hideMask();
        if (hashMap != null && hashMap.size() > 0) {
            String errMsg = (String) hashMap.get("errMsg");
            String errCode = (String) hashMap.get("errCode");
            mailWriteView.showToast(errMsg);
            if (errCode.equalsIgnoreCase("S")) {
                // 清除接收和抄送的邮箱地址
                toRecipients.clear();
                toMemberList.clear();
                ccRecipients.clear();
                ccMemberList.clear();
                toName.clear();
                ccName.clear();
                // 清空收件人
                mailWriteView.setSendText("");
                // 清空抄送人
                mailWriteView.setCopyText("");
                // 清空邮件标题和邮件内容
                mailWriteView.clearSubjectAndBody();
                mailWriteView.showToast(context.getString(R.string.email_send_succes));

                mailWriteView.setSendTags(new ArrayList<String>());

                mailWriteView.setCopyTags(new ArrayList<String>());

            }
        }
    }


    /**
     * A Volley NoConnectionError replaces the message with the no-network text, and an empty
     * message then falls back to the generic error text. The event's errMsg field is overwritten
     * in place.
     */
    @Override
    public void sendTextEmailFail(RequestErrorEvent event) {
        ((BaseActivity) context).hideMask();
        if (event != null) {
            if (event.exception != null && event.exception instanceof NoConnectionError) {
                event.errMsg = context.getString(R.string.request_nonetwork);
            }
            if (TextUtils.isEmpty(event.errMsg)) {
                event.errMsg = context.getString(R.string.request_error);
            }
            mailWriteView.showToast(event.errMsg);
        }
    }

    /**
     * 添加Model
     *
     * @param model
     */
    private void addToList(List memberList, SelectedModel model) {
        // Picks with contact id 0 never become members, so they appear neither in the text field
        // nor in the name-to-address lookup used when deleting. sourceId holds the id as text,
        // attribute1 the address and memberName the name.
        if (model.getContactId() != 0) {
            if (!haseMpMember(memberList, model)) {
                MpGroupMembers member = new MpGroupMembers();
                member.sourceId = model.getContactId() + "";
                member.attribute1 = model.getAddress();
                member.memberName = model.getName();
                member.sourceCode = "USER";
                memberList.add(member);
            }
        }
    }

    /**
     * 是否包含了这个Model
     *
     * @return
     */
    private boolean haseMpMember(List memberList, SelectedModel selectedModel) {
        // Compares sourceId with the id as a string, e.g. contact 42 matches "42", and stops at
        // the first hit; the raw List means each element is cast.
        boolean flag = false;
        for (int i = 0; i < memberList.size(); i++) {
            MpGroupMembers mpGroupMembers = (MpGroupMembers) memberList.get(i);
            if (mpGroupMembers.sourceId.equals(selectedModel.getContactId() + "")) {
                flag = true;
                break;
            }
        }
        return flag;
    }


    @Override
    public boolean setSendEditextTagGroup() {
        // Returns true on a duplicate tag, a clash with the copy list or a bad format, and false
        // when the text is empty or was added as a tag.
        String insertText = mailWriteView.getInsertEditText().trim();
        if (!TextUtils.isEmpty(insertText)) {
            if (insertText.equalsIgnoreCase("\n")) {
                return false;
            } else {
                if (checkEmail(insertText)) {
                    //判断添加的用户是不是有重复的
                    if(checkHasTheSameEmail(toName, insertText)){
                        mailWriteView.clearInsertText();
                        return true;
                    }
                    //判断是否已在抄送人中
                    if(clearToOtherNameAgainStr(ccRecipients, insertText)){
                        mailWriteView.showToast(context.getString(R.string.email_copy_has_the_same_str));
                        return true;
                    }
                    // A typed address is its own tag, so the same string goes to both lists;
                    // getAddressForMemberList falls back on this when no member name matches.
                    clearToNameAgainStr(toName, insertText);
                    clearToNameAgainStr(toRecipients, insertText);
                    // 清空EditText剩余的内容
                    mailWriteView.clearInsertText();

                    mailWriteView.setSendTags(toName);
                    return false;
                } else {
                    // 提示用户是不是正确的邮箱格式
                    mailWriteView.showToast(context.getString(R.string.email_write_check_copy_b));
                    // Keeps the bad text in the field and asks the view to select it.
                    mailWriteView.setContentSelectPosition(mailWriteView.getSendEditText(), insertText);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean setCopyEditextTagGroup() {
        // Same flow as setSendEditextTagGroup with the lists swapped: duplicates are checked in
        // ccName and clashes in toRecipients.
        String insertText = mailWriteView.getCoypInsertEidtext().trim();
        if (!TextUtils.isEmpty(insertText)) {
            if (insertText.equalsIgnoreCase("\n")) {
                return false;
            } else {
                if (checkEmail(insertText)) {
                    //判断添加的用户是不是有重复的
                    if(checkHasTheSameEmail(ccName, insertText)){
                        mailWriteView.clearCopyInsertText();
                        return true;
                    }
                    //判断收件人是否重复
                    if(clearToOtherNameAgainStr(toRecipients, insertText)){
                        mailWriteView.showToast(context.getString(R.string.email_send_has_the_same_str));
                        return true;
                    }
                    clearToNameAgainStr(ccName, insertText);
                    clearToNameAgainStr(ccRecipients, insertText);
                    // 清空EditText剩余的内容
                    mailWriteView.clearCopyInsertText();
                    mailWriteView.setCopyTags(ccName);
                    return false;
                } else {
                    // 提示用户是不是正确的邮箱格式
                    mailWriteView.showToast(context.getString(R.string.email_write_check_copy_b));
                    mailWriteView.setContentSelectPosition(mailWriteView.getCopyEditText(), insertText);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断邮箱是否是重复的
     * @param emails
     * @param newEmail
     * @return
     */
    private boolean checkHasTheSameEmail(List<String> emails, String newEmail){
        // Same test as clearToOtherNameAgainStr, but stops at the first case-insensitive match.
        boolean hasTheEqual = false;
        for(int i=0;i<emails.size();i++){
            String email = emails.get(i);
            if(email.equalsIgnoreCase(newEmail)){
                hasTheEqual = true;
                break;
            }
        }
        return hasTheEqual;
    }

    @Override
    public void onSendTagClick(String selectTag) {
        // Turns on the view part that deleteSendOrCopyTag turns off again.
        mailWriteView.setEditRlBtVisible(true);
        //查看邮箱里面是不是存在
        if(checkEmail(selectTag)){
            mailWriteView.setChoiceEmail(selectTag);
            mailWriteView.setChoiceName(findNameByEmail(selectTag, sendList));
        }else{
            mailWriteView.setChoiceEmail(findEmailByName(selectTag, sendList));
            mailWriteView.setChoiceName(selectTag);
        }
    }

    @Override
    public void onCopyTagClick(String selectTag) {
        // Same as onSendTagClick, but resolves against copyList.
        mailWriteView.setEditRlBtVisible(true);
        //查看邮箱里面是不是存在
        if(checkEmail(selectTag)){
            mailWriteView.setChoiceEmail(selectTag);
            mailWriteView.setChoiceName(findNameByEmail(selectTag, copyList));
        }else{
            mailWriteView.setChoiceEmail(findEmailByName(selectTag, copyList));
            mailWriteView.setChoiceName(selectTag);
        }
    }

    /**
     * 如果是昵称，通过昵称找到邮件
     * @param selectTag
     * @param fromList
     * @return
     */
    private String findEmailByName(String selectTag, List<SelectedModel> fromList){
        // Scans every entry and keeps the last case-insensitive name match, so with two contacts
        // named "Li" the later one's address wins; entries without an address are skipped.
        String email ="";
        for (int i =0;i<fromList.size(); i++){
            SelectedModel selectedModel = fromList.get(i);
            if(selectedModel!=null && !TextUtils.isEmpty(selectedModel.getAddress())){
                if(selectTag.equalsIgnoreCase(selectedModel.getName())){
                    email = selectedModel.getAddress();
                }
            }
        }
        return email;
    }

    /**
     * 如果是邮箱，通过邮箱找到昵称
     * @param selectTag
     * @param fromList
     * @return
     */
    private String findNameByEmail(String selectTag, List<SelectedModel> fromList){
        // Returns the name of the last entry whose address equals the tag ignoring case, or ""
        // when none does.
        String name ="";
        for (int i =0;i<fromList.size();i++){
            SelectedModel selectedModel = fromList.get(i);
            if(selectedModel!=null && !TextUtils.isEmpty(selectedModel.getAddress())){
                if(selectTag.equalsIgnoreCase(selectedModel.getAddress())){
                    name = selectedModel.getName();
                }
            }
        }
        return name;
    }

    @Override
    public void deleteSendOrCopyTag() {
        // One side per call: any selected copy tag means the send side is left alone even if it
        // also has a selection. Only the first selected tag is removed, since removeSomeThing
        // reads tags.get(0).
        List<String> sendSelectedTags = mailWriteView.getSendSelectedTags();
        List<String> copySelectedTags = mailWriteView.getCopySelectedTags();
        if (copySelectedTags != null && copySelectedTags.size() > 0) {
            // 通过拦截的名字来找到对应的地址，然后删除取
            removeSomeThing(ccRecipients, ccMemberList, ccName, copySelectedTags);
            mailWriteView.setCopyTags(ccName);
        } else {
            if (sendSelectedTags != null && sendSelectedTags.size() > 0) {
                // 通过拦截的名字来找到对应的地址，然后删除取
                removeSomeThing(toRecipients, toMemberList, toName, sendSelectedTags);
                mailWriteView.setSendTags(toName);
            }
        }
        mailWriteView.setEditRlBtVisible(false);
    }

    /**
     * 删除点击的地址信息
     *
     * @param modelList
     * @param tags
     */
    private void removeSomeThing(List<String> tos, List<MpGroupMembers> modelList, List<String> names, List<String> tags) {
        // Back-to-front so removals don't shift indexes still to visit; every name equal to the
        // tag ignoring case is removed, not just one.
        for (int i = names.size() - 1; i > -1; i--) {
            String name = names.get(i);
            if (name.equalsIgnoreCase(tags.get(0))) {
                names.remove(i);
            }
        }
        // The address is looked up by name in the member list, and the last match wins. A typed
        // address is its own tag; any other tag with no match leaves tos as is.
        String address = getAddressForMemberList(modelList, tags.get(0));

        // All copies of the address are removed, again back to front.
        for (int i = tos.size() - 1; i > -1; i--) {
            String to = tos.get(i);
            if (to.equalsIgnoreCase(address)) {
                tos.remove(i);
            }
        }
    }

    private String getAddressForMemberList(List<MpGroupMembers> modelList, String tag) {
        String address = checkEmail(tag) ? tag : "";
        for (int i = 0; i < modelList.size(); i++) {
            MpGroupMembers mpGroupMembers = modelList.get(i);
            if (mpGroupMembers.memberName.equalsIgnoreCase(tag)) {
                address = mpGroupMembers.attribute1;
            }
        }
        return address;
    }

    @Override
    public void deleteSendTag(EditText editText, View v, int keyCode, KeyEvent event) {
        // Acts only when the input is empty. It drops the last tag with its address, then
        // deleteSendOrCopyTag works on whatever tags the view reports as selected.
        String text = editText.getText().toString();
        if (TextUtils.isEmpty(text) || text.length() == 0) {
            if (toName != null && toName.size() > 0) {
                removeSomeThing(toRecipients, toMemberList, toName, Collections.singletonList(toName.get(toName.size() - 1)));
                mailWriteView.setSendTags(toName);
                // Runs after the tag refresh, so a selection the view still reports can remove one
                // more tag.
                deleteSendOrCopyTag();
            }
        }
    }

    @Override
    public void deleteCopyTag(EditText editText, View v, int keyCode, KeyEvent event) {
        // Copy-side twin of deleteSendTag, popping the last entry of ccName.
        String text = editText.getText().toString();
        if (TextUtils.isEmpty(text) || text.length() == 0) {
            if (ccName != null && ccName.size() > 0) {
                removeSomeThing(ccRecipients, ccMemberList, ccName, Collections.singletonList(ccName.get(ccName.size() - 1)));
                mailWriteView.setCopyTags(ccName);
                deleteSendOrCopyTag();
            }
        }
    }

}
