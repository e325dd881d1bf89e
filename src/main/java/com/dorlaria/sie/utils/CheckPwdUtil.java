/*
 * Password rule helpers plus small UI utilities. checkPwd combines regex tests and character scans
 * into one yes/no verdict, and showPwdRuleDialog explains the rule using the same specialChar
 * list. getRandomStr builds random alphanumeric strings, and setTextViewEnable switches a
 * button-like TextView's state and background together. The dialog is held in a static field so
 * its close button can reach it.
 */
package com.dorlaria.sie.utils;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.chinasie.vchatplus.project012.R;

import java.security.SecureRandom;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CheckPwdUtil {
    public static String specialChar = " <>')+/&";
    /**
     * A password passes only if it has a letter, a digit and a symbol, none of < > ' ) + / &, no
     * leading space, at least 8 chars and no char from 0x0391 to 0xFFE5. For example, abc12345
     * fails for lack of a symbol and abc1234# passes. An empty string fails at the third regex,
     * before charAt(0) is reached.
     */
    public static boolean checkPwd(Context context, String pwd){
        return !checkPwdByRegex("[^a-zA-Z]+",pwd) && !checkPwdByRegex("[^0-9]+", pwd) && checkPwdByRegex("[^<>')+/&]+", pwd)
                && hasSpecialChar(pwd) && pwd.charAt(0) != ' '&&pwd.length()>=8&&!hasSpecialChineseChar(pwd);
    }

    /**
     * Returns true at the first char outside a-z, A-Z, 0-9 and space, so any punctuation or
     * non-ASCII char counts.
     */
    private static boolean hasSpecialChar(String pwd){
        int len = pwd.length();
        char ch;
        for(int i=0;i<len;i++){
            ch = pwd.charAt(i);
            if(ch<'a'||ch>'z'){
                if(ch<'A'||ch>'Z') {
                    if( ch != ' ' ){
                        if( ch < '0' || ch > '9'){
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * matches() needs the whole string to fit, so a match on [^0-9]+ means the password contains
     * no digit at all.
     */
    private static boolean checkPwdByRegex(String regex,String pwd){
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(pwd);
        return matcher.matches();
    }

    /**
     * Holds only the most recently created dialog; the close listener dismisses whatever this
     * field points to when clicked.
     */
    private static AlertDialog dialog;
    public static void showPwdRuleDialog(Activity activity) {
        // Nothing is shown for a null or finishing activity.
        if( activity != null && !activity.isFinishing() ){
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            View view = LayoutInflater.from(activity).inflate(R.layout.layout_pwd_rule_tip, null, false);
            TextView tvPwdRuleTip = view.findViewById(R.id.tv_pwd_rule);
            tvPwdRuleTip.setText(activity.getString(R.string.pwd_rule, specialChar));
            view.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if( dialog != null && dialog.isShowing() ){
                        dialog.dismiss();
                    }
                }
            });
            builder.setView(view);
            builder.setCancelable(true);
            dialog = builder.create();
            dialog.show();
        }
    }

    public static boolean hasSpecialChineseChar( String str ) {
        boolean flag = false;
        for ( int i = 0; i < str.length(); i++ ) {
            char c = str.charAt( i );
            if ( c >= 0x0391 && c <= 0xFFE5 ) {//中文字符的范围
                flag = true;
                break;
            }
        }
        return flag;
    }

    public static String getRandomStr( int len ){

        // Each char is drawn by SecureRandom from the 62 letters and digits; a len of zero or less
        // gives an empty string.
        Random random = new SecureRandom();
        StringBuffer sb = new StringBuffer();
        String chars = "qwertyuiopasdfghjklzxcvbnm1234567890QWERTYUIOPASDFGHJKLZXCVBNM";
        int strLen = chars.length();
        for( int i = 0; i< len; i++ ){
            sb.append( chars.charAt( random.nextInt( strLen ) ) );
        }
        return sb.toString();
    }

    public static void setTextViewEnable(TextView textView, boolean enable){
        textView.setEnabled( enable );
        textView.setClickable( enable );
        // Pressed is set opposite to enabled, so a disabled view keeps a pressed look along with
        // the default background.
        textView.setPressed( !enable);
        textView.setBackgroundResource( enable? R.drawable.selector_btn_bg : R.drawable.selector_btn_default_bg );
    }
}
