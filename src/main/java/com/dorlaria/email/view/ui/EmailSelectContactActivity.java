/*
 * Contact selection screen for mail. It parses the ids passed in through contact into
 * contactSelect, so childHasExistFromOutsideParams reports those contacts as already chosen. When
 * a contact is unchecked, its id is removed from that list. The bottom horizontal list never shows
 * two entries with the same userId.
 */
package com.dorlaria.email.view.ui;

import com.dorlaria.contact.activity.SelectContactActivity;
import com.dorlaria.plugin.beans.gen.ContactsExchangeModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @description 邮箱选择联系人页面
 */
public class EmailSelectContactActivity extends SelectContactActivity {

	//存储外部传入的已选联系人的id
	private List<Long> contactSelect = new ArrayList<Long>();
	
	@Override
	protected void initIntent() {
		// The parent's intent handling runs before contact is read.
		super.initIntent();
		//处理外部传入的已选联系人
		contactSelect.clear();
		if(contact != null && contact.length > 0){
			for(int i = 0; i < contact.length; i++){
				contactSelect.add(Long.valueOf(contact[i]));
			}
		}
	}

	@Override
	public boolean childHasExistFromOutsideParams(long id) {
		//重写父类方法
		if(contactSelect != null && contactSelect.size() > 0){
			// A linear scan. The result is true only when the id was passed in from outside and
			// has not been removed since.
			for(long uId:contactSelect){
				if(uId == id){
					return true;
				}
			}
		}
		return false;
	}
	
	@Override
	public void removeContactCheck(ContactsExchangeModel cem) {
		if(contactSelect != null && contactSelect.size() > 0){
			for(int i = 0; i < contactSelect.size(); i++){
				long uId = contactSelect.get(i);
				// The id is removed as a Long object rather than by int index, so the value is
				// matched instead of a position.
				if(uId == cem.userId){
					contactSelect.remove(Long.valueOf(uId));
				}
			}
		}
	}

	@Override
	public void addContactCheck(ContactsExchangeModel cem) {
		// Passes to the parent's addSelectChildItem with true.
		addSelectChildItem(cem.userId, cem, true);
	}

	@Override
	protected void horizontalListViewAddData(Object em,boolean isComplete) {
		if(em != null && horizontalData != null && horizontalAdapter != null){
			// Duplicates are detected by userId. The adapter and bottom bar refresh even when
			// nothing is added.
			if(!checkedHas(em)){
				horizontalData.add(em);
			}
			horizontalAdapter.refreshData(horizontalData);
			showBottomAndRefreshUI(isComplete);
		}
	}
	
	private boolean checkedHas(final Object em){
		// Items must be ContactsExchangeModel, because the casts here fail for any other type.
		ContactsExchangeModel ce = (ContactsExchangeModel) em;
		for(int i = 0; i < horizontalData.size(); i++){
			ContactsExchangeModel cem = (ContactsExchangeModel) horizontalData.get(i);
			if(cem.userId == ce.userId){
				return true;
			}
		}
		return false;
	}
	
}
