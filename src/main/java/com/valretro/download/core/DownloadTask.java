/*
 * Base for download tasks: it owns the per-task scratch directory under the downloads storage dir
 * and moves the task's Plan record through merging, finished, failed or resolution states.
 * Subclasses implement start, stop and getProgressInfo, and call publishProgress, mergeM3u8 or
 * mergeMpd, finish or fail. Merges run asynchronously; their results come back through
 * M3u8MergeConsumer or MpdMergeConsumer into the static onM3u8Result and onMpdResult bridges, then
 * into private handlers that end the task with finish or fail. Each ending path reports to the
 * service through onTaskEnd.
 */
package com.valretro.download.core;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import androidx.documentfile.provider.DocumentFile;

import com.valretro.download.api.MergeResult;
import com.valretro.download.component.DownloadNotificationReceiver;
import com.valretro.download.component.DownloadService;
import com.valretro.download.m3u8.M3U8MergeData;
import com.valretro.download.mpd.MPDMergeData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

import media.m3u8merge.M3U8Writer;
import media.mpdmerge.MpdMerger;
import app.util.AppVersion;
import app.util.FileHelper;

public abstract class DownloadTask {

    private long taskId;
    public Plan plan;
    protected String savePath;
    protected DownloadService service;

    protected DownloadTask(DownloadService service, long taskId) {
        this.service = service;
        this.taskId = taskId;
        // getTaskDir also creates the directory, so subclasses can write into savePath at once,
        // and the path ends in a slash, so file names are appended directly.
        this.savePath = getTaskDir(getContext(), taskId);
    }

    public static void onMpdResult(DownloadTask downloadTask, MergeResult mergeResult) {
        downloadTask.handleMpdResult(mergeResult);
    }

    public static void onM3u8Result(DownloadTask downloadTask, MergeResult mergeResult) {
        downloadTask.handleM3u8Result(mergeResult);
    }

    /**
     * Removes the scratch directory and everything in it; a missing path, or a plain file at that
     * path, is left alone.
     */
    public static void deleteTaskDir(Context context, long taskId) {
        File taskDir = new File(getTaskDir(context, taskId));
        if (taskDir.exists() && taskDir.isDirectory()) {
            FileHelper.deleteRecursively(taskDir);
        }
    }

    public static String getTaskDir(Context context, long taskId) {
        File root = AppVersion.getStorageDir(context, Environment.DIRECTORY_DOWNLOADS);
        // Example: task 42 gives <storage>/.tasks/42/, and the returned path keeps the trailing
        // slash.
        File taskDir = new File(root.getAbsolutePath() + "/.tasks/" + taskId + "/");
        if (!taskDir.exists()) {
            taskDir.mkdirs();
        }
        return taskDir.getAbsolutePath() + "/";
    }

    /**
     * Success stores the merged file as the plan's target before finish() runs; a failure becomes
     * an IOException carrying the merge error's message, or a pointer to the logs when no error
     * object came back.
     */
    private void handleM3u8Result(MergeResult result) {
        if (result.success) {
            Plan.updateTarget(getTaskId(), result.targetFile);
            finish();
        } else if (result.error != null) {
            fail(new IOException("merge m3u8 failed for " + result.error.getMessage()));
        } else {
            fail(new IOException("merge m3u8 failed see the logs"));
        }
    }

    /**
     * Same outcome mapping as handleM3u8Result, with mpd in the messages.
     */
    private void handleMpdResult(MergeResult result) {
        if (result.success) {
            Plan.updateTarget(getTaskId(), result.targetFile);
            finish();
        } else if (result.error != null) {
            fail(new IOException("merge mpd failed for " + result.error.getMessage()));
        } else {
            fail(new IOException("merge mpd failed see the logs"));
        }
    }

    /**
     * Static synchronized, so copies from all tasks into the chosen tree location happen one at a
     * time. Any exception, including the null-file case, is rethrown as an IOException that
     * carries only the original message.
     */
    public static synchronized DocumentFile saveToMediaStore(Context context, Plan task, File tempFile) throws IOException {
        try {
            DocumentFile parent = DocumentFile.fromTreeUri(context, Uri.parse(task.locationUri));
            String mimeType = FileHelper.getMimeType(task.fileName);
            DocumentFile documentFile = parent.createFile(mimeType, task.fileName); // 可能为null
            if (documentFile == null) {
                throw new IOException("fail to create file");
            }
            FileHelper.copyFileToUri(context, tempFile, documentFile.getUri(), null);
            return documentFile;
        } catch (Exception e) {
            throw new IOException("save file fail: " + e.getMessage());
        }
    }

    protected Context getContext() {
        return service.getApplicationContext();
    }

    public long getTaskId() {
        return taskId;
    }

    public abstract ProgressInfo getProgressInfo();

    protected void mergeM3u8(M3U8MergeData mergeData) {
        Plan.updateStatus(getTaskId(), Plan.Status_Merging);
        M3U8Writer.merge(getContext(), mergeData, "hardware", "copy", new M3u8MergeConsumer(this));
    }

    protected void mergeMpd(MPDMergeData mergeData) {
        Plan.updateStatus(getTaskId(), Plan.Status_Merging);
        MpdMerger.hardMerge(getContext(), mergeData, "hardware", "copy", new MpdMergeConsumer(this));
    }

    /**
     * Records a remark before marking the plan failed: a FileNotFoundException becomes a fixed 404
     * note, other throwables give their message, and a null or empty message leaves the remark
     * unchanged. It then calls stop() and tells the service the task ended.
     */
    protected void fail(Throwable throwable) {
        if (throwable != null) {
            throwable.printStackTrace();
            if (throwable instanceof FileNotFoundException) {
                Plan.updateRemark(getTaskId(), "file not found 404");
            } else {
                String errorMsg = throwable.getMessage();
                if (StringUtils.isNotEmpty(errorMsg)) {
                    Plan.updateRemark(getTaskId(), errorMsg);
                }
            }
        }
        Plan.updateStatus(taskId, Plan.Status_Failed);
        stop();
        service.onTaskEnd(taskId, false);
    }

    /**
     * The scratch directory is deleted only after the status is set and the notification is shown,
     * and the service is told last.
     */
    protected void finish() {
        Plan.updateStatus(taskId, Plan.Status_Finish);
        Plan plan = Plan.getPlan(taskId);
        DownloadNotificationReceiver.showFinishNotification(service, plan);
        deleteTaskDir(getContext(), taskId);
        service.onTaskEnd(taskId, false);
    }

    protected void notifyResolution() {
        Plan.updateStatus(taskId, Plan.Status_Resolution);
        Plan plan = Plan.getPlan(taskId);
        DownloadNotificationReceiver.showResolutionNotification(service, plan);
        service.onTaskEnd(taskId, false);
    }

    public abstract void start();

    public abstract void stop();

    protected void publishProgress() {
        ProgressInfo info = getProgressInfo();
        Plan.updateProgress(getTaskId(), info.getSpeed(), info.getProgress(), info.getProgressText());
        service.notifyProgressChanged();
    }

}
