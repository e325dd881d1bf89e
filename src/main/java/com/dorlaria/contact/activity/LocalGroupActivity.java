/*
 * Shows local contact groups, made by grouping contacts on their tagsName, each with a member
 * count. Tapping a group, or entering a new name in a dialog from the menu, opens
 * SelectLocalGroupActivity with that tagName. A ContactEvent whose what is 4661 rebuilds the list.
 */
package com.dorlaria.contact.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.beans.gen.MpContactsV;
import com.dorlaria.contact.adapter.TagScanTreeAdapter;
import com.dorlaria.contact.beans.MyContactTagItem;
import com.dorlaria.contact.event.ContactEvent;
import com.dorlaria.contact.fragment.ContactFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地分组（只存在本机：联系人的 tagsName），点分组编辑其成员，菜单新建分组
 */
public class LocalGroupActivity extends BaseActivity {

    /**
     * Holds only MyContactTagItem entries, which the item click relies on when it casts.
     */
    private List<Object> data = new ArrayList<Object>();
    private TagScanTreeAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_group);
        ListView listView = (ListView) findViewById(R.id.list_local_group);
        adapter = new TagScanTreeAdapter(this, data);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is used as an index into data, which holds the same items last
                // passed to refreshData.
                toActivity(SelectLocalGroupActivity.class, 0, "tagName", ((MyContactTagItem) data.get(position)).tagName);
            }
        });
        loadData();
    }

    @Override
    protected void createCenterTitle() {
        createCenterTitle(getString(R.string.local_group));
    }

    @Override
    protected void registerRequestHandler() {
    }

    private void loadData() {
        // data is refilled in place rather than replaced, and that same list is handed to the
        // adapter again.
        data.clear();
        data.addAll(queryLocalTags());
        adapter.refreshData(data);
    }

    /** 分组成员有变化 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContactEvent(ContactEvent event) {
        // Delivered on the main thread, so the list can be rebuilt directly; events with any other
        // what are ignored.
        if (event.what == 4661) {
            loadData();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_local_group, menu);
        return true;
    }

    /** 新建分组：输入分组名后选成员 */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_local_group_add) {
            final EditText name = new EditText(this);
            new AlertDialog.Builder(this).setTitle(R.string.local_group_new).setView(name)
                    .setPositiveButton(R.string.dialog_sure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The name is trimmed, and a blank entry closes the dialog without
                            // opening anything.
                            String tagName = name.getText().toString().trim();
                            if (!TextUtils.isEmpty(tagName)) {
                                toActivity(SelectLocalGroupActivity.class, 0, "tagName", tagName);
                            }
                        }
                    }).show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** 本地分组及人数（按联系人的 tagsName 归组） */
    public static List<MyContactTagItem> queryLocalTags() {
        // LinkedHashMap keeps the groups in the order each tagsName is first met.
        Map<String, MyContactTagItem> tags = new LinkedHashMap<String, MyContactTagItem>();
        // tagsName is compared as one whole string, so each contact is counted in exactly one
        // group.
        for (MpContactsV contact : ContactFragment.queryMyContacts()) {
            // Contacts with a null or empty tagsName belong to no group.
            if (!TextUtils.isEmpty(contact.tagsName)) {
                MyContactTagItem tag = tags.get(contact.tagsName);
                if (tag == null) {
                    tag = new MyContactTagItem();
                    tag.tagName = contact.tagsName;
                    tags.put(tag.tagName, tag);
                }
                // Example: contacts tagged A, B and A plus one untagged contact give [A with 2, B
                // with 1].
                tag.num++;
            }
        }
        return new ArrayList<MyContactTagItem>(tags.values());
    }
}
