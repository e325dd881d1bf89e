/*
 * The image entry in the input panel. onClick opens a GET_CONTENT image picker. onActivityResult
 * turns the returned Uri into a local file, records it as an MpPhysicalFiles row with name, size
 * and block count, then hands it to compressPic. By default compressPic passes the record straight
 * to the listener's uploadFile. init must be called first, because getName and getLocalFile both
 * use mContext.
 */
package com.dorlaria.itb.apptype;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dorlaria.R;
import com.dorlaria.app.BaseApp;
import com.dorlaria.beans.gen.MpPhysicalFiles;
import com.dorlaria.chat.interfaces.IITBAddMsgListener;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.file.BlockReader;
import com.dorlaria.file.FilePathConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * 输入栏“更多”面板中的图片：选图 → 记录物理文件 → 压缩（子类）→ 交给聊天界面上传发送
 */
public class ITBImageAppType {
    /**
     * Ties the picker result back to this type; the host activity must forward onActivityResult
     * for this code to reach here.
     */
    public static final int REQUEST_CODE_IMAGE = 3001;

    protected Context mContext;
    protected IITBAddMsgListener mIITBAddMsgListener;

    public void init(Context context) {
        this.mContext = context;
    }

    public void setIITBAddMsgListener(IITBAddMsgListener listener) {
        this.mIITBAddMsgListener = listener;
    }

    public int getIcon() {
        return R.drawable.itb_app_image;
    }

    public String getName() {
        return mContext.getString(R.string.itb_app_image);
    }

    public void onClick(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_CODE_IMAGE);
    }

    /**
     * 选图返回；不是本类型的结果返回 false
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes, a cancelled pick or a result with no Uri are left for other
        // handlers.
        if (requestCode != REQUEST_CODE_IMAGE || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return false;
        }
        try {
            File file = getLocalFile(data.getData());
            MpPhysicalFiles physicalFiles = new MpPhysicalFiles();
            // clientId is a fresh random UUID, so picking the same image twice creates two
            // records.
            physicalFiles.clientId = UUID.randomUUID().toString();
            physicalFiles.createdBy = BaseApp.getUserId();
            physicalFiles.setFileName(file.getName());
            physicalFiles.setFileSize(file.length());
            physicalFiles.setBlockNo(BlockReader.getBlockCount(file));
            physicalFiles.setLocalPath(file.getAbsolutePath());
            // Saved before compressPic, so the record exists locally before any upload is
            // triggered.
            DAOUtils.saveEntity(physicalFiles, DAOUtils.MODE_CREATE);
            compressPic(physicalFiles);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns true even if copying or saving threw, because the result still belonged to this
        // type.
        return true;
    }

    /**
     * file:// 直接使用，其他（content://）复制到图片缓存目录
     */
    protected File getLocalFile(Uri uri) throws Exception {
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        File dir = new File(FilePathConstants.APP_IMAGE_CACHE_PATH);
        dir.mkdirs();
        // Named by the current time in milliseconds with a .jpg suffix, whatever the picked
        // content is.
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        InputStream in = mContext.getContentResolver().openInputStream(uri);
        OutputStream out = new FileOutputStream(file);
        byte[] buf = new byte[8192];
        // Copies in 8 KB chunks until read returns -1 at end of stream.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        out.close();
        return file;
    }

    /**
     * Subclasses override this to shrink the image before upload; the base version sends the
     * original file. With no listener set, nothing is sent.
     */
    protected void compressPic(MpPhysicalFiles mpPhysicalFiles) {
        if (mIITBAddMsgListener != null) {
            mIITBAddMsgListener.uploadFile(mpPhysicalFiles);
        }
    }
}
