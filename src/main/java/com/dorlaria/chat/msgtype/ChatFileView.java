/*
 * Shows chat messages of type FILE as RecyclerView rows and mirrors upload and download progress
 * onto whichever row currently displays each file. onCreate registers one upload listener and one
 * download callback with app-wide managers, and onDestroy unregisters them. Between those calls,
 * onBindViewHolder parses the message JSON, works out the row's state, and records the holder
 * against a tag in one of two lists so that later callbacks can find the right row. Download rows
 * are keyed by fileName_fileClientId_msgClientId, and upload rows by the message clientId. Tapping
 * the row opens a detail screen, and tapping the state icon queues the file for upload again.
 */
package com.dorlaria.chat.msgtype;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.activity.DownloadActivity;
import com.dorlaria.app.BaseApp;
import com.dorlaria.beans.gen.AbstractMsgHis;
import com.dorlaria.beans.gen.MpPhysicalFiles;
import com.dorlaria.chat.activity.ChatFileDetailActivity;
import com.dorlaria.chat.interfaces.IMsgTypeCallBack;
import com.dorlaria.chat.manager.UploadFileMsgManager;
import com.dorlaria.chat.manager.VPIMClient;
import com.dorlaria.chat.util.DbOperationUtils;
import com.dorlaria.file.FilePathConstants;
import com.dorlaria.file.UploadQueueMgr;
import com.dorlaria.mutildownload.DownloadException;
import com.dorlaria.mutildownload.DownloadInfo;
import com.dorlaria.mutildownload.DownloadManager;
import com.dorlaria.mutildownload.interfaces.DownLoadCallBack;
import com.dorlaria.utils.ImageLoaderUtils;
import com.dorlaria.utils.StringUtils;
import com.dorlaria.widget.ProgressImage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves every FILE row, so the two tag lists hold the link between background
 * transfers and whichever recycled holders are showing them.
 */
public class ChatFileView extends AbstractMsgChatItem {

    /**
     * Maps download tags to row holders. addDownLoadCallBack keeps at most one entry per holder,
     * compared by identity.
     */
    List<DownloadBean> downLoadCallBackList = new ArrayList<DownloadBean>();
    /**
     * Maps upload tags (message clientIds) to row holders. addUploadCallBack keeps one entry per
     * tag, compared case-insensitively, so the latest bound holder wins.
     */
    List<UploadBean> uploadStatusListenerList = new ArrayList<UploadBean>();

    /**
     * Each callback looks for the first entry whose tag equals clientId, ignoring case, and
     * touches only that row's ProgressImage. A clientId with no matching entry is ignored.
     */
    UploadFileMsgManager.IUploadStatusListener uploadStatusListener = new UploadFileMsgManager.IUploadStatusListener() {
        @Override
        public void onUploadProgressListener(String clientId, AbstractMsgHis bean, int progress) {
            if (StringUtils.isNullOrEmpty(clientId) || bean == null || uploadStatusListenerList == null) {
                return;
            }
            for (int i = 0; i < uploadStatusListenerList.size(); i++) {
                if (uploadStatusListenerList.get(i).getTag().equalsIgnoreCase(clientId)) {
                    RecyclerView.ViewHolder holder = uploadStatusListenerList.get(i).getViewHolder();
                    ProgressImage pbUpload = (ProgressImage) holder.itemView.findViewById(R.id.pb_msg_item_chat_file_upload);
                    if (pbUpload.getVisibility() == View.GONE) {
                        pbUpload.setVisibility(View.VISIBLE);
                    }
                    // The last drawn value is cached in the entry, so repeated events with the
                    // same percentage do not redraw the bar.
                    if (uploadStatusListenerList.get(i).getProgress() != progress) {
                        if (pbUpload != null) {
                            pbUpload.setProgress(progress);
                            uploadStatusListenerList.get(i).setProgress(progress);
                        }
                    }
                    // Returning after the first match is enough because addUploadCallBack never
                    // stores two entries with the same tag.
                    return;
                }
            }
        }

        @Override
        public void onUploadMsgSuccessListener(String clientId, AbstractMsgHis bean) {
            if (StringUtils.isNullOrEmpty(clientId) || bean == null || uploadStatusListenerList == null) {
                return;
            }
            for (int i = 0; i < uploadStatusListenerList.size(); i++) {
                if (uploadStatusListenerList.get(i).getTag().equalsIgnoreCase(clientId)) {
                    RecyclerView.ViewHolder holder = uploadStatusListenerList.get(i).getViewHolder();
                    ProgressImage pbUpload = (ProgressImage) holder.itemView.findViewById(R.id.pb_msg_item_chat_file_upload);
                    if (pbUpload != null) {
                        pbUpload.setProgress(0);
                        pbUpload.setVisibility(View.GONE);
                    }
                    // Removing the entry stops later events for this clientId from reaching the
                    // row until a rebind registers it again. The immediate return keeps the loop
                    // from continuing over the shifted list.
                    uploadStatusListenerList.remove(i);
                    return;
                }
            }
        }

        @Override
        public void onUploadMsgFailListener(String clientId, String error, AbstractMsgHis bean) {
            if (StringUtils.isNullOrEmpty(clientId) || bean == null || uploadStatusListenerList == null) {
                return;
            }
            for (int i = 0; i < uploadStatusListenerList.size(); i++) {
                if (uploadStatusListenerList.get(i).getTag().equalsIgnoreCase(clientId)) {
                    RecyclerView.ViewHolder holder = uploadStatusListenerList.get(i).getViewHolder();
                    ProgressImage pbUpload = (ProgressImage) holder.itemView.findViewById(R.id.pb_msg_item_chat_file_upload);
                    if (pbUpload != null) {
                        pbUpload.setProgress(0);
                        pbUpload.setVisibility(View.GONE);
                    }
                    // A failure clears and hides the bar exactly as a success does. The row's text
                    // is not changed here.
                    uploadStatusListenerList.remove(i);
                    return;
                }
            }
        }
    };

    /**
     * Matches each download event to a row by comparing the key with entry tags, ignoring case.
     * onConnecting, onConnected and onDownloadPaused leave the row unchanged.
     */
    DownLoadCallBack downLoadCallBack = new DownLoadCallBack() {
        @Override
        public void onStarted(String key) {

            if (key == null || downLoadCallBackList == null || downLoadCallBackList.isEmpty()) {
                return;
            }
            for (int i = 0; i < downLoadCallBackList.size(); i++) {
                // The start of a download only reveals the bar. The bar's value and the state text
                // are set later by onProgress.
                if (!StringUtils.isNullOrEmpty(key) && downLoadCallBackList.get(i).getTag().equalsIgnoreCase(key)) {
                    DownloadBean bean = downLoadCallBackList.get(i);
                    if (bean.getViewHolder().itemView.findViewById(R.id.pb_msg_item_chat_file) != null) {
                        bean.getViewHolder().itemView.findViewById(R.id.pb_msg_item_chat_file).setVisibility(View.VISIBLE);
                    }
                    return;
                }
            }
        }

        @Override
        public void onConnecting(String key) {

        }

        @Override
        public void onConnected(String key, long total, boolean isRangeSupport) {

        }

        @Override
        public void onProgress(String key, long finished, long total, int progress) {

            // Writes the percentage to both the bar and the state text. For example, progress 42
            // gives a bar at 42 and the text "42%".
            if (key == null || downLoadCallBackList == null || downLoadCallBackList.isEmpty() || StringUtils.isNullOrEmpty(key)) {
                return;
            }
            for (int i = 0; i < downLoadCallBackList.size(); i++) {
                if (downLoadCallBackList.get(i).getTag().equalsIgnoreCase(key)) {
                    DownloadBean bean = downLoadCallBackList.get(i);
                    if (bean.getViewHolder().itemView.findViewById(R.id.pb_msg_item_chat_file) != null) {
                        ((ProgressBar) bean.getViewHolder().itemView.findViewById(R.id.pb_msg_item_chat_file)).setProgress(progress);
                    }
                    if (bean.getViewHolder().itemView.findViewById(R.id.tv_msg_item_chat_file_state) != null) {
                        ((TextView) bean.getViewHolder().itemView.findViewById(R.id.tv_msg_item_chat_file_state)).setText(progress + "%");
                    }
                    return;
                }
            }
        }

        @Override
        public void onCompleted(String key) {

            if (key == null || downLoadCallBackList == null || downLoadCallBackList.isEmpty()) {
                return;
            }
            // On completion the bar is hidden and reset to 0. The state text keeps its last
            // percentage and the entry stays in the list until the holder is cleaned on rebind.
            for (int i = 0; i < downLoadCallBackList.size(); i++) {
                if (!StringUtils.isNullOrEmpty(key) && downLoadCallBackList.get(i).getTag().equalsIgnoreCase(key)) {
                    DownloadBean bean = downLoadCallBackList.get(i);
                    if (bean.getViewHolder().itemView.findViewById(R.id.pb_msg_item_chat_file) != null) {
                        ProgressBar pb = (ProgressBar) bean.getViewHolder().itemView.findViewById(R.id.pb_msg_item_chat_file);
                        pb.setVisibility(View.GONE);
                        pb.setProgress(0);
                    }
                    return;
                }
            }

        }

        @Override
        public void onDownloadPaused(String key) {

        }

        @Override
        public void onDownloadCanceled(String key) {

            if (key == null || downLoadCallBackList == null || downLoadCallBackList.isEmpty()) {
                return;
            }
            // On cancel, the bar is cleared and the state text goes back to the download label, so
            // the row looks as if the file was never fetched.
            for (int i = 0; i < downLoadCallBackList.size(); i++) {
                if (!StringUtils.isNullOrEmpty(key) && downLoadCallBackList.get(i).getTag().equalsIgnoreCase(key)) {
                    DownloadBean bean = downLoadCallBackList.get(i);
                    if (bean.getViewHolder().itemView.findViewById(R.id.pb_msg_item_chat_file) != null) {
                        ProgressBar pb = (ProgressBar) bean.getViewHolder().itemView.findViewById(R.id.pb_msg_item_chat_file);
                        pb.setVisibility(View.GONE);
                        pb.setProgress(0);
                    }
                    if (bean.getViewHolder().itemView.findViewById(R.id.tv_msg_item_chat_file_state) != null) {
                        ((TextView) bean.getViewHolder().itemView.findViewById(R.id.tv_msg_item_chat_file_state)).setText(mContext.getString(R.string.msg_chat_item_file_download));
                    }
                    return;
                }
            }
        }

        @Override
        public void onFailed(String key, DownloadException e) {

            if (key == null || downLoadCallBackList == null || downLoadCallBackList.isEmpty()) {
                return;
            }
            // A failure resets the row to the same state as a cancel.
            for (int i = 0; i < downLoadCallBackList.size(); i++) {
                if (!StringUtils.isNullOrEmpty(key) && downLoadCallBackList.get(i).getTag().equalsIgnoreCase(key)) {
                    DownloadBean bean = downLoadCallBackList.get(i);
                    if (bean.getViewHolder().itemView.findViewById(R.id.pb_msg_item_chat_file) != null) {
                        ProgressBar pb = (ProgressBar) bean.getViewHolder().itemView.findViewById(R.id.pb_msg_item_chat_file);
                        pb.setVisibility(View.GONE);
                        pb.setProgress(0);
                    }
                    if (bean.getViewHolder().itemView.findViewById(R.id.tv_msg_item_chat_file_state) != null) {
                        ((TextView) bean.getViewHolder().itemView.findViewById(R.id.tv_msg_item_chat_file_state)).setText(mContext.getString(R.string.msg_chat_item_file_download));
                    }
                    return;
                }
            }
        }
    };


    /**
     * Registration here must be paired with onDestroy; otherwise the managers keep calling into
     * this instance after its list is gone.
     */
    @Override
    public void onCreate(Context con, Map<String, Object> config) {
        super.onCreate(con, config);
        BaseApp.getInstance().getUploadFileReceiveManager().registerUploadReceiver(uploadStatusListener);
        DownloadManager.getInstance().registerCallBack(downLoadCallBack);
    }

    /**
     * Returns the layout id itself as the view type, which isSupport(int) matches on. The
     * right-hand layout is used only when the sender type is USER (any case) and fromId equals the
     * logged-in user. A null fromType or any other sender gives the left layout.
     */
    @Override
    public int getViewType(AbstractMsgHis bean) {
        if (bean.fromType != null && bean.fromType.equalsIgnoreCase("USER") && bean.fromId == BaseApp.getUserId()) {
            return R.layout.item_chat_file_right;
        } else {
            return R.layout.item_chat_file_left;
        }
    }

    @Override
    public void onBindViewHolder(final Context con, RecyclerView.ViewHolder viewHolder, int position, final AbstractMsgHis bean, final IMsgTypeCallBack msgTypeCallBack) {

        // Stored for use by the callbacks above and by ClickListener, which casts it to Activity.
        // The context passed in must therefore be an Activity.
        mContext = con;
        initBaseInfo(viewHolder, bean, position, msgTypeCallBack);
        // Long-press is wired on all five touchable parts of the row, so a press anywhere opens
        // the same message menu.
        initLongClickListener(mContext, "FILE", BaseApp.getUserId(), viewHolder, viewHolder.itemView.findViewById(R.id.img_msg_item_chat_file_logo), position, bean, msgTypeCallBack);
        initLongClickListener(mContext, "FILE", BaseApp.getUserId(), viewHolder, viewHolder.itemView.findViewById(R.id.tv_msg_item_chat_file_name), position, bean, msgTypeCallBack);
        initLongClickListener(mContext, "FILE", BaseApp.getUserId(), viewHolder, viewHolder.itemView.findViewById(R.id.tv_msg_item_chat_file_state), position, bean, msgTypeCallBack);
        initLongClickListener(mContext, "FILE", BaseApp.getUserId(), viewHolder, viewHolder.itemView.findViewById(R.id.tv_msg_item_chat_file_size), position, bean, msgTypeCallBack);
        initLongClickListener(mContext, "FILE", BaseApp.getUserId(), viewHolder, viewHolder.itemView.findViewById(R.id.realayout_chat_item_file), position, bean, msgTypeCallBack);

        ImageView imgLogo = (ImageView) viewHolder.itemView.findViewById(R.id.img_msg_item_chat_file_logo);
        TextView tvName = (TextView) viewHolder.itemView.findViewById(R.id.tv_msg_item_chat_file_name);
        TextView tvSize = (TextView) viewHolder.itemView.findViewById(R.id.tv_msg_item_chat_file_size);
        TextView tvState = (TextView) viewHolder.itemView.findViewById(R.id.tv_msg_item_chat_file_state);
        ProgressBar pb = (ProgressBar) viewHolder.itemView.findViewById(R.id.pb_msg_item_chat_file);
        // These defaults survive a JSON failure. The click listeners below are built after the try
        // block, so they receive whatever was parsed before the exception.
        long fileSize = 0;
        String fileName = "";
        String webPath = "";
        String clientId = "";
        try {
            // messageContent is expected to be a JSON object. Each of fileSize, fileName, clientId
            // and webPath is optional and falls back to 0 or "".
            JSONObject joSummary = new JSONObject(bean.messageContent);
            if (joSummary.has("fileSize")) {
                fileSize = joSummary.getLong("fileSize");
            } else {
                fileSize = 0;
            }
            if (joSummary.has("fileName")) {
                fileName = joSummary.getString("fileName");
            } else {
                fileName = "";
            }
            if (joSummary.has("clientId")) {
                clientId = joSummary.getString("clientId");
            } else {
                clientId = "";
            }
            tvName.setText(fileName);
            // The size label is hidden for a size of 0 or less, but its text is still set so the
            // view never shows a stale value from a recycled row.
            if (fileSize > 0) {
                tvSize.setVisibility(View.VISIBLE);
                tvSize.setText(StringUtils.formatFileSize(fileSize));
            } else {
                tvSize.setVisibility(View.GONE);
                tvSize.setText(StringUtils.formatFileSize(fileSize));
            }
            // The placeholder icon is chosen from the file name alone, before any download state
            // is known.
            int defaultPic = DownloadActivity.getFileType(fileName);
            ImageLoaderUtils.loadImage(mContext, imgLogo, defaultPic);
            // A recycled holder may still be registered under the tag of the message it showed
            // before. Without this removal, callbacks for that old download would overwrite this
            // row.
            cleanDownLoadCallBack(viewHolder);
            MpPhysicalFiles file = null;
            if (!TextUtils.isEmpty(clientId)) {
                file = DbOperationUtils.getMpPhysicalFilesByClientId(clientId);
            }
            // Example: fileName "Report.PDF", file clientId "a1", message clientId "m9" gives
            // downLoadFileName "report_a1_m9.pdf" and tag "Report.PDF_a1_m9". The tag keeps the
            // original case.
            String downLoadFileName = getDownLoadFileName(fileName, clientId, bean.clientId);
            String tag = fileName + "_" + clientId + "_" + bean.clientId;
            boolean isExist = false;
            // The sender's own copy counts only when the physical-file record was created by the
            // current user and its localPath exists on disk. In that case webPath is not read and
            // stays "".
            if (file != null && file.createdBy == BaseApp.getUserId()) {
                if (!StringUtils.isNullOrEmpty(file.localPath) && new File(file.localPath).exists()) {
                    tvState.setText("");
                    isExist = true;
                    pb.setVisibility(View.GONE);
                } else {
                    if (joSummary.has("webPath")) {
                        webPath = joSummary.getString("webPath");
                    } else {
                        webPath = "";
                    }
                }
            } else {
                // Every other branch reads webPath. They differ only in whether a copy under the
                // video root path marks the file as already present.
                if (DownloadManager.getInstance().isExistDownloadInfo(tag)) {
                    if (joSummary.has("webPath")) {
                        webPath = joSummary.getString("webPath");
                    } else {
                        webPath = "";
                    }
                } else {
                    // isPlainFileName stops a name containing path separators from resolving to a
                    // file outside the target directory.
                    if (isPlainFileName(downLoadFileName) && new File(FilePathConstants.APP_VIDEO_ROOT_PATH, downLoadFileName).exists()) {
                        isExist = true;
                        if (joSummary.has("webPath")) {
                            webPath = joSummary.getString("webPath");
                        } else {
                            webPath = "";
                        }
                    } else {
                        if (joSummary.has("webPath")) {
                            webPath = joSummary.getString("webPath");
                        } else {
                            webPath = "";
                        }
                    }
                }
            }
            // The state is picked in a fixed order: active download, then paused, then a leftover
            // download record, then a finished file in the chat folder, and finally idle.
            if (!isExist) {
                DownloadManager downloadManager = DownloadManager.getInstance();
                // An active download registers the holder so that later progress events reach this
                // row. The stored progress is shown immediately so the row does not sit at 0 until
                // the next event.
                if (downloadManager.isDownLoading(tag)) {
                    DownloadInfo info = downloadManager.getDownloadProgress(tag);
                    addDownLoadCallBack(tag, viewHolder);
                    if (info != null) {
                        pb.setVisibility(View.VISIBLE);
                        pb.setProgress(info.getProgress());
                        tvState.setText(info.getProgress() + "%");
                    } else {
                        // Without progress info the row ends with the download label and no bar.
                        pb.setVisibility(View.VISIBLE);
                        tvState.setText(con.getString(R.string.msg_chat_item_file_download));
                        pb.setVisibility(View.GONE);
                    }

                } else if (downloadManager.isPause(tag)) {
                    tvState.setText(con.getString(R.string.msg_chat_item_file_download));
                    pb.setVisibility(View.GONE);
                } else if (DownloadManager.getInstance().isExistDownloadInfo(tag)) {
                    File f = new File(FilePathConstants.APP_FILE_CHAT_PATH, downLoadFileName);
                    if (isPlainFileName(downLoadFileName) && f.exists()) {
                        f.delete();
                    }
                    tvState.setText(con.getString(R.string.msg_chat_item_file_download));
                    pb.setVisibility(View.GONE);
                } else {
                    // A file already saved in the chat folder under the derived name shows the
                    // finished label.
                    if (!StringUtils.isNullOrEmpty(fileName) && isPlainFileName(downLoadFileName) && new File(FilePathConstants.APP_FILE_CHAT_PATH, downLoadFileName).exists()) {
                        tvState.setText(con.getString(R.string.msg_chat_item_file_download_finish));
                        pb.setVisibility(View.GONE);
                    } else {
                        pb.setVisibility(View.GONE);
                        // The holder is registered even while idle, so a download started later
                        // for this tag updates this row.
                        addDownLoadCallBack(tag, viewHolder);
                        tvState.setText(con.getString(R.string.msg_chat_item_file_download));
                        pb.setVisibility(View.GONE);
                    }
                }
            } else {
                pb.setVisibility(View.GONE);
            }
            // The holder's old upload entry is dropped first, so a recycled row stops receiving
            // progress for a message it no longer shows.
            removeUploadCallBack(viewHolder);
            // Upload progress is drawn only on the current user's own messages.
            if (bean.fromType != null && bean.fromType.equalsIgnoreCase("USER") && bean.fromId == BaseApp.getUserId()) {
                ProgressImage pbUpload = (ProgressImage) viewHolder.itemView.findViewById(R.id.pb_msg_item_chat_file_upload);
                // Upload state is queried with the file clientId. The entry is registered under
                // the message clientId, which is the value the upload listener compares against.
                if (BaseApp.getInstance().getUploadFileReceiveManager().isUploading(clientId)) {
                    pbUpload.setVisibility(View.VISIBLE);
                    pbUpload.setProgress(BaseApp.getInstance().getUploadFileReceiveManager().getUploadProgress(clientId));
                    addUploadCallBack(viewHolder, bean.clientId);
                } else if (!StringUtils.isNullOrEmpty(bean.sendState) && bean.sendState.equalsIgnoreCase("ERROR")) {
                    pbUpload.setVisibility(View.GONE);
                } else {
                    pbUpload.setVisibility(View.GONE);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A final copy, because the anonymous listener below can only capture effectively final
        // locals.
        final String fileClientId = clientId;
        // Resending happens only when the file record exists and a callback was supplied. The
        // steps run in this order: notify the callback, register the message with the upload
        // manager, mark the message pending in the IM client, then queue the physical file.
        viewHolder.itemView.findViewById(R.id.img_chat_item_state).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!TextUtils.isEmpty(fileClientId)) {
                    MpPhysicalFiles file = DbOperationUtils.getMpPhysicalFilesByClientId(fileClientId);
                    if (file != null) {
                        if (msgTypeCallBack != null) {
                            msgTypeCallBack.onReSendClickListener(bean);
                            BaseApp.getInstance().getUploadFileReceiveManager().addFileMsgInfo(fileClientId, bean, bean.moduleType);
                            VPIMClient.getInstance().addPendingMsg(bean.clientId);
                            UploadQueueMgr.getIntance().addPendingFile(file);
                        }
                    }
                }
            }
        });
        // Unlike getViewType, this flag is true for any USER sender, not only the logged-in user.
        boolean isFromUser = false;
        if (bean.fromType != null && bean.fromType.equalsIgnoreCase("USER")) {
            isFromUser = true;
        }
        // Each view gets its own listener instance carrying the same bind-time values. Whichever
        // part of the row is tapped, the same detail screen opens.
        viewHolder.itemView.findViewById(R.id.realayout_chat_item_file).setOnClickListener(
                new ClickListener(fileSize, fileName, webPath, clientId, bean.clientId, bean.fromId, isFromUser));
        tvName.setOnClickListener(new ClickListener(fileSize, fileName, webPath, clientId, bean.clientId, bean.fromId, isFromUser));
        tvSize.setOnClickListener(new ClickListener(fileSize, fileName, webPath, clientId, bean.clientId, bean.fromId, isFromUser));
        tvState.setOnClickListener(new ClickListener(fileSize, fileName, webPath, clientId, bean.clientId, bean.fromId, isFromUser));
        imgLogo.setOnClickListener(new ClickListener(fileSize, fileName, webPath, clientId, bean.clientId, bean.fromId, isFromUser));
    }

    /**
     * The match is exact and case-sensitive, unlike the sender-type checks, which ignore case.
     */
    @Override
    public boolean isSupport(AbstractMsgHis bean) {
        if (bean == null || StringUtils.isNullOrEmpty(bean.msgType)) {
            return false;
        }
        return bean.msgType.equals("FILE");
    }

    /**
     * Accepts the two layout ids returned by getViewType.
     */
    @Override
    public boolean isSupport(int viewType) {
        return viewType == R.layout.item_chat_file_left || viewType == R.layout.item_chat_file_right;
    }

    /**
     * Undoes both registrations from onCreate so the managers drop their references to this
     * instance.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        DownloadManager.getInstance().unregisterCallBack(downLoadCallBack); //注销监听
        BaseApp.getInstance().getUploadFileReceiveManager().unregisterUploadReceiver(uploadStatusListener);
    }

    /**
     * Accepts only a single path segment. "a/b.txt" fails because File.getName() returns "b.txt",
     * and "." and ".." are rejected explicitly.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && !".".equals(name) && !"..".equals(name)
                && name.equals(new File(name).getName());
    }

    /**
     * Returns null when fileName is null or empty. With a dot after the first character, base and
     * extension are lowercased and the clientIds go between them: "Data.CSV" gives
     * "data_a1_m9.csv". With no dot, or only a leading dot, the whole name keeps its case:
     * "README" gives "README_a1_m9" and ".env" gives ".env_a1_m9".
     */
    public String getDownLoadFileName(String fileName, String fileClientId, String msgClientId) {
        String downLoadFileName = null;
        if (!StringUtils.isNullOrEmpty(fileName)) {
            int dotIndex = fileName.lastIndexOf(".");
            if (dotIndex > 0) {
                String end = fileName.substring(dotIndex,
                        fileName.length()).toLowerCase();// 扩展名
                String start = fileName.substring(0, dotIndex).toLowerCase();
                downLoadFileName = start + "_" + fileClientId + "_"
                        + msgClientId + end;
            } else {
                downLoadFileName = fileName + "_" + fileClientId + "_"
                        + msgClientId;
            }
        }
        return downLoadFileName;
    }

    /**
     * If the holder is already present, the existing entry and its tag are kept. onBindViewHolder
     * calls cleanDownLoadCallBack first, so a recycled holder is normally re-added under its new
     * tag.
     */
    protected void addDownLoadCallBack(String key, RecyclerView.ViewHolder viewHolder) {
        if (key == null || viewHolder == null) {
            return;
        }
        if (downLoadCallBackList == null) {
            downLoadCallBackList = new ArrayList<>();
        }
        for (int i = 0; i < downLoadCallBackList.size(); i++) {
            if (downLoadCallBackList.get(i).getViewHolder() == viewHolder) {
                return;
            }
        }
        DownloadBean bean = new DownloadBean(key, viewHolder);
        downLoadCallBackList.add(bean);
    }

    /**
     * Removes at most one entry, which is enough because addDownLoadCallBack never stores a holder
     * twice.
     */
    protected void cleanDownLoadCallBack(RecyclerView.ViewHolder viewHolder) {
        if (downLoadCallBackList == null || downLoadCallBackList.isEmpty()) {
            return;
        }
        for (int i = 0; i < downLoadCallBackList.size(); i++) {
            if (downLoadCallBackList.get(i).getViewHolder() == viewHolder) {
                downLoadCallBackList.remove(i);
                return;
            }
        }
    }

    /**
     * An existing entry with the same tag (ignoring case) is replaced rather than duplicated. The
     * newest holder for a message then receives its progress and its cached progress restarts at
     * 0.
     */
    protected void addUploadCallBack(RecyclerView.ViewHolder holder, String tag) {
        if (tag == null) {
            return;
        }
        if (uploadStatusListenerList == null) {
            uploadStatusListenerList = new ArrayList<>();
        }
        UploadBean uploadBean = new UploadBean(tag, holder);
        for (int i = 0; i < uploadStatusListenerList.size(); i++) {
            if (uploadStatusListenerList.get(i).getTag().equalsIgnoreCase(tag)) {
                uploadStatusListenerList.set(i, uploadBean);
                return;
            }
        }
        uploadStatusListenerList.add(uploadBean);
    }

    /**
     * Drops the first entry bound to this holder, whatever its tag.
     */
    protected void removeUploadCallBack(RecyclerView.ViewHolder viewHolder) {
        if (uploadStatusListenerList == null || uploadStatusListenerList.isEmpty()) {
            return;
        }
        for (int i = 0; i < uploadStatusListenerList.size(); i++) {
            if (uploadStatusListenerList.get(i).getViewHolder() == viewHolder) {
                uploadStatusListenerList.remove(i);
                return;
            }
        }
    }

    /**
     * Pairs a download tag with the row holder that should show that download's progress.
     */
    class DownloadBean {
        String tag;
        int progress = 0;
        RecyclerView.ViewHolder viewHolder;

        public DownloadBean(String tag, RecyclerView.ViewHolder viewHolder) {
            this.tag = tag;
            this.viewHolder = viewHolder;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public int getProgress() {
            return progress;
        }

        public void setProgress(int progress) {
            this.progress = progress;
        }

        public RecyclerView.ViewHolder getViewHolder() {
            return viewHolder;
        }
    }

    /**
     * Pairs an upload tag with its row holder. progress caches the last value drawn so unchanged
     * events can be skipped.
     */
    class UploadBean {
        String tag;
        int progress = 0;
        RecyclerView.ViewHolder viewHolder;

        public UploadBean(String tag, RecyclerView.ViewHolder viewHolder) {
            this.tag = tag;
            this.viewHolder = viewHolder;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public int getProgress() {
            return progress;
        }

        public void setProgress(int progress) {
            this.progress = progress;
        }

        public RecyclerView.ViewHolder getViewHolder() {
            return viewHolder;
        }

        public void setViewHolder(RecyclerView.ViewHolder viewHolder) {
            this.viewHolder = viewHolder;
        }
    }

    /**
     * Captures the file details at bind time, so a tap passes the values the row was bound with
     * even if the message later changes.
     */
    class ClickListener implements View.OnClickListener {
        long fileSize;
        String fileName;
        String webPath;
        String msgClientId;
        String fileClientId;
        public boolean isFromUser;
        public long fromId;

        public ClickListener(long fileSize, String fileName, String webPath, String fileClientId, String msgClientId, long fromId, boolean isFromUser) {
            this.fileSize = fileSize;
            this.fileName = fileName;
            this.webPath = webPath;
            this.msgClientId = msgClientId;
            this.fileClientId = fileClientId;
            this.fromId = fromId;
            this.isFromUser = isFromUser;
        }

        @Override
        public void onClick(View arg0) {
            // mContext is cast to Activity so the result of the detail screen comes back under
            // ChatFileDetailActivity.REQUEST_CODE. A non-Activity context would throw
            // ClassCastException here.
            Intent intent = new Intent(mContext, ChatFileDetailActivity.class);
            intent.putExtra("fileSize", fileSize);
            intent.putExtra("fileName", fileName);
            intent.putExtra("webPath", webPath);
            intent.putExtra("fileClientId", fileClientId);
            intent.putExtra("msgClientId", msgClientId);
            intent.putExtra("fromId", fromId);
            intent.putExtra("isFromUser", isFromUser);
            ((Activity) mContext).startActivityForResult(intent, ChatFileDetailActivity.REQUEST_CODE);
        }
    }
}
