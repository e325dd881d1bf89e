/*
 * A view that shows two recipient rows from a layout it inflates into itself. Each send method
 * either fills its row's text or hides the row.
 */
package com.dorlaria.email.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlaria.R;

public class RecycleAndCopyView extends FrameLayout {
	private TextView email_recycle_tv, email_copy_tv;
	private RelativeLayout email_recycle_rl,email_copy_rl;

	public RecycleAndCopyView(Context context) {
		super(context);
		initView(context);
    }

	public RecycleAndCopyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.email_recycle_copy_layout, this);
		email_recycle_tv = (TextView) findViewById(R.id.email_recycle_tv);
		email_copy_tv = (TextView) findViewById(R.id.email_copy_tv);
		email_recycle_rl = (RelativeLayout) findViewById(R.id.email_recycle_rl);
		email_copy_rl = (RelativeLayout) findViewById(R.id.email_copy_rl);
	}

	/**
	 * Null or empty hides the whole row. A later non-empty call only sets the text, so a row that
	 * was hidden stays hidden.
	 */
	public void sendRecyclePerson(String persons){
		if(TextUtils.isEmpty(persons)){
			email_recycle_rl.setVisibility(GONE);
		}else{
			email_recycle_tv.setText(persons);
		}
	}

	/**
	 * Same rule as sendRecyclePerson, applied to the copy row.
	 */
	public void sendCopyPerson(String persons){
		if(TextUtils.isEmpty(persons)){
			email_copy_rl.setVisibility(GONE);
		}else{
			email_copy_tv.setText(persons);
		}
	}
}
