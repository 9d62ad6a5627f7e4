/*
 * Records a live TS stream into a single file and then remuxes it to MP4. start looks up the plan,
 * sets two volatile flags and launches a download thread and a low-priority speed monitor; both
 * threads share outputFile and progress. The download loop appends stream bytes and reconnects
 * after errors. Once errors have persisted past the configured timeout, and the plan asks for auto
 * end, it calls endLive. endLive starts convertTs on a new thread and clears the flags, and the
 * ffmpeg result later comes back through deliverMergeResult to onMergeResult.
 */
package com.valretro.download.core;

import android.util.Log;

import app.util.FileHelper;
import app.util.HttpDownloader;
import app.util.UrlFileUtils;

import com.valretro.download.api.MergeResult;
import com.valretro.download.component.DownloadService;

import download.ext.DownloadTasks;

import ffmpeg.FfmpegMerger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Map;

// 进行ts直播的下载
public final class TsLiveDownloadTask extends DownloadTask {
    private static final String TAG = "TsLiveDownloadTask";

    /**
     * Assigned only in start, before either worker thread is created, so both threads can read it.
     */
    private File outputFile; // 临时文件

    private ProgressInfo progress = new ProgressInfo();

    private volatile boolean downloading = false; // 下载中

    private volatile boolean monitoring = false;

    public TsLiveDownloadTask(DownloadService context, long taskId) {
        super(context, taskId);
    }

    // 供外部Runnable/回调调用的入口
    public static void deliverMergeResult(TsLiveDownloadTask task, MergeResult result) {
        task.onMergeResult(result);
    }

    public static void runDownloadLive(TsLiveDownloadTask task, Plan plan) {
        task.downloadLive(plan);
    }

    public static void runMonitorSpeed(TsLiveDownloadTask task) {
        task.monitorSpeed();
    }

    public static void runConvertTs(TsLiveDownloadTask task) {
        task.convertTs();
    }


    @Override
    public ProgressInfo getProgressInfo() {
        return progress;
    }

    @Override
    public void start() {
        // With no plan the method returns early, so no thread starts and both flags stay false.
        Plan plan = Plan.getPlan(getTaskId());
        if (plan == null) {
            return;
        }
        downloading = true;

        monitoring = true;

        // The name is appended directly to savePath, with no separator added.
        outputFile = new File(savePath + "file"); // 赋值输出文件

        // 下载中
        new Thread(new TsLiveStartRunnable(this, plan)).start();

        Thread t = new Thread(new TsSpeedMonitorRunnable(this));
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();
    }


    /**
     * Speed is the growth of the output file over one 1.5-second interval, not per second. For
     * example, growth from 3,000,000 to 4,500,000 bytes publishes a speed of 1,500,000. While the
     * file is still empty, before stays 0 and the next pass samples again.
     */
    private void monitorSpeed() {
        long before = 0, after;
        while (monitoring) {
            try {
                Thread.sleep(1500); // 每1.5秒中监控一次
            } catch (InterruptedException e) {
                monitoring = false; // 线程被中断，就清除监控标志后退出
                break;
            }

            // 以输出文件大小的增量作为下载速度
            if (before == 0) {
                before = outputFile.length();
                continue;
            } else {
                after = outputFile.length();
            }
            long readByte = after - before;
            // A pass with no growth publishes nothing, so the last reported speed stays on screen.
            if (readByte > 0) {
                progress.setSpeed(readByte);
                publishProgress();
            }
            before = after;
        }
        Log.d(TAG, "速度监控线程死亡");
    }


    /**
     * Remuxes the collected TS into video.mp4 next to it with stream copy. The result arrives
     * later through ConvertTsConsumer; errors before that go to fail.
     */
    private void convertTs() {
        try {
            if (!outputFile.exists()) {
                throw new IOException("file not exists");
            }
            File targetFile = new File(outputFile.getParent() + "/video.mp4");
            FileHelper.deleteFileIfExists(targetFile); // 先删除

            // Both paths are quoted so that spaces in them survive, and -c copy remuxes the
            // streams without re-encoding.
            String cmd = "-i \"" + outputFile.getAbsolutePath() + "\" -c copy \"" + targetFile.getAbsolutePath() + "\"";
            FfmpegMerger.executeCommand(getContext(), Plan.getPlan(getTaskId()), outputFile, cmd, targetFile, new ConvertTsConsumer(this));
        } catch (Exception e) {
            fail(e);
        }
    }

    private void onMergeResult(MergeResult res) { // 处理合并的结果
        // There are three outcomes: success stores the target and finishes, and a failure is
        // reported with the error message when there is one, or with a generic message otherwise.
        if (res.success) {
            Plan.updateTarget(getTaskId(), res.targetFile);
            finish();
        } else if (res.error != null) {
            fail(new IOException("convert ts failed for " + res.error.getMessage()));
        } else {
            fail(new IOException("convert ts failed see the logs"));
        }
    }


    private void downloadLive(Plan plan) {
        Log.d(TAG, "ts直播开始");

        // downloadStartTime is 0 while no error streak is running; otherwise it holds the time of
        // the first error in the current streak.
        long downloadStartTime = 0, currTime;
        while (downloading) {
            HttpURLConnection conn = null; // try,catch,finaly要看清楚了
            InputStream is = null;
            FileOutputStream os = null;
            try {
                Map<String, String> headerMap = plan.getHeader();
                headerMap.put("Connection", "Keep-Alive");
                conn = HttpDownloader.openConnection(plan.url, headerMap);
                conn.connect();

                is = conn.getInputStream();
                // Append mode makes each reconnect continue the same file instead of truncating
                // it.
                os = new FileOutputStream(outputFile, true);
                byte[] bytes = new byte[1 << 20];
                int len;
                while (downloading) {
                    // End of stream is thrown as an error so that the catch block's retry and
                    // timeout logic handles it.
                    if ((len = is.read(bytes)) < 0) {
                        throw new IOException("live stream closed");
                    }
                    if (len > 0) { // 很容易抛异常
                        os.write(bytes, 0, len);
                        long length = outputFile.length();
                        // 设置包含格式化字节大小的进度信息
                        progress.setProgress(0, UrlFileUtils.formatFileSize(length));
                    }
                    // Any read that returns ends the error streak, so the timeout measures only
                    // consecutive failures.
                    downloadStartTime = 0;
                }
            } catch (Exception e) {
                e.printStackTrace(); // 很容易抛异常
                // Errors count as recoverable only after some data has been saved; a failure
                // before the first byte fails the task at once.
                if (outputFile.exists() && outputFile.length() > 0) {
                    // Example: with liveTimeoutMillis at 30000, the first error records the time,
                    // and each later error about 3 seconds apart compares against it. After
                    // roughly ten retries the gap exceeds 30000 and endLive runs.
                    if (downloadStartTime <= 0) {
                        downloadStartTime = System.currentTimeMillis();
                    } else {
                        currTime = System.currentTimeMillis();
                        // The delay is compared in milliseconds. Auto end also needs a nonzero
                        // liveAutoEnd on the plan; a deleted task has no plan, and its loop ends
                        // when the service stops it.
                        if (currTime - downloadStartTime > DownloadTasks.getFeature().getConfig().liveTimeoutMillis) {
                            Plan current = Plan.getPlan(getTaskId());
                            if (current != null && current.liveAutoEnd!=0) { // 如果配置中配置有合并时间阀值，断开下载
                                endLive();
                                return;
                            }
                        }
                    }
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException interrupted) {
                        // An interrupt during the back-off ends the thread without calling fail or
                        // finish.
                        return; // 线程被中断就退出
                    }
                } else {
                    fail(e);
                    return;
                }
            } finally {
                // This runs on every pass, including the returns above, so each retry opens a
                // fresh connection and stream.
                FileHelper.closeQuietly(is, os);
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }


    /**
     * Starts the ConvertTsRunnable thread, then clears both flags so the download and monitor
     * loops stop.
     */
    public void endLive() {
        // endLive starts the conversion before it clears the flags.
        synchronized (this) {
            new Thread(new ConvertTsRunnable(this)).start();
            stop();
        }
    }


    @Override
    public void stop() { // 终止任务
        // stop only clears the flags, so a download thread blocked in read notices only after that
        // read returns or throws.
        monitoring = false; // 监控线程
        downloading = false; // 下载线程
    }

}
