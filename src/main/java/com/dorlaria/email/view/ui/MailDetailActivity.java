package com.dorlaria.email.view.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.BaseApp;
import com.dorlaria.email.bean.EmailExchangeModel;
import com.dorlaria.email.bean.EmailUnReadEvent;
import com.dorlaria.email.presenter.IMailDetailPersenter;
import com.dorlaria.email.presenter.impl.MailDetailPersenter;
import com.dorlaria.email.view.IMailDetailView;
import com.dorlaria.email.widget.EmailBtMenuView;
import com.dorlaria.email.widget.RecycleAndCopyView;
import com.dorlaria.request.RequestErrorEvent;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 邮箱详情页
 * (1) 回收 抄送 转给他人
 * (2) 上一封 下一封 切换邮件
 * (3) 标记 邮件为 已读 未读
 * (4) 回复
 */
public class MailDetailActivity extends BaseActivity implements IMailDetailView, View.OnClickListener {
    private String uniqueId;//当前邮件的惟一id
    private int position; //当前操作邮件位置 邮件切换需用到
    private List<EmailExchangeModel> mpMailList; //邮件集合 主要用与邮件切换时用到

    private IMailDetailPersenter mailDetailPersenter;

    private EmailBtMenuView emailBtMenuView; // 底部菜单
    /**
     * title
     */
    private LinearLayout email_pre_img_ll; //上一封
    private ImageView preEmailImg;
    private TextView emailDetailTitleTv; //显示或隐藏收件人、抄送人
    private LinearLayout email_next_img_ll; //下一封
    private ImageView nextEmailImg;
    private RecycleAndCopyView recycleAndCopyView;
    private View rightView;

    private TextView email_sign_no_read_tv; //标记已读或者未读

    /**
     * content
     */
    private TextView email_detail_send_person_name_tv; //发送人
    private TextView email_detail_mail_title; //邮件标题
    private TextView email_recycle_time_tv; //回收 抄送人 时间
    private TextView send_person_phone_tv; // 联系方式
    private TextView send_person_websie_tv; // 网址
    private TextView send_person_eamail_tv; //邮箱
    private TextView tv_company_group_name; //部分 组织 类别 身份 名称
    private LinearLayout emailDetailFileLinear; //文件
    private WebView mWebView;
    private EditText contentEd;
    private boolean isRead = true;//是否已读
    private boolean isIphone = false; //是否时手机端跳转过来的

    private boolean isReply = false;//是否回复邮件

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.email_detail_layout);
        uniqueId = getIntent().getStringExtra("uniqueId");
        position = getIntent().getIntExtra("position",0);
        mpMailList = (List<EmailExchangeModel>) getIntent().getExtras().getSerializable("list");
        isIphone = getIntent().getBooleanExtra("isIphone",false);
        initView();
        createCenterTitle(getString(R.string.email_title_name_txt));
        initPersenter();
        if(isIphone){
            emailBtMenuView.setReplyAllInVisible(isIphone);
            email_sign_no_read_tv.setVisibility(View.INVISIBLE); //标记已读或者未读
        }else{
            emailBtMenuView.setReplyAllInVisible(isIphone);
            email_sign_no_read_tv.setVisibility(View.VISIBLE); //标记已读或者未读
        }
    }

    @Override
    protected void createCenterTitle(CharSequence centerTextStr) {
        super.createCenterTitle(centerTextStr);
        if (null == rightView) {
            rightView =  View.inflate(this,R.layout.email_top_menu_layout,null);
            preEmailImg = (ImageView) rightView.findViewById(R.id.email_pre_img);
            nextEmailImg = (ImageView) rightView.findViewById(R.id.email_next_img);
            email_pre_img_ll = (LinearLayout) rightView.findViewById(R.id.email_pre_img_ll);
            email_next_img_ll = (LinearLayout) rightView.findViewById(R.id.email_next_img_ll);
            LinearLayout grp = (LinearLayout) findViewById(R.id.toolbae_right_container);
            grp.addView(rightView);
            email_pre_img_ll.setOnClickListener(this);
            email_next_img_ll.setOnClickListener(this);
        }
        setCurentPreAndNextImgState(position);
    }

    private void initPersenter() {
        mailDetailPersenter = new MailDetailPersenter();
        mailDetailPersenter.attachView(this,this);
        mailDetailPersenter.getEmailDetail(uniqueId,BaseApp.getUserId());
    }


    private void initView() {
        recycleAndCopyView = (RecycleAndCopyView) findViewById(R.id.recycle_copy_view);
        email_detail_send_person_name_tv = (TextView) findViewById(R.id.email_detail_send_person_name_tv);
        emailDetailTitleTv = (TextView) findViewById(R.id.email_detail_title_tv);
        email_detail_mail_title = (TextView) findViewById(R.id.email_detail_mail_title);
        email_recycle_time_tv = (TextView) findViewById(R.id.email_recycle_time_tv);
        emailDetailTitleTv.setOnClickListener(this);
        send_person_phone_tv = (TextView) findViewById(R.id.send_person_phone_tv);
        send_person_websie_tv = (TextView) findViewById(R.id.send_person_websie_tv);
        send_person_eamail_tv = (TextView) findViewById(R.id.send_person_eamail_tv);
        email_sign_no_read_tv = (TextView) findViewById(R.id.email_sign_no_read_tv);
        tv_company_group_name = (TextView) findViewById(R.id.tv_company_group_name);
        emailDetailFileLinear = (LinearLayout) findViewById(R.id.email_detail_file_ll);
        //内容是网页 需要用到web view
        mWebView = (WebView) findViewById(R.id.email_content_WebView);
        email_sign_no_read_tv.setOnClickListener(this);
        contentEd = (EditText) findViewById(R.id.email_content_ed);
        emailBtMenuView = (EmailBtMenuView) findViewById(R.id.email_bottom_menu_view);
        emailBtMenuView.setDetailBottomView();
        emailBtMenuView.setDetailView(this);
        emailBtMenuView.setEmailId(uniqueId);
    }

    @Override
    protected void registerRequestHandler() {
        //注册request 监听
        requestCompleteListener.put(947,"queryEmailDetailSuccess");
        requestErrorListener.put(947,"queryEmailDetailFail");// 回调错误方法

        requestCompleteListener.put(946,"markAsUnReadSuccess");
        requestErrorListener.put(946,"queryEmailDetailFail");// 回调错误方法

        requestCompleteListener.put(944,"deleteEmailSuccess");
        requestErrorListener.put(944,"queryEmailDetailFail");// 回调错误方法

        requestCompleteListener.put(945,"markAsReadEmailSuccess");
        requestErrorListener.put(945,"queryEmailDetailFail");// 回调错误方法
    }
    /**
     * 标记成功
     */
    @Override
    public void markAsReadEmailSuccess(HashMap<String,Object> params){
        isRead = true;
        EmailUnReadEvent unReadEvent = new EmailUnReadEvent(position,uniqueId,false,false);
        EventBus.getDefault().post(unReadEvent);
    }

    /**
     * 删除数据成功
     */
    public void deleteEmailSuccess(HashMap<String,Object> params){
        toast(getString(R.string.email_delete_item_data_success_txt));
        EmailUnReadEvent unReadEvent = new EmailUnReadEvent(position          ,  uniqueId, true,false);
        EventBus.getDefault().post(unReadEvent);
        Intent intent = new Intent();
        intent.putExtra("isSuccess", true);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 标记成 未读
     */
    public void markAsUnReadSuccess(HashMap<String,Object> params){
        isRead = false;
        EmailUnReadEvent unReadEvent = new EmailUnReadEvent(position,uniqueId,false,true);
        EventBus.getDefault().post(unReadEvent);
    }

    /**
     * 请求数据成功
     */
    @Override
    public void queryEmailDetailSuccess(HashMap<String, Object> params) {
        mailDetailPersenter.signEmailIsRead(uniqueId,BaseApp.getUserId());
        mailDetailPersenter.queryEmailDetailSuccess(params);
    }

    @Override
    public void queryEmailDetailFail(RequestErrorEvent errorEvent) {
        //请求失败
        mailDetailPersenter.queryEmailDetailFail(errorEvent);
    }

    @Override
    public WebView getContentWebView() {
        return mWebView;
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.email_detail_title_tv) { //显示或隐藏 抄送 回收
            mailDetailPersenter.hideAndVisibeRecycleCopyView();
        } else if (v.getId() == R.id.email_sign_no_read_tv) { //标记已读或者未读
            if(isRead){//已读状态
                mailDetailPersenter.signEmailNotRead(uniqueId,BaseApp.getUserId());
            }else{//未读状态
                mailDetailPersenter.signEmailIsRead(uniqueId,BaseApp.getUserId());
            }
        } else if (v.getId() == R.id.email_pre_img_ll) { //上一封
            if(position == 0){
                toast(getString(R.string.has_not_pre_email_text));
            }else{
                mailDetailPersenter.getPreEmail(uniqueId,position);
            }
        } else if (v.getId() == R.id.email_next_img_ll) { //下一封
            if(position == mpMailList.size() - 1){
                toast(getString(R.string.has_not_next_email_text));
            }else{
                mailDetailPersenter.getNextEmail(uniqueId,position);
            }
        }
    }


    /**
     * 设置已读 或 未读 button 状态
     */
    @Override
    public void setSinUnReadOrNotTvText(String text){
        email_sign_no_read_tv.setText(text);
    }

    /**
     * 设置前面一封 或 后一封 的背景状态
     */
    @Override
    public void setCurentPreAndNextImgState(int selectPostion){
        //邮件切换的 image 设置
        preEmailImg.setVisibility(View.VISIBLE);
        nextEmailImg.setVisibility(View.VISIBLE);

        if(null != mpMailList){
            if(selectPostion == 0 ){//当前处于第一位置 不能做前向交换
                preEmailImg.setBackgroundResource(R.drawable.email_pre_bg_gray);
            }else if(selectPostion == mpMailList.size() - 1){ //当前是最后一封 后向不能交换
                nextEmailImg.setBackgroundResource(R.drawable.email_next_bg_gray);
            }else{//都可以点击
                preEmailImg.setBackgroundResource(R.drawable.email_pre_bg);
                nextEmailImg.setBackgroundResource(R.drawable.email_next_bg);
            }
        }
    }

    /**
     * 设置当前操作邮件位置
     */
    @Override
    public void setCurrentPosition(int selectPostion){
        position = selectPostion;
    }

    /**
     * 设置当前操作邮件id
     */
    @Override
    public void setCurrentUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
        emailBtMenuView.setEmailId(uniqueId);
    }

    /**
     * 邮件集合
     */
    @Override
    public List<EmailExchangeModel> getMpMailList(){
        return mpMailList;
    }

    /**
     * 返回左面imageview
     */
    @Override
    public ImageView getLeftImageView() {
        return preEmailImg;
    }

    /**
     * 右面imageview
     */
    @Override
    public ImageView getRightImageView(){
        return nextEmailImg;
    }

    /**
     * 返回 抄送 回收 view
     */
    @Override
    public RecycleAndCopyView getRecycleAndCopyView() {
        return recycleAndCopyView;
    }

    /**
     * 设置显示或隐藏收件人、抄送人的按钮文字
     */
    @Override
    public void setSendRightTv(String sendTxt) {
        emailDetailTitleTv.setText(sendTxt);
    }

    /**
     * 发送邮件的人
     */
    @Override
    public void setSendPersonTv(String sendTxt) {
        email_detail_send_person_name_tv.setText(sendTxt);
    }

    /**
     * 发送邮件的 标题
     */
    @Override
    public void setSendTitleTv(String title){
        email_detail_mail_title.setText(title);
    }

    /**
     * 回收 抄送 的时间
     */
    @Override
    public void setRecycleEmailTimeTv(String recycleTime) {
        email_recycle_time_tv.setText(recycleTime);
    }

    /**
     * 发送人的 手机号
     */
    @Override
    public void setSendPhone(String sendPhone) {
        send_person_phone_tv.setText(getString(R.string.email_phone_title_txt)  + sendPhone);
    }

    /**
     * 发送人的 email
     */
    @Override
    public void setSendEmail(String sendEmail) {
        send_person_eamail_tv.setText(getString(R.string.email_email_title_txt) + sendEmail);
    }

    /**
     * 发送人网站
     */
    @Override
    public void setEmailWebsite(String sendWebsite) {
        send_person_websie_tv.setText(sendWebsite);
    }

    /**
     * 邮件内容
     */
    @Override
    public void setEmailContent(String emailContent) {
        contentEd.setText(emailContent);
    }

    /**
     * 公 部分 类别 身份
     */
    @Override
    public void setSendPersonInfo(String sendintro){
        tv_company_group_name.setText(sendintro);
    }

    /**
     * 回复
     */
    @Override
    public void replyEmail(String id) {
        isReply = true;
        mailDetailPersenter.replyEmail(id);
    }

    /**
     * 回复所有人
     */
    @Override
    public void replyAllEmail(String id) {
        isReply = true;
        mailDetailPersenter.replyAllEmail(id);
    }

    /**
     * 转发
     */
    @Override
    public void replyToOther(String id) {
        isReply = true;
        mailDetailPersenter.replyToOther(id);
    }

    /**
     * 删除邮件
     */
    @Override
    public void deleteTheEmail(String id) {
        mailDetailPersenter.deleteTheEmail(id);
    }

    /**
     * 返回文件 LinearLayout
     */
    @Override
    public LinearLayout getFileContainerLL() {
        return emailDetailFileLinear;
    }

    /**
     * 手机端邮箱过来且回复过邮件时, 返回结果以刷新收件箱页面
     */
    @Override
    protected void closeCurrentPage() {
        if(isIphone && isReply){
            Intent intent = new Intent();
            intent.putExtra("isSuccess", true);
            setResult(RESULT_OK, intent);
        }
        finish();
    }
}
