/*
 * Runs on a worker thread to upload the page's files one after another. Each chunk reports
 * progress to the same page callback, kept open with keepCallback; when every file is done, the
 * collected replies go back as one array.
 */
package com.dorlaria.sie.plugin;

import com.dorlaria.utils.FileUploadUtil;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.List;

/**
 * 页面的 uploadFile：逐个上传文件，进度以 {filePath, progress} 回给页面，完成后回上传结果数组
 */
public class GDFileHandlerRunnable implements Runnable {
    public List<String> filePath;
    public CallbackContext callbackContext;
    public CordovaInterface cordova;

    @Override
    public void run() {
        JSONArray results = new JSONArray();
        try {
            // Uploads run in order and results keep the order of filePath; the first failure stops
            // the rest and goes to the error branch.
            for (final String path : filePath) {
                results.put(FileUploadUtil.upload(new File(path), new FileUploadUtil.ProgressListener() {
                    @Override
                    public void onProgress(int percent) {
                        try {
                            JSONObject progress = new JSONObject().put("filePath", path).put("progress", percent);
                            PluginResult r = new PluginResult(PluginResult.Status.OK, progress);
                            // Keeps the page callback alive so later progress and the final result
                            // can still be delivered.
                            r.setKeepCallback(true);
                            callbackContext.sendPluginResult(r);
                        } catch (Exception e) {
                            // A failed progress message is only printed and never stops the
                            // upload.
                            e.printStackTrace();
                        }
                    }
                }));
            }
            callbackContext.success(results);
        } catch (Exception e) {
            // String.valueOf turns a null message into the text "null" instead of throwing.
            callbackContext.error(String.valueOf(e.getMessage()));
        }
    }
}
