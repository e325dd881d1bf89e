/*
 * Holds the single no-data text view of a news label row in a gesture-enabled RecyclerView and
 * disables swipe and drag for it.
 */
package com.dorlaria.sie.adapter;

import android.view.View;
import android.widget.TextView;

import com.chinasie.vchatplus.project012.R;
import com.dorlaria.appshop.gesturerecycler.GestureViewHolder;

public class NewsLableAppHolder extends GestureViewHolder {
   public TextView news_no_data_tv;

    public NewsLableAppHolder(View view){
        super(view);
        initView(view);
    }

    private void initView(View itemView) {
       news_no_data_tv =  (TextView)itemView.findViewById(R.id.news_no_data_tv);
    }

    /**
     * Both hooks return false, so this row never moves.
     */
    @Override
    public boolean canSwipe() {
        return false;
    }

    @Override
    public boolean canDrag() {
        return false;
    }
}
