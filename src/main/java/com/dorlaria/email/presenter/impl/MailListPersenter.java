/*
 * Runs the inbox screen. It sends list, unread-count, delete, mark-read and bind requests to a
 * MailListModel that attachView creates, and takes the results through the query and bind success
 * and fail callbacks, which update an IMailListView. The context is cast to BaseActivity
 * throughout, so it must be one, and each callback hides its mask. The bindStatus from the last
 * list response decides whether a password dialog is shown and whether its confirm button sends a
 * rebind. The isLoadMore flag decides how an empty page is handled.
 */
package com.dorlaria.email.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.BaseApp;
import com.dorlaria.beans.Page;
import com.dorlaria.email.bean.EmailExchangeModel;
import com.dorlaria.email.bean.MpMailBean;
import com.dorlaria.email.model.IMailListModel;
import com.dorlaria.email.model.impl.MailListModel;
import com.dorlaria.email.presenter.IMailListPersenter;
import com.dorlaria.email.view.IMailListView;
import com.dorlaria.email.view.ui.MaiReplyActivity;
import com.dorlaria.email.view.ui.MailWriteActivity;
import com.dorlaria.email.widget.GDPublicDialog;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.widget.ActionSheet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MailListPersenter implements IMailListPersenter, GDPublicDialog.OnMeetingInputDialogListner{
	/**
	 * Must be a BaseActivity, because mask, focus and finish calls cast it.
	 */
	private Context context;
	private IMailListView mailListView;
	private IMailListModel mailListModel;
	private List<MpMailBean> mpMailList = new ArrayList<MpMailBean>();
	/**
	 * The last status read in queryEmailSuccess; onSureClick checks it before rebinding.
	 */
	private String bindStatus;
	private boolean isLoadMore = false;
	private GDPublicDialog dialog;
	/**
	 * Set from each OK list response; getTotal returns it.
	 */
	private int total = 0;

	@Override
	public void attachView(IMailListView iMailListView, Context context) {
		// Must run before any other method, because mailListModel is only created here.
		mailListView = iMailListView;
		mailListModel = new MailListModel();
		this.context = context;
	}

	@Override
	public void getAllEmail(Page page) {
		// Always asks for the "INBOX" folder, filtered by the current search text, and then asks
		// for the unread count with the same filters.
		mailListModel.getAllEmail(BaseApp.getUserId(),"INBOX",mailListView.getSearchText(),"","", page);
		getUnReadEmailCount();
	}

	@Override
	public void getUnReadEmailCount() {
		mailListModel.getUnReadEmailCount(BaseApp.getUserId(),"INBOX",mailListView.getSearchText(),"","");
	}

	@Override
	public void queryUnReadEmailCountSuccess(HashMap<String, Object> values) {
		((BaseActivity)context).hideMask();
		if(values!=null&&values.size()>0){
			// A local value that leaves the total field unchanged; "total" must hold an Integer.
			// For example, 5 shows "5", and 0 or a negative value shows "0".
			int total = (Integer) values.get("total");
			if(total>0&&total!=0){
				mailListView.setEmailNoReadNum(total+"");
			}else{
				mailListView.setEmailNoReadNum("0");
			}
		}
	}

	@Override
	public void pullLoadMore() {
	}

	@Override
	public void DownPlushFresh() {
	}

	@Override
	public void writeEmail() {
		Intent intent = new Intent(context,MailWriteActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void editeEmail() {
	}

	@Override
	public void queryEmailSuccess(HashMap<String, Object> values) {
		
		((BaseActivity)context).hideMask();
		
		if(values!=null&&values.size()>0){
			//OK 更新数据  UNBIND 未绑定 ERROR_PWD 密码错误
			bindStatus = (String) values.get("bindStatus");
			// Status values are compared ignoring case. A status that is empty or unknown changes
			// nothing.
			if(!TextUtils.isEmpty(bindStatus)&&bindStatus.equalsIgnoreCase("ERROR_PWD")){
				// The message is the first string, then the current user's name, then the last
				// string.
				showPublicDialog(context.getString(R.string.email_pwd_error_title_str),context.getString(R.string.email_pwd_error_content_info_first_str)+BaseApp.getInstance().getCurrentUser().userName+context.getString(R.string.email_pwd_error_content_info_end_str));
			}else if(!TextUtils.isEmpty(bindStatus)&&bindStatus.equalsIgnoreCase("UNBIND")){
				// 未绑定时不做处理
			}else if(!TextUtils.isEmpty(bindStatus)&&bindStatus.equalsIgnoreCase("OK")){
				// The list and total are only read for an OK status, and total must be present as
				// an Integer.
				List<EmailExchangeModel> list = (List<EmailExchangeModel>) values.get("list");
				
				total = (Integer) values.get("total");
				// On a first load or refresh an empty page still replaces the adapter data with an
				// empty list and shows a toast; while loading more, an empty page leaves the
				// adapter and the shown list untouched.
				if(isLoadMore==false){
					if(list!=null&&list.size()>0){
						mailListView.notifyAdapter(list);
					}else{
						list = new ArrayList<EmailExchangeModel>();
						mailListView.notifyAdapter(list);
						mailListView.showToast(context.getString(R.string.email_pwd_error_has_no_data_str));
					}
				}else{
					if(list!=null&&list.size()>0){
						mailListView.notifyAdapter(list);
					}
				}
				// Only a first load or refresh updates the empty-data switcher; a load-more page
				// never hides the list.
				if(!isLoadMore){
					setNotDataView(list);
				}
				
			}
		}
	}

	/**
	 * Shows child 0 when the list has items and child 1 when it is empty. Inside queryEmailSuccess
	 * the list is never null here, so 3 items give child 0 and 0 items give child 1, whatever was
	 * shown before.
	 */
	private void setNotDataView(List<EmailExchangeModel> list) {
		if(mailListView.getSwitcher().getDisplayedChild()==0){
			if(list!=null&&list.size()>0){
				mailListView.getSwitcher().setDisplayedChild(0);
			}else{
				mailListView.getSwitcher().setDisplayedChild(1);
			}
		}else{
			if(list!=null&&list.size()==0){
				mailListView.getSwitcher().setDisplayedChild(1);
			}else{
				mailListView.getSwitcher().setDisplayedChild(0);
			}
		}
	}

	

	@Override
	public void queryEmailFail(RequestErrorEvent error) {
		((BaseActivity)context).hideMask();
		
		// A missing connection replaces any message with the no-network text; after that, an empty
		// message falls back to the generic error text. The error must be non-null, because errMsg
		// is read without a check.
		if(error!=null&&error.exception!=null&&error.exception instanceof NoConnectionError){
			error.errMsg = context.getResources().getString(R.string.request_nonetwork);
		}
		if(TextUtils.isEmpty(error.errMsg)){
			error.errMsg = context.getResources().getString(R.string.request_error);
		}
		mailListView.showToast(error.errMsg);
	}
	@Override
	public void bindEmailSuccess(HashMap<String, Object> postSuccMaps,Page page) {
		((BaseActivity)context).hideMask();
		
		if(postSuccMaps!=null&&postSuccMaps.size()>0){
			String errCode = (String) postSuccMaps.get("errCode");
			String errMsg = (String) postSuccMaps.get("errMsg");
			// The server's errMsg is shown for every result, success or not.
			mailListView.showToast(errMsg);
			// Only errCode "S" closes the password dialog and reloads the list; otherwise the dialog
			// stays for another try. errCode must be present.
			if(errCode.equalsIgnoreCase("S")){
				if(dialog!=null){
					dialog.dismiss();
				}
				getAllEmail(page);
			}
		}
	}
	
	@Override
	public void bindEmailFail(RequestErrorEvent error) {
		((BaseActivity)context).hideMask();
		
		if(error!=null&&error.exception!=null&&error.exception instanceof NoConnectionError){
			error.errMsg = context.getResources().getString(R.string.request_nonetwork);
		}
		if(TextUtils.isEmpty(error.errMsg)){
			error.errMsg = context.getResources().getString(R.string.request_error);
		}
		mailListView.showToast(error.errMsg);
	}
	@Override
	public void moreDealEmail(int position) {
		
	}

	@Override
	public void deleteEmail(List<EmailExchangeModel> list,int position) {
		//所有选中邮件删除
		List<String> idList = turnToListStr(list);
		// Checked rows have already been removed from the view by this point. When none were
		// checked, only the toast is shown and no request goes out.
		if(idList.size()==0){
			mailListView.showToast(context.getString(R.string.email_delete_item_not_select_txt));
		}else{
			mailListModel.deleteItem(idList,BaseApp.getUserId());
		}
	}
	
	@Override
	public void deleteOneItemEmail(EmailExchangeModel emailExchangeModel,int position) {
		List<String> uniqueIds = new ArrayList<String>();
		uniqueIds.add(emailExchangeModel.id);
		// The row is removed from the view right after the request is issued, without waiting for
		// its result.
		mailListModel.deleteItem(uniqueIds,BaseApp.getUserId());
		mailListView.deleteItemAndNotify(position);
	}
	
	/***
	 * 收集选中邮件的id，并从列表中移除这些邮件
	 * @param models
	 * @return
	 */
	private List<String> turnToListStr(List<EmailExchangeModel> models) {
		List<String> ids = new ArrayList<String>();
		// Walks from last to first, so each index passed to deleteItemAndNotify is lower than
		// every index already removed, and the remaining lower positions stay valid. For example,
		// with rows 1 and 3 checked, rows are removed at 3 and then 1, and the ids come back in
		// that order.
		for (int i = models.size()-1;i>-1;i--) {
			EmailExchangeModel model = models.get(i);
			if(model.isChecked){
				ids.add(model.id);
				mailListView.deleteItemAndNotify(i);
			}
		}
		return ids;
	}

	
	@Override
	public void signStarEmail(int position) {	
	}

	@Override
	public void signAllEditeEmail(boolean isBatchManagerEmail) {
		
		((BaseActivity)context).showMask(context.getResources().getString(R.string.email_title_name_txt),context.getResources().getString(R.string.email_ing_request_txt));
		
		List<EmailExchangeModel> list = mailListView.getMpMailList();
		if(list!=null){
			//被选中的集合
			List<String> idList = new ArrayList<String>();
			
			// In batch mode only checked rows are sent, each is updated in the view, and then all
			// checks are cleared. Otherwise the id of every row in the list is sent and all rows
			// are shown as read.
			if(isBatchManagerEmail){
				idList.clear();//清空
				for (int i = 0 ; i<list.size();i++) {
					EmailExchangeModel emailExchangeModel = list.get(i);
					if(emailExchangeModel.isChecked){
						idList.add(emailExchangeModel.id);
						mailListView.signItemUnReadNotify(i,true);
					}
				}

				mailListView.signAllItemIsNotCheckedNotify();
			}else{
				idList.clear();//清空
				for (EmailExchangeModel emailExchangeModel : list) {
					idList.add(emailExchangeModel.id);
				}
				//标记已读
				mailListView.signAllItemIsReadNotify();
			}
			
			//标记已读
			mailListModel.signEmailIsRead(idList,BaseApp.getUserId());
		}
	}
	
	public List<MpMailBean> getMpMailList() {
		return mpMailList;
	}

	@Override
	public void signAllEmailReadyRead() {
		mailListView.showToast("全部标记已读");
	}

	@Override
	public void signAllEmaiStar() {
		mailListView.showToast("全部标星");
	}

	@Override
	public void loadMore(Page page,String searchText) {

		getAllEmail(page);
		// The flag stays true until setLoadMore resets it, so later loads through getAllEmail also
		// count as load-more.
		isLoadMore = true;
	}

	
	@Override
	public void refreshData() {
		
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event,Page page) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			//点击搜索的时候隐藏软键盘
			hideSoftInput();

			//更新list
			mailListModel.getAllEmail(BaseApp.getUserId(),"INBOX",mailListView.getSearchText(),"","",page);

		}
		// Returning false marks the action as not consumed, so the editor's default handling still
		// runs.
		return false;
	}
	
	private void showPublicDialog(String title,String info) {
		// Each call creates a new dialog and replaces the stored reference. Because the dialog
		// cannot be cancelled, it can only close through the sure or dismiss callbacks.
		dialog = new GDPublicDialog(context,title,"",info,true);
		dialog.setCancelable(false);
		dialog.show();
		dialog.setmOnMeetingInputDialogListner(this);
	}
	
	@Override
	public void onSureClick(String inputText) {
		// The typed text is only sent as the new password when the last status was ERROR_PWD.
		if(!TextUtils.isEmpty(bindStatus)&&bindStatus.equalsIgnoreCase("ERROR_PWD")){//密码错误处理方法
			//userCode, password, userId, email
			mailListModel.bindEmail(BaseApp.getInstance().getCurrentUser().userCode,inputText,BaseApp.getUserId(),BaseApp.getInstance().getCurrentUser().email);
		}
		
	}

	private void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(
	    		 ((BaseActivity)context).getCurrentFocus().getWindowToken(),
	                  InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void dismissClick() {
		((BaseActivity)context).finish();
	}

	@Override
	public void setLoadMore(boolean isLoadMore) {
		this.isLoadMore = isLoadMore;
	}

	@Override
	public boolean getLoadMore() {
		return isLoadMore;
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		// The tag holds the row position as a decimal string. Index 0 maps to "one", 1 to "all"
		// and 2 to "other"; any other index does nothing.
		String tag = actionSheet.getTag();
		if(!TextUtils.isEmpty(tag)){
			List<EmailExchangeModel> list = mailListView.getMpMailList();
			EmailExchangeModel email = list.get(Integer.parseInt(tag));
			if(email!=null){
				if(index==0){
					toReplyActivity("one",email.id,email);
				}else if(index==1){
					toReplyActivity("all",email.id,email);
				}else if(index==2){
					toReplyActivity("other",email.id,email);
				}
			}
		}
	}

	private void toReplyActivity(String flage,String uniqueId,EmailExchangeModel emailModes) {
		Intent intent = new Intent(context, MaiReplyActivity.class);
		intent.putExtra("uniqueId", uniqueId);
		// The reply screen receives the id, the reply mode and isList=true, along with the whole
		// email serialized under "email".
		intent.putExtra("flage", flage);
		intent.putExtra("isList", true);
		Bundle bundle =new Bundle();
		bundle.putSerializable("email",emailModes);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
	
	@Override
	public int getTotal() {
		return total;
	}
}
