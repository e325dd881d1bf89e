/*
 * Lets the user choose which contacts carry a local tag group, whose name comes from the intent's
 * "tagName" extra. initData loads the contacts that already have that tag into oldSelectedData and
 * copies them into curSelectedData, then loads the list to show into allData. The adapter draws
 * allData with a checkbox per row, checked when curSelectedData holds a contact with the same
 * contactId. Checkbox clicks go through updateSelectedData to change curSelectedData. Confirming
 * from the menu runs dealData to write the tag changes, posts a ContactEvent and finishes with
 * RESULT_OK.
 */
package com.dorlaria.contact.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.BaseApp;
import com.dorlaria.beans.gen.MpContactsV;
import com.dorlaria.contact.event.ContactEvent;
import com.dorlaria.utils.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 选择本地分组中的成员
 */

public class SelectLocalGroupActivity extends BaseActivity {
    public RecyclerView recyclerView;
    public SelectLocalGroupAdapter adapter ;
    public String tagName;
    // 本地分组中原先选中的数据
    public List<MpContactsV> oldSelectedData;
    // 本地分组中当前选中的数据
    public List<MpContactsV> curSelectedData = new ArrayList<>();
    /**
     * Rows shown in the list; it stays null when tagName is empty or the query fails, and the
     * adapter then reports zero items.
     */
    public List<MpContactsV> allData;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_local_group);
        init();
    }

    @Override
    protected void createCenterTitle() {
        super.createCenterTitle(getString(R.string.select_contact));
    }

    @Override
    protected void registerRequestHandler() {

    }
    /**
     * tagName must be read before initData, because both queries depend on it; without the extra,
     * nothing is loaded and the list is empty.
     */
    private void init() {
        if(getIntent()!=null){
            tagName = getIntent().getStringExtra("tagName");
        }
        initData() ;
        this.recyclerView = (RecyclerView) this.findViewById(R.id.recycler_view);
        this.recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(linearLayoutManager);
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Only clicks on a CheckBox tagged with a MpContactsV change the selection; by the time
        // onClick runs, the box has already toggled, so isChecked() is the new state.
        adapter = new SelectLocalGroupAdapter(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v != null && v.getTag() != null) {
                    if(v.getTag() instanceof MpContactsV){
                        MpContactsV contact = (MpContactsV) v.getTag();
                        if(v instanceof CheckBox) {
                            CheckBox checkBox = (CheckBox) v;
                            updateSelectedData(contact, checkBox.isChecked());
                        }
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }
    /**
     * A check appends the contact without looking for an existing entry. An uncheck removes only
     * the first entry whose contactId matches, then stops.
     */
    private void updateSelectedData(MpContactsV clicked,boolean isChecked){
        if(curSelectedData == null || clicked == null){
            return ;
        }
        if(isChecked){
            curSelectedData.add(clicked) ;
            return ;
        }
        Iterator<MpContactsV> iterator = curSelectedData.iterator();
        MpContactsV contact = null;
        while (iterator.hasNext()){
            contact = iterator.next();
            if(contact == null){
                continue;
            }
            // Matching by contactId rather than by reference is required. Preloaded members come
            // from a different query than the rows in allData, so the clicked object is never the
            // same instance as the stored one.
            if(clicked.contactId == contact.contactId){
                iterator.remove();
                break;
            }
        }
    }
    private void initData(){
        try {
            if(!TextUtils.isEmpty(tagName)){
                Dao<MpContactsV,Integer> contactDao = BaseApp.getDao(MpContactsV.class) ;
                if(contactDao != null){
                    // Contacts whose TAGS_NAME equals this tag are the group's current members.
                    oldSelectedData = contactDao.queryBuilder().where().eq("TAGS_NAME",tagName) .query() ;
                    if(oldSelectedData!= null&& oldSelectedData.size()>0){
                        // addAll copies references, so at the start both lists hold the same
                        // objects; dealData depends on this.
                        curSelectedData.addAll(oldSelectedData) ;
                    }
                    // Only USER contacts owned by the logged-in user with CONTAT_STATUS "A" can be
                    // chosen.
                    allData =  contactDao.queryBuilder().where().eq("CONTACT_TYPE", "USER").and().eq("OWNER_ID", BaseApp.getUserId()) .and().eq("CONTAT_STATUS", "A").query();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_sure, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.item_sure) {
            // The rows are written before the event is posted, so listeners that reload from the
            // database see the new tags.
            dealData();
            EventBus.getDefault().post(new ContactEvent(4661));
            setResult(RESULT_OK);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Clears the tag on every old member, then sets it on every current member; the order decides
     * the outcome. For example, if contact 7 was a member and is still checked, it is the same
     * object in both lists: the first loop writes "" and the second writes tagName, so it keeps
     * the tag. A member that was unchecked is written only by the first loop and ends up with "".
     */
    private void dealData(){
        try {
            Dao<MpContactsV,Integer> contactDao = BaseApp.getDao(MpContactsV.class) ;
            if(contactDao != null){
                //oldSelectedData
                if(oldSelectedData!= null&& oldSelectedData.size()>0){
                    for (MpContactsV old : oldSelectedData){
                        old.tagsName = "" ;
                        contactDao.createOrUpdate(old) ;
                    }
                }
                //curSelectedData
                if(curSelectedData != null && curSelectedData.size()>0){
                    for(MpContactsV cur : curSelectedData){
                        cur.tagsName = tagName ;
                        contactDao.createOrUpdate(cur) ;
                    }
                }

            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Reads allData and curSelectedData from the enclosing activity instead of holding its own
     * copy.
     */
    class SelectLocalGroupAdapter extends RecyclerView.Adapter<SelectLocalGroupViewHolder>{
        private Context mContext ;
        private View.OnClickListener onClickListener ;
        public SelectLocalGroupAdapter(Context context,View.OnClickListener l){
            this.mContext = context;
            this.onClickListener = l ;
        }

        @Override
        public int getItemCount() {
            return allData == null? 0:allData.size();
        }

        @Override
        public void onBindViewHolder(SelectLocalGroupViewHolder viewHolder, int pos) {
            MpContactsV contact = allData.get(pos);
            if(contact != null) {
                if(!TextUtils.isEmpty(contact.contactAvatar)){
                    ImageLoaderUtils.loadAvatar(mContext,viewHolder.imgAvatar, contact.contactAvatar);
                }else{
                    viewHolder.imgAvatar.setImageResource(R.drawable.default_avatar);
                }
                viewHolder.tvName.setText(TextUtils.isEmpty(contact.contactName) ? "" : contact.contactName);
                // The checked state is set both ways because ViewHolders are recycled and would
                // otherwise keep the previous row's state.
                if(hasSelected(contact.contactId)){
                    viewHolder.checkBox.setChecked(true);
                }else{
                    viewHolder.checkBox.setChecked(false);
                }
                if(onClickListener!=null){
                    // The contact is stored as the checkbox tag so the shared click listener can
                    // tell which row was clicked.
                    viewHolder.checkBox.setTag(contact);
                    viewHolder.checkBox.setOnClickListener(onClickListener);
                }
            }
        }

        @Override
        public SelectLocalGroupViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_select_local_group, viewGroup, false);
            return new SelectLocalGroupViewHolder(view);
        }

    }
    class SelectLocalGroupViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName;
        public ImageView imgAvatar;
        public CheckBox checkBox;
        public SelectLocalGroupViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            imgAvatar = (ImageView) itemView.findViewById(R.id.img_avatar);
            checkBox = (CheckBox)itemView.findViewById(R.id.checkbox_select);
        }
    }
    /**
     * Linear scan by contactId over the current selection; it returns false when the selection is
     * empty.
     */
    private boolean hasSelected(long contactid){
        if(curSelectedData != null && curSelectedData.size()>0){
            for(MpContactsV c : curSelectedData){
                if(c != null && c.contactId == contactid){
                    return true ;
                }
            }
        }
        return false ;
    }
}
