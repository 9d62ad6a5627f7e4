/*
 * Downloads a file over HTTP in fixed-size byte ranges on a thread pool, keeping each range in its
 * own file in the task directory and joining them into the user's chosen location at the end.
 * start resets state and asks for the content length asynchronously; startDownload, given that
 * length, splits the ranges, submits the missing ones and starts the progress monitor. Each
 * SegmentTask reports bytes through SegmentBytesConsumer and completion through onSegmentFinished,
 * which counts successes, retries failures and starts mergeSegments on a new thread once every
 * range is done. The executor field doubles as the running marker: stop() shuts it down and nulls
 * it.
 */
package com.valretro.download.core;

import android.net.Uri;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import com.valretro.download.component.DownloadService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.io.IOUtils;

import download.ext.DownloadTasks;
import app.util.FileHelper;
import app.util.HttpDownloader;

/**
 * 多线程分段下载任务
 */
public final class SegmentedDownloadTask extends DownloadTask {

    private static final String logTag = "SegmentedDownloadTask";

    private ExecutorService executor;

    /**
     * Each entry is {start, end} with an inclusive end, or end -1 for the open-ended last range.
     */
    private Vector<long[]> segRange = new Vector<>();

    /**
     * Segment tasks whose range file is complete, whether downloaded in this run or found on disk;
     * its size against segRange's size decides when to merge.
     */
    private Vector<SegmentTask> results = new Vector<>();

    private ProgressInfo progressInfo = new ProgressInfo();

    /**
     * Sum of the bytes reported by all segment threads in this run; updated and read under the
     * task lock.
     */
    private volatile long totalDownloaded = 0;

    private volatile boolean speedMonitorRun = false;

    public SegmentedDownloadTask(DownloadService downloadService, long taskId) {
        super(downloadService, taskId);
    }

    /**
     * Creates the target in the plan's tree location and copies the range files into it in
     * segRange order, which is ascending byte order, deleting each part once copied; only
     * existing, non-empty files are copied. Success stores the target on the plan and finishes;
     * any exception closes the stream and fails the task.
     */
    private void mergeSegments() {
        OutputStream outputStream = null;
        try {
            Plan.updateStatus(getTaskId(), Plan.Status_Merging);

            Plan task = Plan.getPlan(getTaskId());
            DocumentFile dir = DocumentFile.fromTreeUri(getContext(), Uri.parse(task.locationUri));
            String mime = FileHelper.getMimeType(task.fileName);
            DocumentFile targetFile = dir.createFile(mime, task.fileName); // 可能返回 null

            List<File> waitMergeFiles = new LinkedList<>();
            for (long[] range : segRange) {
                String segmentPath = segmentPath(range[0], range[1]);
                File part = new File(segmentPath);
                if (part.exists()) {
                    waitMergeFiles.add(part);
                }
            }

            outputStream = getContext().getContentResolver().openOutputStream(targetFile.getUri());
            for (File part : waitMergeFiles) {
                // 读取文件并合并
                if (part.exists() && part.isFile() && part.length() > 0) {
                    try (InputStream inputStream = new FileInputStream(part)) {
                        IOUtils.copyLarge(inputStream, outputStream);
                    }
                    part.delete();
                }
            }
            outputStream.close();

            // 完成任务
            Plan.updateTarget(getTaskId(), targetFile);
            finish();
        } catch (Exception e) {
            FileHelper.closeQuietly(outputStream);
            fail(e);
        }
    }

    /**
     * Every 1.5 s compares the byte total with the previous sample and, if it grew, publishes the
     * share of ranges finished plus the growth as the speed. Example: 3 of 12 ranges done gives 25
     * and "3 / 12". The first non-zero sample only sets the baseline.
     */
    private void monitorProgress() {
        long lastBytes = 0;
        while (speedMonitorRun) {
            try {
                Thread.sleep(1500);
            } catch (InterruptedException ex) {
                Log.d(logTag, "监控下载被中断");
                speedMonitorRun = false;
                break;
            }
            if (lastBytes == 0) {
                lastBytes = getBytesDone();
                continue;
            }
            long current = getBytesDone();
            if (current - lastBytes > 0) {
                int finished = results.size();
                int percent = finished * 100 / segRange.size();
                progressInfo.setProgress(percent, finished + " / " + segRange.size());
                progressInfo.setSpeed(current - lastBytes);
                publishProgress();
            }
            lastBytes = current;
        }
        Log.d(logTag, "监控下载停止");
    }

    private void startDownload(Plan plan, Long total) {
        if (total <= 0) {
            fail(new IOException("fail to read content length"));
            return;
        }

        // Range starts are spaced threshold + 1 bytes apart because ends are inclusive, and the
        // first range whose end passes total becomes open-ended. Example: total 12,000,000 gives
        // {0, 5242880}, {5242881, 10485761} and {10485762, -1}.
        long threshold = 5 * 1024 * 1024;
        long start = 0, end = threshold;
        boolean ended = false;
        while (true) {
            if (end > total) {
                end = -1;
                ended = true;
            }
            segRange.add(new long[]{start, end});
            if (ended) {
                break;
            }
            start = end + 1;
            end = start + threshold;
        }

        // The pool size comes from the feature config; a range whose file already exists counts as
        // done and is not downloaded again, which lets a restarted task resume.
        executor = Executors.newFixedThreadPool(DownloadTasks.getFeature().getConfig().threadCount);
        for (long[] range : segRange) {
            String segmentPath = segmentPath(range[0], range[1]);
            SegmentTask task = new SegmentTask(this, plan.url, plan.getHeader(), range[0], range[1], segmentPath);
            if (!new File(segmentPath).exists()) {
                synchronized (this) {
                    // stop() clears executor: a task stopped here ends as stopped, not failed.
                    if (executor == null) {
                        return;
                    }
                    executor.submit(task);
                }
                Log.d(logTag, "提交下载任务:" + range[0] + "-" + range[1]);
            } else {
                results.add(task);
                Log.d(logTag, "下载任务已完成:" + range[0] + "-" + range[1]);
            }
        }

        speedMonitorRun = true;
        Thread monitor = new Thread(new SegmentedMonitorRunnable(this));
        monitor.setPriority(Thread.MIN_PRIORITY);
        monitor.start();
        Log.d(logTag, "监控下载开始");
        // When every segment file was already on disk no segment reports back, so the merge starts
        // here. A cleared executor means a segment thread has started it already, or the task was
        // stopped.
        synchronized (this) {
            if (executor != null && results.size() >= segRange.size()) {
                new Thread(new SegmentedMergeRunnable(this)).start();
                stop();
            }
        }
    }

    /**
     * Runs under the task lock so completions from concurrent segment threads are counted one at a
     * time. A failed segment is resubmitted while the executor exists, up to 6 attempts in all;
     * then the task fails with the segment's last error. After stop() it is dropped.
     */
    private void onSegmentFinished(SegmentTask task, boolean ok) {
        synchronized (this) {
            if (ok) {
                results.add(task);
                if (results.size() >= segRange.size()) {
                    // The merge goes to a new thread and stop() then shuts the pool down, so no
                    // further segment work runs during the merge.
                    new Thread(new SegmentedMergeRunnable(this)).start();
                    Log.d(logTag, "下载完成开始合并");
                    stop();
                }
            } else {
                if (executor != null) {
                    if (task.attempts < 6) {
                        executor.submit(task);
                    } else {
                        // fail() also calls stop(), so segments that fail after this find no
                        // executor and are dropped.
                        fail(task.error);
                    }
                }
            }
        }
    }

    /**
     * These static bridges let the runnable and consumer classes of this package reach the private
     * methods.
     */
    public static void startMonitor(SegmentedDownloadTask downloadTask) {
        downloadTask.monitorProgress();
    }

    public static void mergeSegmentsTask(SegmentedDownloadTask downloadTask) {
        downloadTask.mergeSegments();
    }

    public static void startDownloadTask(SegmentedDownloadTask downloadTask, Plan plan, Long total) {
        downloadTask.startDownload(plan, total);
    }

    static void addDownloadedBytes(SegmentedDownloadTask downloadTask, long delta) {
        downloadTask.addBytes(delta);
    }

    static void onSegmentDone(SegmentedDownloadTask downloadTask, SegmentTask task, boolean ok) {
        downloadTask.onSegmentFinished(task, ok);
    }

    private void addBytes(long delta) {
        synchronized (this) {
            totalDownloaded += delta;
        }
    }

    private long getBytesDone() {
        synchronized (this) {
            return totalDownloaded;
        }
    }

    /**
     * Names a range file after its bounds, such as 0_5242880, or 10485762_ for the open-ended
     * range; the same names find finished ranges on restart and during the merge.
     */
    private String segmentPath(long start, long end) {
        if (end == -1) {
            return savePath + start + "_";
        }
        return savePath + start + "_" + end;
    }

    @Override
    public ProgressInfo getProgressInfo() {
        return progressInfo;
    }

    @Override
    public void start() {

        synchronized (this) {

            Plan plan = Plan.getPlan(getTaskId());
            if (plan == null) {
                return;
            }

            // Reset so a restart does not add to bytes, ranges or results from an earlier run.
            totalDownloaded = 0;
            segRange.clear();
            results.clear();

            // 获取内容长度
            HttpDownloader.getContentLength(plan.url, plan.getHeader(), new ContentLengthConsumer(this, plan));
        }
    }

    @Override
    public void stop() {
        // 暂停、取消等
        synchronized (this) {
            // A null executor is the stopped signal checked by startDownload and
            // onSegmentFinished; shutdownNow also tries to interrupt segment threads in progress.
            speedMonitorRun = false;
            if (executor != null) {
                executor.shutdownNow();
                executor = null;
            }
        }
    }

    /**
     * Downloads one byte range to a temporary file and renames it to the range's path on success,
     * so the range path is only produced by that rename; attempts and error are read by
     * onSegmentFinished to decide on a retry.
     */
    static class SegmentTask implements Runnable {

        private SegmentedDownloadTask task;

        private String url;

        private long start, end;

        private String path;

        private Map<String, String> headers;

        int attempts = 0;

        IOException error;

        public SegmentTask(SegmentedDownloadTask task, String url, Map<String, String> headers, long start, long end,
                String path) {
            this.task = task;
            this.url = url;
            this.headers = headers;
            this.start = start;
            this.end = end;
            this.path = path;
        }

        public static void reportBytes(SegmentTask segmentTask, Long len) {
            segmentTask.addBytesToTask(len);
        }

        private void addBytesToTask(Long len) {
            SegmentedDownloadTask.addDownloadedBytes(this.task, len);
        }

        @Override
        public void run() {
            attempts++;
            // A partial file left by an earlier attempt is removed, so each attempt downloads the
            // range from its start.
            File temp = new File(path + "_downloading");
            if (temp.exists()) {
                temp.delete();
            }
            // Inclusive HTTP range; the open-ended last range (end -1) asks for everything from
            // start onward.
            if (end > 0) {
                headers.put("Range", "bytes=" + start + "-" + end);
            } else {
                headers.put("Range", "bytes=" + start + "-");
            }
            try {
                HttpDownloader.downloadFile(url, headers, temp.getAbsolutePath(), new SegmentBytesConsumer(this));
                temp.renameTo(new File(path));
                SegmentedDownloadTask.onSegmentDone(task, this, true);
            } catch (IOException e) {
                e.printStackTrace();
                error = e;
                SegmentedDownloadTask.onSegmentDone(task, this, false);
            }
        }
    }

}
