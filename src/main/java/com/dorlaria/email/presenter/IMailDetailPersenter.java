package com.dorlaria.email.presenter;

import android.content.Context;

import com.dorlaria.email.view.IMailDetailView;
import com.dorlaria.request.RequestErrorEvent;

import java.util.HashMap;

/**
 * Presenter for the mail detail screen. Call attachView first, because the other methods use the
 * view and context it stores.
 */
public interface IMailDetailPersenter {

    /*绑定页面对象，绑定数据对象*/
    void attachView(IMailDetailView view, Context context);

    /*显示或隐藏收件人、抄送人视图*/
    void hideAndVisibeRecycleCopyView();

    /*标记为未读*/
    void signEmailNotRead(String uniqueId, long userId);

    /*标记为已读*/
    void signEmailIsRead(String uniqueId, long userId);

    /*回复*/
    void replyEmail(String uniqueId);

    /*回复全部*/
    void replyAllEmail(String uniqueId);

    /*转发给他人*/
    void replyToOther(String uniqueId);

    /*删除当前邮件*/
    void deleteTheEmail(String uniqueId);

    /*拿到邮件详情*/
    void getEmailDetail(String uniqueId, long userId);

    /*拿到上一邮件*/
    void getPreEmail(String uniqueId, int position);

    /*拿到下一邮件*/
    void getNextEmail(String uniqueId, int position);


    /**
     * Receives the detail result map. A null or empty map only hides the loading mask.
     */
    void queryEmailDetailSuccess(HashMap<String, Object> returnMap);

    /**
     * Receives a failed detail request and shows its message as a toast.
     */
    void queryEmailDetailFail(RequestErrorEvent repErrorMes);

}
