/*
 * Presenter for the sent-mail list. searchEmails sends the outbox query with the current filters
 * and page, shows the returned total, fills the adapter and flips a switcher between list and
 * empty views. It also fires a separate count request whose reply replaces the status text.
 * loadMore reuses the same search, and only the isLoadMore flag changes how empty results are
 * treated. Deletions drop rows from the view at once and lower the local total when the server
 * replies.
 */
package com.dorlaria.email.presenter.impl;

import android.content.Context;

import com.dorlaria.R;
import com.dorlaria.app.BaseApp;
import com.dorlaria.beans.Page;
import com.dorlaria.email.bean.EmailExchangeModel;
import com.dorlaria.email.model.impl.IphoneMailSendHttps;
import com.dorlaria.email.presenter.IphoneMailSendPersenter;
import com.dorlaria.email.view.IPhoneSendView;
import com.dorlaria.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PhoneMailSendPersenter implements IphoneMailSendPersenter {

    protected IPhoneSendView sendView;

    protected Context context;

    /**
     * Created once in attachView and passed only to the failure-count request; searches send
     * beginPage instead.
     */
    private Page page;
    private String token = "";

    /**
     * No method here assigns begin or end, so every request sends their initial values.
     */
    private String begin = "";
    private String end = "";
    private String isRead = "";
    private String isAttachments = "";
    // 文件夹目录
    private String folderType = "OUTBOX";
    /**
     * Read when a search reply arrives, not when the search starts.
     */
    private boolean isLoadMore = false;

    public static final int LENGTH = 20;
    /**
     * Last server total, shown in the counter and lowered locally after deletes.
     */
    private int total = 0;
    /**
     * Page index sent with each search; changed only through setBeginPage and setBeginPageZore.
     */
    private int beginPage = 0;

    @Override
    public void attachView(IPhoneSendView view, Context context) {
        this.sendView = view;
        this.context = context;
        initPage();
    }

    private void initPage() {
        if (page == null) {
            page = new Page();
        }
    }


    @Override
    public void searchEmails() {
        // Filters are written to shared preferences before each search.
        SharedPreferencesUtils.setString("isRead", isRead);
        SharedPreferencesUtils.setString("isAttachments", isAttachments);
        sendView.getIphoneEmailStateView().setCheckTv(context.getString(R.string.email_checking_text));
        searchOutEmails(BaseApp.getUserId(), folderType, token, begin, end,
                beginPage, isRead, isAttachments, new IphoneMailSendHttps.IphoneMailSendListener() {
                    @Override
                    public void onSuccess(Map<String, Object> map) {
                        // Success and failure set the same status text; on success,
                        // showSendFailCount's reply may replace it with the failure count.
                        sendView.getIphoneEmailStateView().setCheckTv(context.getString(R.string.email_checking_success_text));
                        showSendFailCount();
                        if (map != null) {
                            List<EmailExchangeModel> models = (List<EmailExchangeModel>) map.get("list");
                            // Taken from every reply, load-more included, and shown as-is.
                            total = (Integer) map.get("total");
                            sendView.getEmailTitleNoReadTv().setText("" + total);

                            // A fresh search with no results passes an empty list to the adapter
                            // and shows a toast. A load-more with no results leaves the adapter
                            // and the shown list untouched.
                            if (!isLoadMore) {

                                if (models != null && models.size() > 0) {
                                    sendView.notifyAdapter(models);
                                }else{
                                    models = new ArrayList<EmailExchangeModel>();
                                    sendView.notifyAdapter(models);
                                    sendView.showToast(context.getString(R.string.email_pwd_error_has_no_data_str));
                                }
                            } else {
                                if (models != null && models.size() > 0) {
                                    sendView.notifyAdapter(models);
                                }
                            }
                            // Only fresh searches touch the switcher, so a load-more never shows
                            // the empty view.
                            if (!isLoadMore) {
                                setNotDataView(models);
                            }
                        }
                    }

                    @Override
                    public void onFail(String errorMsg) {
                        sendView.getIphoneEmailStateView().setCheckTv(context.getString(R.string.email_checking_success_text));
                    }
                });
    }

    // 发送失败的邮件数量
    private void showSendFailCount() {
        // Uses begin, end and the Page object, not the read or attachment filters. A reply without
        // "total" leaves the text unchanged, and failures are ignored.
        IphoneMailSendHttps.getSendFailCount("OUT", BaseApp.getUserId(), begin, end, page, new IphoneMailSendHttps.IphoneMailSendListener() {
            @Override
            public void onSuccess(Map<String, Object> map) {
                if (map.get("total") != null) {
                    sendView.getIphoneEmailStateView().setCheckTv(context.getString(R.string.email_send_fail_count_text, map.get("total")));
                }
            }

            @Override
            public void onFail(String errMsg) {
            }
        });
    }

    /**
     * 设置没有数据时显示的视图
     *
     * @param models
     */
    private void setNotDataView(List<EmailExchangeModel> models) {

        // Both branches show child 0 for rows and child 1 for an empty list; they differ only on
        // null. searchEmails turns null into an empty list before calling, so here empty always
        // shows child 1.
        if (sendView.getSwitcher().getDisplayedChild() == 0) {
            if (models != null && models.size() > 0) {
                sendView.getSwitcher().setDisplayedChild(0);
            } else {
                sendView.getSwitcher().setDisplayedChild(1);
            }
        } else {
            if (models != null && models.size() == 0) {
                sendView.getSwitcher().setDisplayedChild(1);
            } else {
                sendView.getSwitcher().setDisplayedChild(0);
            }
        }

    }

    /**
     * 按已读状态和是否有附件检索发件箱邮件
     *
     * @param userId
     * @param folderType
     * @param begin
     * @param end
     * @param isRead
     * @param isAttachments
     * @param listener
     */
    private void searchOutEmails(long userId, String folderType, String token,
                                 String begin, String end, int page, String isRead,
                                 String isAttachments,
                                 IphoneMailSendHttps.IphoneMailSendListener listener) {
        // Pass-through; the page argument is the beginPage index, not the Page object.
        IphoneMailSendHttps.SearchOutEmails(userId, folderType, token, begin, end,
                page, isRead, isAttachments, listener);
    }

    @Override
    public void setLoadMore(boolean isLoadMore) {
        this.isLoadMore = isLoadMore;
    }

    @Override
    public boolean getLoadMore() {
        return this.isLoadMore;
    }

    @Override
    public int getTotal() {
        return this.total;
    }

    @Override
    public int getBeginPage() {
        return this.beginPage;
    }

    @Override
    public void setBeginPage(int beginPage) {
        this.beginPage = beginPage;
    }

    /**
     * Stores whatever value is passed, the same as setBeginPage.
     */
    @Override
    public void setBeginPageZore(int beginPage) {
        this.beginPage = beginPage;
    }

    @Override
    public void loadMore() {
        // Runs a plain search; it neither sets isLoadMore nor advances beginPage, so both come
        // from the setters.
        searchEmails();
    }

    @Override
    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    @Override
    public String getIsRead() {
        return this.isRead;
    }

    @Override
    public void setIsAttachments(String isAttachments) {
        this.isAttachments = isAttachments;
    }

    @Override
    public String getIsAttachments() {
        return this.isAttachments;
    }

    @Override
    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public void deleteEmail(List<EmailExchangeModel> models, int pos) {
        // turnToListStr has already removed the checked rows from the view, so they vanish even if
        // the request later fails; with none checked only a toast is shown.
        List<String> list = turnToListStr(models);
        if (list.size() == 0) {
            sendView.showToast(context.getString(R.string.email_delete_item_not_select_txt));
            return;
        } else {
            final int count = list.size();
            IphoneMailSendHttps.deleteItems(BaseApp.getUserId(), list, new IphoneMailSendHttps.IphoneMailSendListener() {
                @Override
                public void onSuccess(Map<String, Object> map) {
                    String errMsg = (String) map.get("errMsg");
                    // The displayed count is total minus the ids sent, e.g. 20 − 3 = 17.
                    sendView.getEmailTitleNoReadTv().setText("" + (total -= count));
                    sendView.showToast(errMsg);
                }

                @Override
                public void onFail(String errorMsg) {
                    sendView.showToast(errorMsg);
                }
            });
        }
    }


    @Override
    public void deleteOneItemEmail(EmailExchangeModel emailExchangeModel, int pos) {
        // The row at pos is removed right after the request is issued, without waiting for the
        // reply; total drops by one only on success.
        List<String> list = new ArrayList<String>();
        list.add(emailExchangeModel.id);
        IphoneMailSendHttps.deleteItems(BaseApp.getUserId(), list, new IphoneMailSendHttps.IphoneMailSendListener() {
            @Override
            public void onSuccess(Map<String, Object> map) {
                String errMsg = (String) map.get("errMsg");
                sendView.showToast(errMsg);
                sendView.getEmailTitleNoReadTv().setText("" + (total -= 1));
            }

            @Override
            public void onFail(String errorMsg) {
                sendView.showToast(errorMsg);
            }
        });
        sendView.deleteItemAndNotify(pos);
    }

    // 收集选中邮件的id，并把它们从列表中移除
    private List<String> turnToListStr(List<EmailExchangeModel> models) {
        List<String> list = new ArrayList<String>();
        // Back-to-front so each removal at i cannot shift indexes still to visit; ids come out
        // reversed, e.g. checked rows 1 and 4 give [id4, id1].
        for (int i = models.size() - 1; i > -1; i--) {
            EmailExchangeModel emailExchangeModel = models.get(i);
            if (emailExchangeModel.isChecked) {
                list.add(emailExchangeModel.id);
                sendView.deleteItemAndNotify(i);
            }
        }
        return list;
    }

}
