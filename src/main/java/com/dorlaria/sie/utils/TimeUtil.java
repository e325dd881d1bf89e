/*
 * Formats a message date relative to today for conversation lists. Depending on how many calendar
 * days lie between the date and today, it returns the time of day, a "yesterday" string, a
 * localized date with the time, or the weekday name.
 */
package com.dorlaria.sie.utils;

import android.text.format.DateUtils;

import com.chinasie.vchatplus.project012.R;
import com.dorlaria.app.BaseApp;
import com.dorlaria.sie.app.VPApp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {
    /**
     * Both dates are formatted to yyyy-MM-dd and parsed back to get local midnights, so the gap
     * counts calendar days, not 24-hour spans: 23:50 yesterday against 00:10 today gives 1.
     * Math.abs treats future dates like past ones. A gap of 0 gives HH:mm:ss, 1 gives yesterday,
     * 2–6 gives date and HH:mm, and more than 6 gives the weekday. A null date returns "".
     */
    public static String getConversationDate(Date date) {
        if(date == null)return "";
        String dateStr = "";
        Date today = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String dateDay = simpleDateFormat.format(date);
        SimpleDateFormat simpleDateFormate = new SimpleDateFormat("yyyy-MM-dd");
        String todayDay = simpleDateFormate.format(today);
        try {
            Date dateMidnight = simpleDateFormate.parse(dateDay);
            Date todayMidnight = simpleDateFormate.parse(todayDay);
            long distime = (dateMidnight.getTime() - todayMidnight.getTime()) / DateUtils.DAY_IN_MILLIS;
            distime = Math.abs(distime);
            if (distime > 1) {
    			if(distime > 6){
    				dateStr = getBeforeDayWeek(date, 0);
    			}else{
    				// The message_senddate resource is filled with the pattern letters yyyy, MM
    				// and dd, so the resource decides their order and separators.
    				String formatStr = String.format(VPApp.getInstance().getApplicationInstance().getString(R.string.message_senddate),  "yyyy", "MM", "dd");
    				SimpleDateFormat sendate=new SimpleDateFormat(formatStr);
    				String datePart = sendate.format(date);
    				sendate=new SimpleDateFormat("HH:mm");
    				dateStr = datePart+" "+sendate.format(date);
    			}
            } else if (distime == 1) {
                dateStr = VPApp.getInstance().getApplicationInstance().getString(R.string.message_senddate_yesterday);
            } else {
                simpleDateFormate = new SimpleDateFormat("HH:mm:ss");
                dateStr = simpleDateFormate.format(date);
            }
        } catch (ParseException e) {
        }

        return dateStr;
    }

    /**
     * 时间减去间隔的天数，返回星期几
     */
    public static String getBeforeDayWeek(Date date, int dayNum) {
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so the datetime_week array must hold seven names
        // starting with Sunday.
        String[] weekDatas =BaseApp.getInstance().getApplicationInstance().getResources().getStringArray(R.array.datetime_week);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, -dayNum);
        int week_index = calendar.get(Calendar.DAY_OF_WEEK)-1;
        if(week_index<0){
            week_index=0;
        }
        return weekDatas[week_index];
    }
}
