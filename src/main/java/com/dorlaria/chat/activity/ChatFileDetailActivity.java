/*
 * Shows one chat attachment's name, size and type icon, and lets the user download it, cancel the
 * download or open it. Inputs come from the intent or the saved bundle. initData derives a
 * download tag and an on-disk file name from them, then initFileState decides which one of the
 * open button, the download button or the progress layout is visible. Downloads run through the
 * DownloadManager singleton into the chat file folder, with this activity as the callback, and
 * each callback acts only when its tag matches. onDestroy releases the callback and the network
 * receiver.
 */
package com.dorlaria.chat.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.activity.DownloadActivity;
import com.dorlaria.app.BaseApp;
import com.dorlaria.beans.gen.MpPhysicalFiles;
import com.dorlaria.chat.util.DbOperationUtils;
import com.dorlaria.email.util.GDHttpUtils;
import com.dorlaria.file.FilePathConstants;
import com.dorlaria.mutildownload.DownloadException;
import com.dorlaria.mutildownload.DownloadInfo;
import com.dorlaria.mutildownload.DownloadManager;
import com.dorlaria.mutildownload.DownloadRequest;
import com.dorlaria.mutildownload.interfaces.DownLoadCallBack;
import com.dorlaria.utils.ImageLoaderUtils;
import com.dorlaria.utils.LogUtils;
import com.dorlaria.utils.StringUtils;
import com.dorlaria.widget.PublicDialog;

import java.io.File;
import java.util.Map;

/**
 * 聊天界面内部文件详情页面
 */
public class ChatFileDetailActivity extends BaseActivity implements DownLoadCallBack, View.OnClickListener {
	// 传入值参数
	protected long fileSize = 0;
	protected long userId = 0;
	protected String fileName = "";
	protected String webPath = "";
	protected String fileClientId = "";
	protected String msgClientId = "";

	/**
	 * 3 MiB, which is 3,145,728 bytes. A larger file asks for confirmation before it is
	 * downloaded.
	 */
	protected long limitSize = 1024L * 1024L * 3L;
	/**
	 * tag names this download in the manager and filters callbacks. downLoadFileName is the name
	 * on disk. localPath is set only when initFileState finds an existing copy.
	 */
	protected String tag, downLoadFileName, localPath = "";
	protected TextView tvName, tvSize, tvDownload, tvOpen;
	protected ImageView imgLogo, imgCancel;
	protected RelativeLayout layoutPb;
	protected ProgressBar pb;

	protected long fromId = 0;
	/**
	 * When isFromUser is true, a finished download sends a notice with the current user id and
	 * fromId.
	 */
	protected boolean isFromUser = false;
	public static final int REQUEST_CODE = 11;

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// All five inputs must be present, with a size of 0 counting as missing. Otherwise none of
		// these keys are written.
		if (fileSize == 0 || StringUtils.isNullOrEmpty(fileName) || StringUtils.isNullOrEmpty(webPath) || StringUtils.isNullOrEmpty(fileClientId) || StringUtils.isNullOrEmpty(msgClientId)) {
			// 参数不完整时不保存
		} else {
			savedInstanceState.putLong("fileSize", fileSize);
			savedInstanceState.putString("fileName", fileName);
			savedInstanceState.putString("webPath", webPath);
			savedInstanceState.putString("fileClientId", fileClientId);
			savedInstanceState.putString("msgClientId", msgClientId);
			savedInstanceState.putLong("fromId", fromId);
			savedInstanceState.putBoolean("isFromUser", isFromUser);
		}
		// Android代码中，你始终都应该调用父类的 save position方法。
		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * 恢复状态
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// 是否为空
		if (savedInstanceState != null) {
			// Runs after onCreate and reassigns the same fields. It also refreshes userId, which
			// onCreate never sets.
			fileSize = savedInstanceState.getLong("fileSize");
			fileName = savedInstanceState.getString("fileName");
			webPath = savedInstanceState.getString("webPath");
			fileClientId = savedInstanceState.getString("fileClientId");
			msgClientId = savedInstanceState.getString("msgClientId");
			fromId = savedInstanceState.getLong("fromId");
			userId = BaseApp.getUserId();
			isFromUser = savedInstanceState.getBoolean("isFromUser");
			// Android代码中，你始终都应该调用父类的 restore position方法。默认已经实现了方法
			super.onRestoreInstanceState(savedInstanceState);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A saved bundle takes precedence over the intent. Missing intent extras fall back to 0,
		// null or false.
		if (savedInstanceState != null) {
			fileSize = savedInstanceState.getLong("fileSize");
			fileName = savedInstanceState.getString("fileName");
			webPath = savedInstanceState.getString("webPath");
			fileClientId = savedInstanceState.getString("fileClientId");
			msgClientId = savedInstanceState.getString("msgClientId");
			fromId = savedInstanceState.getLong("fromId");
			isFromUser = savedInstanceState.getBoolean("isFromUser");
		} else {
			fileSize = getIntent().getLongExtra("fileSize", 0);
			webPath = getIntent().getStringExtra("webPath");
			fileName = getIntent().getStringExtra("fileName");
			fileClientId = getIntent().getStringExtra("fileClientId");
			msgClientId = getIntent().getStringExtra("msgClientId");
			fromId = getIntent().getLongExtra("fromId", 0);
			isFromUser = getIntent().getBooleanExtra("isFromUser", false);
		}
		setContentView(R.layout.activity_chat_file_detail);
		initView();
		initData();
		// 增加网络监听广播
		IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		// Must stay paired with the unregisterReceiver call in onDestroy.
		registerReceiver(mNetworkStateReceiver, intentFilter);
		// 结果须在 finish 之前设置，调用方才能收到
		setResult(Activity.RESULT_OK);
	}

	protected void initView() {
		tvName = (TextView) findViewById(R.id.tv_chat_file_name);
		tvSize = (TextView) findViewById(R.id.img_chat_file_size);
		tvDownload = (TextView) findViewById(R.id.btn_chat_file_download);
		tvOpen = (TextView) findViewById(R.id.btn_chat_file_open);
		imgLogo = (ImageView) findViewById(R.id.img_chat_file_icon);
		pb = (ProgressBar) findViewById(R.id.pb_chat_file);
		imgCancel = (ImageView) findViewById(R.id.img_chat_file_cancel);
		layoutPb = (RelativeLayout) findViewById(R.id.realayout_chat_file);
		tvDownload.setOnClickListener(this);
		tvOpen.setOnClickListener(this);
		imgCancel.setOnClickListener(this);
	}

	protected void initData() {
		String name = StringUtils.isNullOrEmpty(fileName) ? "" : fileName;
		createCenterTitle(name);
		tvName.setText(name);
		// 唯一标识由文件名和客户端ID组成
		tag = fileName + "_" + fileClientId + "_" + msgClientId;
		if (!StringUtils.isNullOrEmpty(fileName)) {
			// "Report.PDF" becomes "report_c1_m1.pdf", with both halves lower-cased. A name with
			// no dot, or whose only dot is at index 0, has the ids appended and keeps its case. An
			// empty name leaves downLoadFileName null.
			int dotIndex = fileName.lastIndexOf(".");
			if (dotIndex > 0) {
				String end = fileName.substring(dotIndex, fileName.length()).toLowerCase(); // 后缀名
				String start = fileName.substring(0, dotIndex).toLowerCase();
				downLoadFileName = start + "_" + fileClientId + "_" + msgClientId + end;
			} else {
				downLoadFileName = fileName + "_" + fileClientId + "_" + msgClientId;
			}
		}

		int defaultPic = DownloadActivity.getFileType(fileName);

		ImageLoaderUtils.loadImage(this, imgLogo, defaultPic);
		// A size of 0 or less hides the row, though its text is still set.
		if (fileSize > 0) {
			tvSize.setVisibility(View.VISIBLE);
			tvSize.setText(StringUtils.formatFileSize(fileSize));
		} else {
			tvSize.setVisibility(View.GONE);
			tvSize.setText(StringUtils.formatFileSize(fileSize));
		}
		initFileState();
	}

	/**
	 * The order of the checks matters. First comes the user's own file at its recorded local path,
	 * then another user's copy under the video root. Only after that does the manager's state and
	 * the chat folder decide the buttons.
	 */
	protected void initFileState() {
		MpPhysicalFiles file = null;
		if (!TextUtils.isEmpty(fileClientId)) {
			file = DbOperationUtils.getMpPhysicalFilesByClientId(fileClientId);
		}
		boolean isExist = false; // 判断是否存在本地文件
		// A file counts as the user's own when its createdBy equals the current user id.
		if (file != null && file.createdBy == BaseApp.getUserId()) { // 自己的文件
			if (!StringUtils.isNullOrEmpty(file.localPath)) { // 本地文件存在
				if (new File(file.localPath).exists()) {
					localPath = file.localPath;
					isExist = true;
				}
			}
		} else {
			// For files from others, a copy under the video root counts as present only when the
			// manager holds no record for this tag, and it opens from there.
			if (!DownloadManager.getInstance().isExistDownloadInfo(tag) && new File(FilePathConstants.APP_VIDEO_ROOT_PATH, downLoadFileName).exists()) {
				localPath = new File(FilePathConstants.APP_VIDEO_ROOT_PATH, downLoadFileName).getAbsolutePath();
				isExist = true;
			}
		}

		if (!isExist) {
			DownloadManager downloadManager = DownloadManager.getInstance();
			// Registering here lets a download already running or paused keep updating this
			// screen. Without progress info, only the download button is offered.
			if (downloadManager.isDownLoading(tag) || downloadManager.isPause(tag)) { // 下载中或者暂停中
				downloadManager.registerCallBack(this);
				DownloadInfo info = downloadManager.getDownloadProgress(tag);
				if (info != null) {
					tvOpen.setVisibility(View.GONE);
					tvDownload.setVisibility(View.GONE);
					layoutPb.setVisibility(View.VISIBLE);
					pb.setProgress(info.getProgress());
				} else {
					tvOpen.setVisibility(View.GONE);
					tvDownload.setVisibility(View.VISIBLE);
					layoutPb.setVisibility(View.GONE);
				}
			} else {
				// A record that is neither running nor paused causes any same-named file in the
				// chat folder to be deleted and a download to be offered again. Such a file is
				// therefore never opened.
				if (downloadManager.isExistDownloadInfo(tag)) {
					File f = new File(FilePathConstants.APP_FILE_CHAT_PATH, downLoadFileName);
					if (f.exists()) f.delete();
					tvOpen.setVisibility(View.GONE);
					tvDownload.setVisibility(View.VISIBLE);
					layoutPb.setVisibility(View.GONE);
				} else if (new File(FilePathConstants.APP_FILE_CHAT_PATH, downLoadFileName).exists()) {
					tvOpen.setVisibility(View.VISIBLE);
					tvDownload.setVisibility(View.GONE);
					layoutPb.setVisibility(View.GONE);
				} else {
					tvOpen.setVisibility(View.GONE);
					tvDownload.setVisibility(View.VISIBLE);
					layoutPb.setVisibility(View.GONE);
				}
			}
		} else {
			tvOpen.setVisibility(View.VISIBLE);
			tvDownload.setVisibility(View.GONE);
			layoutPb.setVisibility(View.GONE);
		}
	}

	@Override
	protected void registerRequestHandler() {
	}

	/**
	 * 下载文件
	 */
	protected void downLoadFile(String tag, String fileName, String url) {
		// Since tag is never empty, the guards that matter are url and name. A failed guard
		// returns with no change on screen.
		if (TextUtils.isEmpty(tag) || StringUtils.isNullOrEmpty(url) || StringUtils.isNullOrEmpty(fileName)) {
			return;
		}
		DownloadRequest request = new DownloadRequest.Builder().setFileName(fileName).setUrl(url).setFolder(new File(FilePathConstants.APP_FILE_CHAT_PATH)).build();
		// The manager is initialised with the application context before every request, and this
		// activity is passed in as the callback.
		DownloadManager.getInstance().init(BaseApp.getInstance().getApplicationInstance());
		DownloadManager.getInstance().sieDownload(request, tag, this);
		// The progress view is shown at once instead of waiting for onStarted.
		tvOpen.setVisibility(View.GONE);
		tvDownload.setVisibility(View.GONE);
		layoutPb.setVisibility(View.VISIBLE);
	}

	@Override
	public void onStarted(String tag) {
		// Callbacks for any other tag are ignored. The same check is used in each handler below.
		if (!StringUtils.isNullOrEmpty(tag) && !StringUtils.isNullOrEmpty(this.tag) && tag.equals(this.tag)) {
			tvOpen.setVisibility(View.GONE);
			tvDownload.setVisibility(View.GONE);
			layoutPb.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onConnecting(String tag) {
	}

	@Override
	public void onConnected(String tag, long total, boolean isRangeSupport) {
	}

	@Override
	public void onProgress(String tag, long finished, long total, int progress) {
		if (!StringUtils.isNullOrEmpty(tag) && !StringUtils.isNullOrEmpty(this.tag) && tag.equals(this.tag)) {
			pb.setProgress(progress);
		}
	}

	@Override
	public void onCompleted(String tag) {
		if (!StringUtils.isNullOrEmpty(tag) && !StringUtils.isNullOrEmpty(this.tag) && tag.equals(this.tag)) {
			tvOpen.setVisibility(View.VISIBLE);
			tvDownload.setVisibility(View.GONE);
			layoutPb.setVisibility(View.GONE);
			pb.setProgress(0);
			// The notice's result is ignored, because both listener methods are empty.
			if (isFromUser) {
				GDHttpUtils.sendDownMsgToPc(BaseApp.getUserId() + "", fromId + "", fileName + "文件已被下载", new GDHttpUtils.GDRequestListener() {
					@Override
					public void onSuccess(Map<String, Object> data) {

					}

					@Override
					public void onFail(String errorMsg) {
					}
				});
			}
		}
	}

	@Override
	public void onDownloadPaused(String tag) {
	}

	@Override
	public void onDownloadCanceled(String tag) {
		// A cancel removes the file from the chat folder. A failure, below, leaves it on disk.
		if (!StringUtils.isNullOrEmpty(tag) && !StringUtils.isNullOrEmpty(this.tag) && tag.equals(this.tag)) {
			tvOpen.setVisibility(View.GONE);
			tvDownload.setVisibility(View.VISIBLE);
			layoutPb.setVisibility(View.GONE);
			pb.setProgress(0);
			File f = new File(FilePathConstants.APP_FILE_CHAT_PATH, downLoadFileName);
			if (f.exists()) f.delete();
		}
	}

	@Override
	public void onFailed(String tag, DownloadException e) {
		if (!StringUtils.isNullOrEmpty(tag) && !StringUtils.isNullOrEmpty(this.tag) && tag.equals(this.tag)) {
			tvOpen.setVisibility(View.GONE);
			tvDownload.setVisibility(View.VISIBLE);
			layoutPb.setVisibility(View.GONE);
			pb.setProgress(0);
			Toast.makeText(this, getString(R.string.msg_chat_item_file_download_fail), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the callback registered in initFileState or downLoadFile.
		DownloadManager.getInstance().unregisterCallBack(this);
		unregisterReceiver(mNetworkStateReceiver);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == imgCancel.getId()) {
			showDownloadCancelDialog();
		} else if (view.getId() == tvDownload.getId()) {
			checkToDownload();
		} else if (view.getId() == tvOpen.getId()) { // 打开
			// A local path is set only for the user's own file or a copy under the video root, and
			// it takes precedence over the chat download folder.
			if (!StringUtils.isNullOrEmpty(localPath)) {
				// localPath wins over the chat folder. It is set only for the user's own file or
				// for a copy under the video root.
				openFile(this, new File(localPath).getAbsolutePath());
			} else if (!StringUtils.isNullOrEmpty(downLoadFileName)) {
				openFile(this, new File(FilePathConstants.APP_FILE_CHAT_PATH, downLoadFileName).getAbsolutePath());
			}
		}
	}

	/**
	 * 下载前强制下载提示
	 */
	protected void checkToDownload() {
		// For example, 5,242,880 bytes is more than 3,145,728, so the dialog is shown. A file of
		// exactly 3 MiB downloads directly.
		if (fileSize > limitSize) {
			showDownloadDialog();
		} else {
			downLoadFile(tag, downLoadFileName, webPath);
		}
	}

	protected void showDownloadDialog() {
		PublicDialog dialog = new PublicDialog(this);
		dialog.setTitle(getString(R.string.dialog_title));
		// The size is shown in whole MiB and truncated, so 5,767,168 bytes displays as 5.
		String content = String.format(getString(R.string.dialog_chat_file_limit_size), fileSize / 1024 / 1024);
		dialog.setContent(content);
		dialog.setLeftButton(getString(R.string.dialog_sure));
		dialog.setLeftButtonClick(new PublicDialog.OnClickListener() {

			@Override
			public void onClick(View v) {
				downLoadFile(tag, downLoadFileName, webPath);
			}
		});
		dialog.showDialog();
	}

	/**
	 * 下载时进行取消提示
	 */
	protected void showDownloadCancelDialog() {
		PublicDialog dialog = new PublicDialog(this);
		dialog.setTitle(getString(R.string.dialog_title));
		String content = getString(R.string.dialog_chat_file_download_cancel);
		dialog.setContent(content);
		dialog.setLeftButton(getString(R.string.dialog_sure));
		dialog.setLeftButtonClick(new PublicDialog.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the manager is asked to cancel here. The screen is reset and the file
				// deleted in onDownloadCanceled.
				DownloadManager.getInstance().sieCancel(tag);
			}
		});
		dialog.showDialog();
	}

	/**
	 * 文件打开
	 */
	public static void openFile(Context context, String filePath) {
		try {
			File file = new File(filePath);
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			String type = DownloadActivity.getMIMEType(file);
			intent.setDataAndType(Uri.fromFile(file), type);
			context.startActivity(intent);
		} catch (Exception e) {
			LogUtils.e("ChatFileDetailActivity.openFile.e:" + e.getLocalizedMessage());
			e.printStackTrace();
		}
	}

	@Override
	protected void notifyNetworkChanged(boolean hasNetwork) {
		super.notifyNetworkChanged(hasNetwork);
		// Losing the network resets the buttons and shows a pause notice, unless the file is
		// already shown as present. Regaining it changes nothing here.
		if (!hasNetwork && tvOpen.getVisibility() != View.VISIBLE) {
			Toast.makeText(this, getString(R.string.msg_chat_item_file_download_pause_toast), Toast.LENGTH_SHORT).show();
			tvOpen.setVisibility(View.GONE);
			tvDownload.setVisibility(View.VISIBLE);
			layoutPb.setVisibility(View.GONE);
		}
	}
}
