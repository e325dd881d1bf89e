/*
 * Runs one HTTP file download per tag through OkHttpUtils and sends its events to listeners.
 * sieDownload puts a Task in the in-memory map, writes the tag's target path to SharedPreferences,
 * then starts the request. The FileCallBack overrides arrive on the main thread; they update the
 * Task and notify the task's own callback plus every registered one. Completion and sieCancel
 * remove both the map entry and the stored record, while failure removes only the map entry. init
 * must run before sieDownload or sieCancel, because both write to records.
 */
package com.dorlaria.mutildownload;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorlaria.mutildownload.interfaces.DownLoadCallBack;
import com.dorlaria.okhttp.OkHttpUtils;
import com.dorlaria.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Call;

/**
 * 按 tag 管理的文件下载。开始下载时记下 tag（存在 SharedPreferences，进程重启后仍在），
 * 完成或取消时删除，失败时保留。事件发给该任务的回调和所有 registerCallBack 注册的回调（主线程）。
 */
public class DownloadManager {

    private static DownloadManager instance;

    /**
     * Maps tag to the absolute target path; null until init runs.
     */
    private SharedPreferences records;
    /**
     * Running downloads keyed by tag; an existing entry is what turns a second sieDownload with
     * the same tag into a no-op.
     */
    private final ConcurrentHashMap<String, Task> tasks = new ConcurrentHashMap<>();
    /**
     * Copy-on-write, so register or unregister during dispatch does not disturb the copy made in
     * callBacks(Task).
     */
    private final List<DownLoadCallBack> callBacks = new CopyOnWriteArrayList<>();

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * Only the first call has any effect; the application context is used so the stored
     * preferences hold no Activity.
     */
    public void init(Context context) {
        if (records == null) {
            records = context.getApplicationContext().getSharedPreferences("mutildownload", Context.MODE_PRIVATE);
        }
    }

    public void sieDownload(DownloadRequest request, final String tag, DownLoadCallBack callBack) {
        // A duplicate tag returns at once and calls nothing, so the new callBack gets no events
        // from the running download.
        if (tasks.containsKey(tag)) {
            return;
        }
        final Task task = new Task();
        task.callBack = callBack;
        // Registered before the request starts, so isDownLoading and sieCancel see the task
        // straight away.
        tasks.put(tag, task);
        // commit() writes synchronously; this record survives a process restart and is what
        // isExistDownloadInfo checks.
        records.edit().putString(tag, new File(request.getFolder(), request.getFileName()).getAbsolutePath()).commit();
        for (DownLoadCallBack cb : callBacks(task)) {
            cb.onStarted(tag);
            cb.onConnecting(tag);
        }
        task.call = OkHttpUtils.get().url(request.getUrl()).build();
        // The body is written to folder/fileName; the three overrides below are posted to the main
        // thread by OkHttpUtils and FileCallBack.
        task.call.execute(new FileCallBack(request.getFolder().getAbsolutePath(), request.getFileName()) {
            @Override
            public void inProgress(float progress, long total, int id, long size) {
                // Progress posts queued before a cancel can still arrive; the flag drops them.
                if (task.canceled) {
                    return;
                }
                // The first progress event also serves as the connected signal, reporting total
                // (-1 when the length is unknown) and no range support.
                if (!task.connected) {
                    task.connected = true;
                    for (DownLoadCallBack cb : callBacks(task)) {
                        cb.onConnected(tag, total, false);
                    }
                }
                // progress runs 0..1 and is truncated, e.g. 0.456 gives 45; it stays 0 while total
                // is unknown.
                task.info.setProgress((int) (progress * 100));
                for (DownLoadCallBack cb : callBacks(task)) {
                    cb.onProgress(tag, size, total, task.info.getProgress());
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                if (task.canceled) {
                    return;
                }
                List<DownLoadCallBack> cbs = callBacks(task);
                // Only the map entry goes; the stored record stays, so isExistDownloadInfo still
                // reports this tag after a failure.
                tasks.remove(tag);
                for (DownLoadCallBack cb : cbs) {
                    cb.onFailed(tag, new DownloadException(e.getMessage(), e));
                }
            }

            @Override
            public void onResponse(File response, int id) {
                if (task.canceled) {
                    return;
                }
                List<DownLoadCallBack> cbs = callBacks(task);
                // Success clears both the running entry and the persisted record.
                tasks.remove(tag);
                records.edit().remove(tag).commit();
                for (DownLoadCallBack cb : cbs) {
                    cb.onCompleted(tag);
                }
            }
        });
    }

    public void sieCancel(String tag) {
        Task task = tasks.remove(tag);
        // The record is removed even when nothing is running, which also clears one left by an
        // earlier failed or interrupted run.
        records.edit().remove(tag).commit();
        if (task != null) {
            // Set before cancelling, so any error callback or queued progress delivered afterwards
            // is ignored.
            task.canceled = true;
            task.call.cancel();
            for (DownLoadCallBack cb : callBacks(task)) {
                cb.onDownloadCanceled(tag);
            }
        }
    }

    /**
     * 是否有该 tag 的下载记录（下载中，或上次未完成）
     */
    public boolean isExistDownloadInfo(String tag) {
        // False before init as well as when there is no record.
        return records != null && records.contains(tag);
    }

    public boolean isDownLoading(String tag) {
        return tasks.containsKey(tag);
    }

    /**
     * 暂不支持暂停
     */
    public boolean isPause(String tag) {
        return false;
    }

    /**
     * Returns the live object, so callers see later updates; null once the task has completed,
     * failed or been cancelled.
     */
    public DownloadInfo getDownloadProgress(String tag) {
        Task task = tasks.get(tag);
        return task == null ? null : task.info;
    }

    public void registerCallBack(DownLoadCallBack callBack) {
        // A listener already present (by equals) is not added twice.
        if (!callBacks.contains(callBack)) {
            callBacks.add(callBack);
        }
    }

    /**
     * Also detaches it, by identity, as the own callback of any running task, so it gets no more
     * events from those tasks.
     */
    public void unregisterCallBack(DownLoadCallBack callBack) {
        callBacks.remove(callBack);
        for (Task task : tasks.values()) {
            if (task.callBack == callBack) {
                task.callBack = null;
            }
        }
    }

    /**
     * Builds the delivery list: the task's own callback first, then the registered ones;
     * LinkedHashSet collapses duplicates so a callback that is both gets each event once.
     */
    private List<DownLoadCallBack> callBacks(Task task) {
        Set<DownLoadCallBack> set = new LinkedHashSet<>();
        if (task.callBack != null) {
            set.add(task.callBack);
        }
        set.addAll(callBacks);
        return new ArrayList<>(set);
    }

    /**
     * Per-download state: connected records that onConnected was sent, and canceled silences the
     * remaining callbacks.
     */
    private static class Task {
        DownLoadCallBack callBack;
        OkHttpUtils.RequestCall call;
        DownloadInfo info = new DownloadInfo();
        boolean connected;
        boolean canceled;
    }
}
