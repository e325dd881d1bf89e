/*
 * Fills a ListView from a mixed list of objects whose runtime type picks how each row looks: tags
 * and organisations show a drill-down arrow, people and conversations show a checkbox, and
 * departments show either one depending on the host's parent-select mode. Selection state is not
 * kept here. When the host activity is a SelectContactActivity, the helper methods read its child
 * map, parent map and outside-param checks; for any other host, every helper returns false. Each
 * row's checkbox carries the row object as its tag and shares the single listener given to
 * setOnClickListener, so click handling lives in the host. refreshData swaps the list and redraws.
 */
package com.dorlaria.contact.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.beans.gen.MpContactsV;
import com.dorlaria.beans.gen.MpConversationHis;
import com.dorlaria.beans.gen.MpDepartments;
import com.dorlaria.beans.gen.MpEmployeeUserV;
import com.dorlaria.beans.gen.MpFriendsAndGroups;
import com.dorlaria.beans.gen.MpOrgs;
import com.dorlaria.contact.activity.SelectContactActivity;
import com.dorlaria.contact.beans.MyContactTagItem;
import com.dorlaria.plugin.beans.gen.ContactsExchangeModel;
import com.dorlaria.utils.ImageLoaderUtils;

import java.util.List;

public class TagScanTreeAdapter extends BaseAdapter {
    protected Activity activity;
    /**
     * Rows may be any of the handled types; an object of any other type keeps whatever the
     * recycled view last showed.
     */
    protected List<Object> data;
    /**
     * Null until setOnClickListener is called; rows bound before that get a null listener.
     */
    protected View.OnClickListener onClickListener;

    public TagScanTreeAdapter(Activity activity, List<Object> data) {
        this.activity = activity;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data == null ? null : data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row's position doubles as its id, so ids are not stable across refreshData.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Views are inflated only when the ListView has none to recycle; the ViewHolder is kept in
        // the view's tag to avoid repeated findViewById calls.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.scan_tree_item, null);
            viewHolder.avatar = (ImageView) convertView.findViewById(R.id.img_avatar);
            viewHolder.name = (TextView) convertView.findViewById(R.id.text_name);
            viewHolder.arrow = (ImageView) convertView.findViewById(R.id.img_arrow);
            viewHolder.content = (TextView) convertView.findViewById(R.id.text_content);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox_select);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }

        Object object = getItem(position);
        if(object != null) {

            // The tag and listener are set for every non-null row, even when the checkbox is
            // hidden, so a recycled view never points at the previous row's object.
            viewHolder.checkBox.setTag(object);
            viewHolder.checkBox.setOnClickListener(onClickListener);
            // Every branch sets the visibility of arrow, checkbox and content again because a
            // recycled view may come from a row of another type.
            if (object instanceof MpContactsV) {// 最后一级是联系人 需要显示多选框

                viewHolder.arrow.setVisibility(View.GONE);
                viewHolder.checkBox.setVisibility(View.VISIBLE);
                viewHolder.content.setVisibility(View.GONE);

                MpContactsV mpContactsV = (MpContactsV) object;
                if(!TextUtils.isEmpty(mpContactsV.contactAvatar)){
                    ImageLoaderUtils.loadAvatar(activity,viewHolder.avatar,mpContactsV.contactAvatar);
                }else{
                    viewHolder.avatar.setImageResource(R.drawable.default_avatar);
                }
                viewHolder.name.setText(TextUtils.isEmpty(mpContactsV.contactName) ? "" : mpContactsV.contactName);
                // Contacts are keyed by contactSourceId, not contactId, when checked against the
                // host's outside params and selections. Ones given from outside show as checked
                // and disabled so they cannot be deselected.
                if(childHasExistFromOutsideParams(mpContactsV.contactSourceId)){
                    viewHolder.checkBox.setEnabled(false);
                    viewHolder.checkBox.setChecked(true);
                }else{
                    viewHolder.checkBox.setEnabled(true);
                    //当前是否被选中
                    if(isChildSelected(mpContactsV.contactSourceId)){
                        viewHolder.checkBox.setChecked(true);
                    }else{
                        viewHolder.checkBox.setChecked(false);
                    }
                }
            } else if (object instanceof MyContactTagItem) {// 本地分组的树形列表

                viewHolder.arrow.setVisibility(View.VISIBLE);
                viewHolder.checkBox.setVisibility(View.GONE);
                viewHolder.content.setVisibility(View.VISIBLE);

                MyContactTagItem tagItem = (MyContactTagItem) object;
                viewHolder.avatar.setImageResource(R.drawable.contact_group);//todo  组的头像
                viewHolder.name.setText(TextUtils.isEmpty(tagItem.tagName) ? "" : tagItem.tagName);
                // The tag's member count is shown in brackets; for example, num 5 shows "(5)".
                viewHolder.content.setText("(" + tagItem.num + ")");
            } else if (object instanceof MpOrgs) {// 组织树形列表

                viewHolder.arrow.setVisibility(View.VISIBLE);
                viewHolder.checkBox.setVisibility(View.GONE);
                viewHolder.content.setVisibility(View.GONE);

                MpOrgs org = (MpOrgs) object;
                viewHolder.avatar.setImageResource(R.drawable.contact_group);//todo  组的头像
                viewHolder.name.setText(TextUtils.isEmpty(org.orgName) ? "" : org.orgName);
            } else if (object instanceof MpDepartments) {// 组织部门树形列表

                // Departments show a checkbox only when parents can be selected. Otherwise they
                // show the arrow for drilling down. Departments passed in from outside show checked
                // and disabled; otherwise the checked state is set only in parent-select mode.
                viewHolder.content.setVisibility(View.GONE);
                if (isSelectParent()){
                    viewHolder.checkBox.setVisibility(View.VISIBLE);
                    viewHolder.arrow.setVisibility(View.GONE);
                }else{
                    viewHolder.checkBox.setVisibility(View.GONE);
                    viewHolder.arrow.setVisibility(View.VISIBLE);
                }

                MpDepartments departments = (MpDepartments) object;
                viewHolder.avatar.setImageResource(R.drawable.contact_group);//todo  组的头像
                viewHolder.name.setText(TextUtils.isEmpty(departments.deptName) ? "" : departments.deptName);

                //判断当前部分是否需要置灰
                if(parentHasExistFromOutsideParams(departments.deptId)){
                    viewHolder.checkBox.setEnabled(false);
                    viewHolder.checkBox.setChecked(true);
                }else{
                    viewHolder.checkBox.setEnabled(true);
                    // Outside parent-select mode the checked state is left as it was, which is not
                    // visible because the checkbox is hidden.
                    if(isSelectParent()) {
                        //当前是否被选中
                        if (isParentSelected(departments.deptId)) {
                            viewHolder.checkBox.setChecked(true);
                        } else {
                            viewHolder.checkBox.setChecked(false);
                        }
                    }
                }
            } else if(object instanceof MpEmployeeUserV){

                viewHolder.arrow.setVisibility(View.GONE);
                viewHolder.checkBox.setVisibility(View.VISIBLE);

                MpEmployeeUserV userV = (MpEmployeeUserV)object;
                // The department name goes in the content line and hides the line when empty; this
                // branch does not set the line otherwise.
                if(!TextUtils.isEmpty(userV.deptName)) {
                    viewHolder.content.setText(userV.deptName);
                    viewHolder.content.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.content.setVisibility(View.GONE);
                }
                if(!TextUtils.isEmpty(userV.avatar)){
                    ImageLoaderUtils.loadAvatar(activity,viewHolder.avatar,userV.avatar);
                }else{
                    viewHolder.avatar.setImageResource(R.drawable.default_avatar);
                }
                viewHolder.name.setText(TextUtils.isEmpty(userV.userName) ? "" : userV.userName);

                // Employees are keyed by userId, the same map that isChildSelected reads for them.
                if(childHasExistFromOutsideParams(userV.userId)){
                    viewHolder.checkBox.setEnabled(false);
                    viewHolder.checkBox.setChecked(true);
                }else{
                    viewHolder.checkBox.setEnabled(true);
                    //当前是否被选中
                    if(isChildSelected(userV.userId)){
                        viewHolder.checkBox.setChecked(true);
                    }else{
                        viewHolder.checkBox.setChecked(false);
                    }
                }
            }else if(object instanceof MpConversationHis){

                viewHolder.arrow.setVisibility(View.GONE);
                viewHolder.checkBox.setVisibility(View.VISIBLE);
                viewHolder.content.setVisibility(View.GONE);

                MpConversationHis mpConversationHis = (MpConversationHis)object;
                viewHolder.name.setText(TextUtils.isEmpty(mpConversationHis.contactName)?"":mpConversationHis.contactName);
                // Conversation rows are always enabled and unchecked here, whatever the host's
                // maps hold.
                viewHolder.checkBox.setEnabled(true);
                viewHolder.checkBox.setChecked(false);
                // The avatar is set only for GROUP or USER types, compared case-insensitively; any
                // other contactType leaves the view's previous image.
                if("GROUP".equalsIgnoreCase(mpConversationHis.contactType)){
                    if(!TextUtils.isEmpty(mpConversationHis.contactAvatar)){
                        ImageLoaderUtils.loadAvatar(activity,viewHolder.avatar,mpConversationHis.contactAvatar);
                    }else{
                        viewHolder.avatar.setImageResource(R.drawable.contact_group);
                    }
                }else if("USER".equalsIgnoreCase(mpConversationHis.contactType)){
                    if(!TextUtils.isEmpty(mpConversationHis.contactAvatar)){
                        ImageLoaderUtils.loadAvatar(activity,viewHolder.avatar,mpConversationHis.contactAvatar);
                    }else{
                        viewHolder.avatar.setImageResource(R.drawable.default_avatar);
                    }
                }
            }else if(object instanceof MpFriendsAndGroups){

                viewHolder.arrow.setVisibility(View.GONE);
                viewHolder.checkBox.setVisibility(View.VISIBLE);
                viewHolder.content.setVisibility(View.GONE);
                MpFriendsAndGroups mpFriendsAndGroups = (MpFriendsAndGroups)object;
                viewHolder.name.setText(TextUtils.isEmpty(mpFriendsAndGroups.contactName)?"":mpFriendsAndGroups.contactName);
                viewHolder.checkBox.setEnabled(true);
                viewHolder.checkBox.setChecked(false);
                if("USER".equalsIgnoreCase(mpFriendsAndGroups.contactType)){
                    if(!TextUtils.isEmpty(mpFriendsAndGroups.avatar)){
                        ImageLoaderUtils.loadAvatar(activity,viewHolder.avatar,mpFriendsAndGroups.avatar);
                    }else{
                        viewHolder.avatar.setImageResource(R.drawable.default_avatar);
                    }
                }else if("GROUP".equalsIgnoreCase(mpFriendsAndGroups.contactType)){
                    if(!TextUtils.isEmpty(mpFriendsAndGroups.avatar)){
                        ImageLoaderUtils.loadAvatar(activity,viewHolder.avatar,mpFriendsAndGroups.avatar);
                    }else{
                        viewHolder.avatar.setImageResource(R.drawable.contact_group);
                    }
                }
            }else if(object instanceof ContactsExchangeModel){
                viewHolder.arrow.setVisibility(View.GONE);
                viewHolder.checkBox.setVisibility(View.VISIBLE);
                viewHolder.content.setVisibility(View.GONE);

                ContactsExchangeModel exchangeModel = (ContactsExchangeModel) object;
                if(!TextUtils.isEmpty(exchangeModel.avatar)){
                    ImageLoaderUtils.loadAvatar(activity,viewHolder.avatar,exchangeModel.avatar);
                }else{
                    viewHolder.avatar.setImageResource(R.drawable.default_avatar);
                }
                viewHolder.name.setText(TextUtils.isEmpty(exchangeModel.name) ? "" : exchangeModel.name);
                // Unlike the other types, an exchange contact from outside stays enabled. It is
                // also registered with the host on every bind, so scrolling it back into view
                // calls addContactCheck again.
                if(childHasExistFromOutsideParams(exchangeModel.userId)){
                    addContactCheck(exchangeModel);
                    viewHolder.checkBox.setEnabled(true);
                    viewHolder.checkBox.setChecked(true);
                }else{
                    viewHolder.checkBox.setEnabled(true);
                    //当前是否被选中
                    if(isChildSelected(exchangeModel.userId)){
                        viewHolder.checkBox.setChecked(true);
                    }else{
                        viewHolder.checkBox.setChecked(false);
                    }
                }
            }
        }
        return convertView;
    }
    /**
     * Replaces the reference instead of copying the list, so later changes to the caller's list
     * show on the next redraw.
     */
    public void refreshData(List<Object> list) {
        this.data = list;
        notifyDataSetChanged();
    }
    public void setOnClickListener(View.OnClickListener l) {
        this.onClickListener = l;
    }
    public class ViewHolder {
        public ImageView avatar;
        public TextView name;
        public ImageView arrow;
        public TextView content;
        public CheckBox checkBox;
    }

    /**
     * Tests only whether the id is a key in the host's child map; the Boolean value stored for it
     * is not read.
     */
    protected boolean isChildSelected(long id){
        if(activity != null && activity instanceof SelectContactActivity){
            SelectContactActivity selectContactActivity = (SelectContactActivity)activity;
            if(selectContactActivity.getChildMap() != null){
                return selectContactActivity.getChildMap().containsKey(id);
            }
        }
        return false;
    }
    /**
     * Changes the value only for ids already in the map and never removes one. Because
     * isChildSelected checks only the key, an id set to false still reads as selected.
     */
    protected void clearChildSelected(long id,boolean selected){
        if(activity != null && activity instanceof SelectContactActivity){
            SelectContactActivity selectContactActivity = (SelectContactActivity)activity;
            if((selectContactActivity.getChildMap() != null)&&(selectContactActivity.getChildMap().containsKey(id))){
                selectContactActivity.getChildMap().put(id,selected);
            }
        }
    }



    /**
     * Tests whether the department id is a key in the host's parent map; it returns false when the
     * host is not a SelectContactActivity.
     */
    protected boolean isParentSelected(long id){
        if(activity != null && activity instanceof SelectContactActivity){
            SelectContactActivity selectContactActivity = (SelectContactActivity)activity;
            if(selectContactActivity.getChildMap() != null){
                return selectContactActivity.getParentMap().containsKey(id);
            }
        }
        return false;
    }

    /**
     * Parent-select mode decides whether department rows show a checkbox or an arrow.
     */
    public boolean isSelectParent(){
        if(activity != null && activity instanceof SelectContactActivity){
            SelectContactActivity selectContactActivity = (SelectContactActivity)activity;
            return selectContactActivity.isSelectParent();
        }
        return false;
    }

    /**
     * Delegates to the host to decide whether a department arrived as an outside param; the result
     * is false for any other host.
     */
    public boolean parentHasExistFromOutsideParams(long deptid){
        if(activity != null && activity instanceof SelectContactActivity){
            SelectContactActivity selectContactActivity = (SelectContactActivity)activity;
            return selectContactActivity.parentHasExistFromOutsideParams(deptid);
        }
        return false;
    }
    /**
     * Delegates to the host for outside-param children, used for contacts, employees and exchange
     * models alike.
     */
    protected boolean childHasExistFromOutsideParams(long id){
        if(activity != null && activity instanceof SelectContactActivity){
            SelectContactActivity selectContactActivity = (SelectContactActivity)activity;
            return selectContactActivity.childHasExistFromOutsideParams(id);
        }
        return false;
    }

    /**
     * Forwards the exchange model to the host so it is added to the selection; it does nothing for
     * other hosts.
     */
    protected void addContactCheck(ContactsExchangeModel exchangeModel){
        if(activity != null && activity instanceof SelectContactActivity){
            SelectContactActivity selectContactActivity = (SelectContactActivity)activity;
            selectContactActivity.addContactCheck(exchangeModel);
        }
    }

}
