package com.dorlaria.email.view.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.livecloud.tools.MD5;
import com.dorlaria.R;
import com.dorlaria.activity.DownloadActivity;
import com.dorlaria.file.DownloadMgr;
import com.dorlaria.file.FilePathConstants;

import java.io.File;

/**
 * 文件下载
 */
public class MailDownloadActivity extends  DownloadActivity {



    //用于文件名组合的
    protected String id;
    protected String idPath;

    protected String file_id;

    @Override
    protected void initIntent() {
        Intent it = getIntent();
        if(null != it) {
            if (it.hasExtra("file_name")) {
                file_name = it.getStringExtra("file_name");
            }
            file_url = getIntent().getStringExtra("path");

            if ( it.hasExtra("file_id")) {
                file_id = it.getStringExtra("file_id");
            }
        }
    }

    @Override
    protected void loadInfo(final String path) {
        if(null != path && !path.equals("")){
            if(TextUtils.isEmpty(file_name)) {
                showMask(null,getString(R.string.loading));
                AsyncTask<String, String, String> getFileNameTask = new AsyncTask<String, String, String>() {
                    @Override
                    protected String doInBackground(String... params) {
                        file_name = getFileNameFromUrl(params[0]);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        if(null == file_name || file_name.trim().length() == 0){
                            file_name = path.substring(path.lastIndexOf("/") + 1);
                        }
                        if(null != file_name && file_name.trim().length() != 0){
                            downLoadPath = FilePathConstants.APP_FILE_APPSHOP_PATH+file_name;
                            img_pic.setImageDrawable(getResources().getDrawable(getFileType(file_name)));
                            tv_name.setText(file_name);
                            hideMask();
                            checkFileExist();// 检查文件是否已经下载
                        }else {
                            toast(getString(R.string.download_url_error));
                            finish();
                        }
                    }
                };

                getFileNameTask.execute(path);
            }else {
                img_pic.setImageDrawable(getResources().getDrawable(getFileType(file_name)));
                tv_name.setText(file_name);
                if(!TextUtils.isEmpty(file_id)){
                    id = MD5.encryptMD5(file_id);
                    idPath = id+"/";
                    downLoadPath = FilePathConstants.APP_FILE_APPSHOP_PATH+idPath+file_name;
                }
                checkFileExist();// 检查文件是否已经下载
            }

        }else {
            toast(getString(R.string.download_url_error));
            finish();
        }
    }


    @Override
    protected void checkFileExist(){
        File file = new File(downLoadPath);
        if(file != null && file.exists()){
            completeDownload();
        }else{
            resetButtons();
        }
    }

    @Override
    protected void startDownload() {
        beginDownload();
        DownloadMgr.getInstance().addDownloadTask("ATTACH_FILE", downloadSrcId, null, file_url, FilePathConstants.APP_FILE_APPSHOP_PATH + (idPath == null ? "" : idPath), file_name,getString(R.string.app_name),false);
    }

}
