/*
 * Runs one download task. It marks the task ACTIVE in the database and fetches its URL with OkHttp
 * into the task's local path and file. Progress goes out through a reused DownloadEvent on the
 * EventBus and, when showNotification is Y, through a progress notification. On success or error
 * the task gets its final status and is saved, the notification is cancelled and DownloadMgr drops
 * the task. Subscribers see fractional progress while the download runs, 100 when it is done and
 * -1 on error.
 */
package com.dorlaria.file;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.dorlaria.R;
import com.dorlaria.app.BaseApp;
import com.dorlaria.beans.gen.MpDownloadTasks;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.okhttp.OkHttpUtils;
import com.dorlaria.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.Date;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class DownloadRequest {
	private int notificationId;
	private MpDownloadTasks task;
	private NotificationManager nm;
	private RemoteViews remoteViews;
	private Notification notification;

	/**
	 * These hold the progress at the last database save and at the last event post, both on the
	 * callback's 0 to 1 scale.
	 */
	private float lastProgress = 0.0f;
	private float lastNotify = 0.0f;

	public int getNotificationId() {
		return notificationId;
	}

	public void setNotificationId(int notificationId) {
		this.notificationId = notificationId;
	}

	public MpDownloadTasks getTask() {
		return task;
	}

	public void setTask(MpDownloadTasks task) {
		this.task = task;
	}

	/**
	 * One event object is created per request and posted every time, so each post carries the same
	 * object with updated fields.
	 */
	private DownloadEvent event;

	/**
	 * setTask must be called first; a null task throws here. Each call resets the task's progress,
	 * its start date and the last saved and notified progress.
	 */
	public void download() {
		if (event == null) {
			event = new DownloadEvent();
		}
		event.task = task;
		event.progress = 0f;
		lastProgress = 0f;
		lastNotify = 0f;

		task.downloadProgress = 0f;
		task.endDate = null;
		task.taskStatus = "ACTIVE";
		task.startDate = new Date();
		DAOUtils.saveEntity(task, DAOUtils.MODE_CREATE_OR_UPDATE);

		if ("Y".equalsIgnoreCase(task.showNotification)) {
			initNotification();
		}

		OkHttpUtils.get().url(task.serverUrl).build().execute(new FileCallBack(task.localPath, task.localFile) {

			@Override
			public void inProgress(float progress, long total, int id, long size) {
				task.downloadProgress = progress;
				event.progress = progress;
				// The database is written only when progress has risen by more than 0.1 (10%) since
				// the last save.
				if ((progress - lastProgress) > 0.1f) {
					lastProgress = progress;
					DAOUtils.saveEntity(task, DAOUtils.MODE_CREATE_OR_UPDATE);
				}

				// Posting needs a rise of more than one percentage point. From a lastNotify of
				// 0.010, progress 0.018 gives 0.8 and is skipped, while 0.025 gives 1.5 and posts.
				float risePercent = (progress - lastNotify) * 100f;
				if (risePercent > 1.0f) {
					lastNotify = progress;
					if ("Y".equalsIgnoreCase(task.showNotification)) {
						updateNotification(progress);
					}
					EventBus.getDefault().post(event); // 通知progressdialog更新进度
				}
			}

			@Override
			public void onError(Call call, Exception e, int id) {
				task.errorCount += 1;
				task.taskStatus = "ERROR";
				DAOUtils.saveEntity(task, DAOUtils.MODE_CREATE_OR_UPDATE);
				event.progress = -1.0f;
				if ("Y".equalsIgnoreCase(task.showNotification)) {
					closeNotification();
				}
				DownloadMgr.getInstance().closeTask(task);
				EventBus.getDefault().post(event); // 通知progressdialog下载失败
			}

			@Override
			public void onResponse(File response, int id) {
				// On success the event and the task both carry 100, which is outside the 0 to 1
				// range used while the download runs.
				event.progress = 100f;
				if ("Y".equalsIgnoreCase(task.showNotification)) {
					closeNotification();
				}
				task.taskStatus = "FINISH";
				task.downloadProgress = 100f;
				DAOUtils.saveEntity(task, DAOUtils.MODE_CREATE_OR_UPDATE);
				DownloadMgr.getInstance().closeTask(task);
				EventBus.getDefault().post(event); // 通知progressdialog下载完成
			}

		});
	}

	private void updateNotification(float progress) {
		// There is nothing to update when notifications are off, because initNotification never
		// ran.
		if (remoteViews == null || nm == null) {
			return;
		}
		remoteViews.setProgressBar(R.id.update_notification_progressbar, 100, (int) (progress * 100), false);
		remoteViews.setTextViewText(R.id.update_notification_progresstext, (int) (progress * 100) + "%");
		// Posting again under the same id replaces the earlier notification. The notification
		// first appears here, since initNotification builds it without posting it.
		nm.notify(notificationId, notification);
	}

	private void closeNotification() {
		// This is only called under the same showNotification check that made download() set nm.
		nm.cancel(notificationId);
	}

	private void initNotification() {
		nm = (NotificationManager) BaseApp.getInstance().getApplicationInstance()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		remoteViews = new RemoteViews(BaseApp.getInstance().getApplicationInstance()
				.getPackageName(), R.layout.layout_notification_progress);
		remoteViews
				.setTextViewText(R.id.update_notification_title, BaseApp.getInstance().getApplicationInstance()
						.getString(R.string.app_name));
		remoteViews.setTextViewText(R.id.update_notification_progresstext, "0%");
		// The bar starts as indeterminate, and updateNotification turns it into a 0 to 100 bar.
		remoteViews.setProgressBar(R.id.update_notification_progressbar, 0, 0, true);
		notification = new NotificationCompat.Builder(BaseApp.getInstance().getApplicationInstance())
				 .setSmallIcon(R.drawable.stat_sys_download)
				.setContentTitle(task.fileTitle)
				.setContentText("0%")
				.setOngoing(true)
				.setContent(remoteViews)
				.build();
		// Ongoing and no-clear, so the user cannot swipe it away; only closeNotification removes
		// it.
		notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
	}
}
