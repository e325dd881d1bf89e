/*
 * Bottom menu with two layouts: a list layout and a detail layout. In the list layout it toggles
 * between a normal state (edit, write, switch box) and an edit state (cancel, mark, delete) by
 * showing and hiding buttons. The same delete button serves both list states and only its label
 * changes. Clicks go to whichever of the list view or detail view interface has been set, and
 * detail actions receive the stored email id. The menu starts in the list layout in its normal
 * state, and only setDetailBottomView switches to the detail layout; no method here switches back.
 */
package com.dorlaria.email.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.email.view.IMailDetailView;
import com.dorlaria.email.view.IMailListView;

/**
 * 邮件底部菜单
 * 列表: 编辑 / 写邮件 / 切换邮箱, 编辑状态: 取消 / 标记 / 删除
 * 详情: 回复 / 回复全部 / 转发 / 删除
 */
public class EmailBtMenuView extends LinearLayout implements View.OnClickListener {
    private View listLl, detailLl;
    /**
     * The list-mode delete button is shared by both states: it reads "switch box" normally and
     * "delete" while editing.
     */
    private TextView editTv, writeTv, emailTv, cancerTv, sighTv, deleteTv;
    private TextView replyAllTv;
    private IMailListView mailListView;
    private IMailDetailView detailView;
    /**
     * Passed to every detail action; it stays null until setEmailId is called.
     */
    private String emailId;

    public EmailBtMenuView(Context context) {
        super(context);
        initView(context);
    }

    public EmailBtMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.email_bottom_menu_layout, this);
        listLl = findViewById(R.id.email_menu_list_ll);
        detailLl = findViewById(R.id.email_menu_detail_ll);
        editTv = (TextView) findViewById(R.id.email_menu_edite_tv);
        writeTv = (TextView) findViewById(R.id.email_menu_write_tv);
        emailTv = (TextView) findViewById(R.id.email_menu_email_tv);
        cancerTv = (TextView) findViewById(R.id.email_menu_cancer_tv);
        sighTv = (TextView) findViewById(R.id.email_menu_sigh_tv);
        deleteTv = (TextView) findViewById(R.id.email_menu_delete_tv);
        replyAllTv = (TextView) findViewById(R.id.email_menu_reply_all_tv);
        // emailTv is not in this list, so this class gives it no click listener.
        int[] ids = {R.id.email_menu_edite_tv, R.id.email_menu_write_tv, R.id.email_menu_cancer_tv, R.id.email_menu_sigh_tv,
                R.id.email_menu_delete_tv, R.id.email_menu_reply_tv, R.id.email_menu_reply_all_tv,
                R.id.email_menu_forward_tv, R.id.email_menu_detail_delete_tv};
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }
        // Starts in the normal list state, so edit and write are visible and cancel and mark are
        // hidden.
        setCancerEmailListEdite();
    }

    public void setMailListView(IMailListView mailListView) {
        this.mailListView = mailListView;
    }

    public void setDetailView(IMailDetailView detailView) {
        this.detailView = detailView;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public void setEmailTvVisible(boolean isVisible) {
        emailTv.setVisibility(isVisible ? VISIBLE : GONE);
    }

    public void setEmailSighVisible(boolean isVisible) {
        sighTv.setVisibility(isVisible ? VISIBLE : GONE);
    }

    public void setSighReadTv(String text) {
        sighTv.setText(text);
    }

    // 进入编辑状态
    public void setStartEmailListEdite() {
        editTv.setVisibility(GONE);
        writeTv.setVisibility(GONE);
        cancerTv.setVisibility(VISIBLE);
        sighTv.setVisibility(VISIBLE);
        // Resets the mark label on each entry into edit mode, whatever setSighReadTv had set
        // earlier.
        sighTv.setText(R.string.email_all_sigh_txt);
        deleteTv.setText(R.string.email_delete_txt);
    }

    // 退出编辑状态, 删除键切换邮箱
    public void setCancerEmailListEdite() {
        editTv.setVisibility(VISIBLE);
        writeTv.setVisibility(VISIBLE);
        cancerTv.setVisibility(GONE);
        sighTv.setVisibility(GONE);
        // Buttons hidden on entering edit mode are shown again and the delete label goes back to
        // the switch-box text.
        deleteTv.setText(R.string.email_change_box_txt);
    }

    public void setDetailBottomView() {
        // The list layout is hidden, so the list buttons can no longer be tapped.
        listLl.setVisibility(GONE);
        detailLl.setVisibility(VISIBLE);
    }

    public void setReplyAllInVisible(boolean inVisible) {
        // A true argument hides reply-all, so the name reads the reverse of a visibility flag.
        replyAllTv.setVisibility(inVisible ? GONE : VISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // List ids are handled only when a list view is set and detail ids only when a detail view
        // is set; the two id sets do not overlap, so a click triggers at most one action.
        if (mailListView != null) {
            if (id == R.id.email_menu_edite_tv) {
                mailListView.editeEmail();
            } else if (id == R.id.email_menu_write_tv) {
                mailListView.writeEmail();
            } else if (id == R.id.email_menu_cancer_tv) {
                mailListView.cancerEditeEmail();
            } else if (id == R.id.email_menu_sigh_tv) {
                mailListView.signAllEditeEmail(v);
            } else if (id == R.id.email_menu_delete_tv) {
                // Makes the same call whatever label the button shows, passing the list from the
                // list view and a fixed 0.
                mailListView.deleteEmail(mailListView.getMpMailList(), 0);
            }
        }
        if (detailView != null) {
            if (id == R.id.email_menu_reply_tv) {
                detailView.replyEmail(emailId);
            } else if (id == R.id.email_menu_reply_all_tv) {
                detailView.replyAllEmail(emailId);
            } else if (id == R.id.email_menu_forward_tv) {
                detailView.replyToOther(emailId);
            } else if (id == R.id.email_menu_detail_delete_tv) {
                detailView.deleteTheEmail(emailId);
            }
        }
    }
}
