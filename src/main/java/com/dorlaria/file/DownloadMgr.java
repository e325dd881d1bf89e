/*
 * A process-wide singleton that starts file downloads and skips any that would duplicate a pending
 * or active task in the database. A new task is saved, added to an in-memory list and handed at
 * once to a DownloadRequest. That request removes the task through closeTask when it finishes or
 * fails. The public methods lock on the single instance, so adds and removes do not interleave.
 */
package com.dorlaria.file;

import com.dorlaria.app.BaseApp;
import com.dorlaria.beans.gen.MpDownloadTasks;
import com.dorlaria.db.ClientIdGen;
import com.dorlaria.db.DAOUtils;

import java.util.ArrayList;
import java.util.List;

public class DownloadMgr {
	private static DownloadMgr instance;
	private List<MpDownloadTasks> queues = new ArrayList<MpDownloadTasks>();
	private int lastNotificationId = 0;

	private DownloadMgr() {

	}

	public static synchronized DownloadMgr getInstance() {
		if (instance == null) {
			instance = new DownloadMgr();
		}
		return instance;
	}

	public synchronized void addDownloadTask(String sourceCode, long sourceId, String attribute, String url,
			String localPath, String localFile, String title,boolean showNotification) {
		// A duplicate request is dropped silently, and the caller gets no sign that nothing
		// started.
		if (!hasSameTask(sourceCode, sourceId, attribute)) {
			MpDownloadTasks task = new MpDownloadTasks();
			task.clientId = ClientIdGen.genIdByUserAndPrefix(BaseApp.getUserId());
			task.attribute1 = attribute;
			task.downloadProgress = 0f;
			task.endDate = null;
			task.errorCount = 0L;
			task.fileSize = 0L;
			task.localFile = localFile;
			task.localPath = localPath;
			task.serverUrl = url;
			task.showNotification = showNotification ? "Y" : "N";
			task.sourceCode = sourceCode;
			task.sourceId = sourceId;
			task.startDate = null;
			// The task is saved as PENDING here, then download() moves it to ACTIVE and saves it
			// again.
			task.taskStatus = "PENDING";
			task.fileTitle = title;
			DAOUtils.saveEntity(task, DAOUtils.MODE_CREATE);
			queues.add(task);
			DownloadRequest req = new DownloadRequest();
			// Each task gets a new id, so a running task's notification is never reused.
			req.setNotificationId(++lastNotificationId);
			req.setTask(task);
			req.download();
		}
	}

	private boolean hasSameTask(String sourceCode, long sourceId, String attribute) {
		List<MpDownloadTasks> taskList = null;
		// A null or all-space attribute is left out of the query. Any pending or active task with
		// the same source code and id then counts as a match, whatever its attribute.
		if (attribute != null && attribute.trim().length() != 0) {
			taskList = DAOUtils
					.queryDataSimple(MpDownloadTasks.class, "SOURCE_CODE", sourceCode, "SOURCE_ID", sourceId,
							"ATTRIBUTE1", attribute);
		} else {
			taskList = DAOUtils.queryDataSimple(MpDownloadTasks.class, "SOURCE_CODE", sourceCode, "SOURCE_ID", sourceId);
		}
		if (taskList == null || taskList.size() == 0) {
			return false;
		}

		int len = taskList.size();
		for (int i = 0; i < len; i++) {
			String status = taskList.get(i).taskStatus;
			// Finished or failed rows don't block: if the only row for the source is ERROR, this
			// returns false and a new task is created.
			if ("PENDING".equalsIgnoreCase(status) || "ACTIVE".equalsIgnoreCase(status)) {
				return true;
			}
		}
		return false;
	}

	public synchronized void closeTask(MpDownloadTasks task) {
		queues.remove(task);
	}
}
