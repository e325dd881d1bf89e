/*
 * Prepares a picture for upload, shrinking it first when it is large, and always ends by handing
 * the file record to the message listener when one is set. compressPic compresses files over 5 MB
 * asynchronously with Luban; on success the record is repointed at the compressed file and saved
 * before upload, while on failure or for small files the record goes up unchanged. The nested task
 * offers a thumbnail-based alternative that performs the same record update off the main thread
 * and uploads afterwards.
 */
package com.dorlaria.sie.apptype;

import android.os.AsyncTask;

import com.dorlaria.beans.gen.MpPhysicalFiles;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.file.BlockReader;
import com.dorlaria.file.FilePathConstants;
import com.dorlaria.itb.apptype.ITBImageAppType;
import com.dorlaria.utils.ImageUtils;
import com.dorlaria.utils.StringUtils;

import java.io.File;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class GDITBImageAppType extends ITBImageAppType {

    @Override
    protected void compressPic(final MpPhysicalFiles mpPhysicalFiles) {
        // A null record is dropped: nothing is compressed or uploaded.
        if (mpPhysicalFiles != null) {
            // 5*1024*1024 = 5,242,880 bytes; a 3 MB picture skips compression and uploads at once,
            // while a 6 MB one is compressed first.
            if (mpPhysicalFiles.getFileSize() > 5*1024*1024) {
                File savePath = new File(FilePathConstants.APP_IMAGE_CACHE_PATH);
                // ignoreBy gets 5*1024 = 5120, which in Luban's kilobyte units matches the 5 MB
                // check above; launch() returns at once and the result arrives through the
                // listener below.
                Luban.with(mContext).load(mpPhysicalFiles.localPath).ignoreBy(5*1024).setTargetDir(savePath.getAbsolutePath()).setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {

                    }
                    @Override
                    public void onSuccess(File file) {
                        // The compressed file's name, path, size and block count replace the
                        // original's, and the record is saved in update mode so the stored row
                        // matches what is uploaded.
                        String filePath = file.getAbsolutePath();
                        if (!StringUtils.isNullOrEmpty(filePath)) {
                            File f = new File(filePath);
                            mpPhysicalFiles.setBlockNo(BlockReader.getBlockCount(f));
                            mpPhysicalFiles.setFileName(f.getName());
                            mpPhysicalFiles.setLocalPath(filePath);
                            mpPhysicalFiles.setFileSize(f.length());
                            DAOUtils.saveEntity(mpPhysicalFiles, DAOUtils.MODE_UPDATE);
                        }
                        // Upload happens even when the returned path is empty, in which case the
                        // record still describes the original file.
                        if (mIITBAddMsgListener != null) {
                            mIITBAddMsgListener.uploadFile(mpPhysicalFiles);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // 压缩失败时上传原图
                        if (mIITBAddMsgListener != null) {
                            mIITBAddMsgListener.uploadFile(mpPhysicalFiles);
                        }
                    }
                }).launch();
            }else{
                if (mIITBAddMsgListener != null) {
                    mIITBAddMsgListener.uploadFile(mpPhysicalFiles);
                }
            }
        }
    }
    /**
     * Turns the record's picture into a thumbnail in doInBackground, then uploads the result on
     * the main thread in onPostExecute.
     */
    public class GDPicCompressAsyncTask extends AsyncTask<MpPhysicalFiles, Integer, MpPhysicalFiles> {
        @Override
        protected MpPhysicalFiles doInBackground(MpPhysicalFiles... file) {
            // Only the first record passed to execute is handled.
            MpPhysicalFiles mpPhysicalFiles = file[0];
            String filePath = ImageUtils.getThumbnailImage(mContext, mpPhysicalFiles.localPath);
            // If no thumbnail path comes back, the record is returned unchanged and the original
            // picture is uploaded.
            if (!StringUtils.isNullOrEmpty(filePath)) {
                File f = new File(filePath);
                mpPhysicalFiles.setBlockNo(BlockReader.getBlockCount(f));
                mpPhysicalFiles.setFileName(f.getName());
                mpPhysicalFiles.setLocalPath(filePath);
                mpPhysicalFiles.setFileSize(f.length());
                DAOUtils.saveEntity(mpPhysicalFiles, DAOUtils.MODE_UPDATE);
            }
            return mpPhysicalFiles;
        }

        @Override
        protected void onPostExecute(MpPhysicalFiles result) {
            super.onPostExecute(result);
            if (mIITBAddMsgListener != null) {
                mIITBAddMsgListener.uploadFile(result);
            }
        }
    }
}
