/*
 * Adapts a list of SortModel to rows with an index letter. A row's section is the first character
 * of the sort letter that CharacterParser derives from its name, and the letter header appears
 * only on the first row of each section. Groups display correctly only when the list is ordered by
 * that letter; otherwise a letter can show again further down. The list is held by reference.
 * Avatar clicks reach the listener from setOnClickListener, with the row's SortModel in the view's
 * tag.
 */
package com.dorlaria.contact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.contact.beans.SortModel;
import com.dorlaria.contact.utils.CharacterParser;

import java.util.List;

/**
 * 通讯录列表：按首字母分组，每组第一项显示字母
 */
public class ContactAdapter extends BaseAdapter implements SectionIndexer {

    private Context mContext;
    private List<SortModel> list;
    private View.OnClickListener onClickListener;
    private CharacterParser characterParser = new CharacterParser();

    public ContactAdapter(Context context, List<SortModel> list) {
        this.mContext = context;
        this.list = list;
    }

    public void setOnClickListener(View.OnClickListener l) {
        this.onClickListener = l;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are recycled, so every view state below is set explicitly on each bind.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_contact, parent, false);
        }
        SortModel model = list.get(position);
        TextView letter = (TextView) convertView.findViewById(R.id.tv_contact_item_letter);
        ImageView head = (ImageView) convertView.findViewById(R.id.img_contact_item_head);
        TextView name = (TextView) convertView.findViewById(R.id.tv_contact_item_name);
        // The section is a character code; for example, a name sorted under 'A' gives 65.
        int section = getSectionForPosition(position);
        // 该组第一项显示字母
        if (position == getPositionForSection(section)) {
            letter.setVisibility(View.VISIBLE);
            // The code is cast back to a character, so 65 is shown as "A".
            letter.setText(String.valueOf((char) section));
        } else {
            letter.setVisibility(View.GONE);
        }
        name.setText(model.getName());
        // The tag is reset on every bind so a recycled row never carries the previous model.
        head.setTag(model);
        head.setOnClickListener(onClickListener);
        return convertView;
    }

    /** 首字母为 section 的第一项位置，没有时 -1 */
    @Override
    public int getPositionForSection(int section) {
        // This is a linear scan from the top. For letters A, A, B, section 'B' returns 2, and a
        // letter with no rows returns -1.
        for (int i = 0; i < getCount(); i++) {
            if (getSectionForPosition(i) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Only the first character of the sort letter decides the section.
        return characterParser.getSortLetter(list.get(position).getName()).charAt(0);
    }

    @Override
    public Object[] getSections() {
        return null;
    }
}
