/*
 * Shows one remote file by name and type icon, then opens it or downloads it through DownloadMgr.
 * onCreate reads the url and name from the intent and derives a numeric id from the url. loadInfo
 * builds the local path and checks whether the file is already there. Progress arrives as
 * DownloadEvents on the main thread, filtered by source code and that id, and switches the view
 * between the download button, a progress bar and the open button. Opening hands a file Uri and an
 * extension-based MIME type to ACTION_VIEW.
 */
package com.dorlaria.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chinasie.vchatplus.project012.R;
import com.dorlaria.file.DownloadEvent;
import com.dorlaria.file.DownloadMgr;
import com.dorlaria.file.FilePathConstants;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Locale;

/**
 * 文件下载：extras path（下载地址）、file_name。已下载的直接打开，否则下载（DownloadMgr）并显示进度
 */
public class DownloadActivity extends BaseActivity implements View.OnClickListener {
    protected String file_name;
    protected String file_url;
    protected String downLoadPath;
    /**
     * Ties this file's DownloadMgr task and its events to this screen. The same url gives the same
     * id on every visit.
     */
    protected long downloadSrcId;
    protected ImageView img_pic;
    protected TextView tv_name;
    protected TextView tv_progress;
    protected ProgressBar pb_download;
    protected View btn_download;
    protected View btn_open;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        createCenterTitle(getString(R.string.download_title));
        img_pic = (ImageView) findViewById(R.id.img_pic);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_progress = (TextView) findViewById(R.id.tv_progress);
        pb_download = (ProgressBar) findViewById(R.id.pb_download);
        btn_download = findViewById(R.id.btn_download);
        btn_open = findViewById(R.id.btn_open);
        btn_download.setOnClickListener(this);
        btn_open.setOnClickListener(this);
        initIntent();
        // The hash is widened to long before Math.abs, so Integer.MIN_VALUE becomes 2147483648
        // instead of staying negative. A missing url gives 0, and loadInfo then finishes the
        // screen.
        downloadSrcId = file_url == null ? 0 : Math.abs((long) file_url.hashCode());
        loadInfo(file_url);
    }

    @Override
    protected void registerRequestHandler() {
    }

    protected void initIntent() {
        file_url = getIntent().getStringExtra("path");
        file_name = getIntent().getStringExtra("file_name");
    }

    protected void loadInfo(String path) {
        if (TextUtils.isEmpty(path)) {
            toast(getString(R.string.download_url_error));
            // finish does not end onCreate by itself; the return keeps later steps from using the
            // empty path.
            finish();
            return;
        }
        if (TextUtils.isEmpty(file_name)) {
            // Falls back to the last path segment; for example, .../files/report.pdf gives
            // report.pdf.
            file_name = path.substring(path.lastIndexOf("/") + 1);
        }
        // Whether a file at this path exists alone decides if the file counts as downloaded.
        downLoadPath = FilePathConstants.APP_FILE_APPSHOP_PATH + file_name;
        img_pic.setImageResource(getFileType(file_name));
        tv_name.setText(file_name);
        checkFileExist();
    }

    protected void checkFileExist() {
        if (new File(downLoadPath).exists()) {
            completeDownload();
        } else {
            resetButtons();
        }
    }

    protected void startDownload() {
        // The views switch to 0% first. The task is tagged ATTACH_FILE with downloadSrcId, the
        // same pair onDownloadEvent filters on.
        beginDownload();
        DownloadMgr.getInstance().addDownloadTask("ATTACH_FILE", downloadSrcId, null, file_url, FilePathConstants.APP_FILE_APPSHOP_PATH, file_name, file_name, false);
    }

    protected void beginDownload() {
        btn_download.setVisibility(View.GONE);
        btn_open.setVisibility(View.GONE);
        pb_download.setVisibility(View.VISIBLE);
        tv_progress.setVisibility(View.VISIBLE);
        pb_download.setProgress(0);
        tv_progress.setText("0%");
    }

    protected void completeDownload() {
        pb_download.setVisibility(View.GONE);
        tv_progress.setVisibility(View.GONE);
        btn_download.setVisibility(View.GONE);
        btn_open.setVisibility(View.VISIBLE);
    }

    protected void resetButtons() {
        pb_download.setVisibility(View.GONE);
        tv_progress.setVisibility(View.GONE);
        btn_open.setVisibility(View.GONE);
        btn_download.setVisibility(View.VISIBLE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadEvent(DownloadEvent event) {
        // Events with no task, another source code or another file's id are ignored.
        if (event.task == null || !"ATTACH_FILE".equals(event.task.sourceCode) || event.task.sourceId != downloadSrcId) {
            return;
        }
        // Progress of 100 or more means done, and a negative value means failure. Values in
        // between are treated as a fraction and scaled by 100, so 0.37 shows 37%.
        if (event.progress >= 100f) {
            completeDownload();
        } else if (event.progress < 0) {
            resetButtons();
            toast(getString(R.string.download_fail));
        } else {
            int p = (int) (event.progress * 100);
            pb_download.setProgress(p);
            tv_progress.setText(p + "%");
        }
    }

    @Override
    public void onClick(View v) {
        // Any other click comes from btn_open, the only other view given this listener.
        if (v == btn_download) {
            startDownload();
        } else {
            File file = new File(downLoadPath);
            try {
                Intent it = new Intent(Intent.ACTION_VIEW);
                // Any exception while starting a viewer, including no app handling the type,
                // becomes the open_file_error toast.
                it.setDataAndType(Uri.fromFile(file), getMIMEType(file));
                startActivity(it);
            } catch (Exception e) {
                toast(getString(R.string.open_file_error));
            }
        }
    }

    /** 下载地址返回的文件名（Content-Disposition），取不到时为 null；在后台线程调用 */
    protected String getFileNameFromUrl(String url) {
        try {
            // Only the response headers are read. getHeaderField sends the request, and the body
            // is never read before disconnect.
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            String disposition = conn.getHeaderField("Content-Disposition");
            conn.disconnect();
            if (disposition != null && disposition.contains("filename=")) {
                // Takes everything after filename=, removes quotes and URL-decodes the rest.
                // Example: attachment; filename="a%20b.pdf" gives a b.pdf.
                return URLDecoder.decode(disposition.substring(disposition.indexOf("filename=") + 9).replace("\"", ""), "UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String extension(String fileName) {
        // Returns the lower-cased text after the last dot, so Photo.JPG gives jpg. A null name or
        // a name without a dot matches none of the patterns below.
        return fileName == null || !fileName.contains(".") ? "" : fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
    }

    /** 文件类型图标 */
    public static int getFileType(String fileName) {
        String ext = extension(fileName);
        // matches needs the whole extension to fit, so doc and docx hit docx? but docm falls
        // through to file_other.
        if (ext.matches("docx?|pdf|pptx?|txt|wps")) {
            return R.drawable.file_doc;
        } else if (ext.matches("xlsx?|csv")) {
            return R.drawable.file_sheet;
        } else if (ext.matches("jpe?g|png|gif|bmp")) {
            return R.drawable.file_image;
        } else if (ext.matches("zip|rar|7z")) {
            return R.drawable.file_zip;
        }
        return R.drawable.file_other;
    }

    public static String getMIMEType(File file) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension(file.getName()));
        return type == null ? "*/*" : type;
    }
}
