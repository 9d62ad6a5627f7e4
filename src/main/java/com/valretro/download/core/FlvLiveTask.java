/*
 * Records a live FLV stream by appending the HTTP response body to one file in the task directory,
 * then remuxes that file to mp4 with FFmpeg. start launches a recording thread and a low-priority
 * speed-monitor thread, both driven by volatile flags that stop clears. Failures after data has
 * arrived are retried, and a long outage can end the recording through endLive, which converts on
 * another thread. Conversion results return through ConvertFlvConsumer to handleConvertResult,
 * which finishes or fails the task.
 */
package com.valretro.download.core;

import android.util.Log;

import com.valretro.download.api.MergeResult;
import com.valretro.download.component.DownloadService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Map;

import download.ext.DownloadTasks;
import ffmpeg.FfmpegMerger;
import app.util.FileHelper;
import app.util.HttpDownloader;
import app.util.UrlFileUtils;

/*
 * flv 直播录制任务，结束后用 FFmpeg 转为 mp4
 */
public final class FlvLiveTask extends DownloadTask {

    private static final String logTag = "FlvLiveTask";

    private File outputFile;

    private ProgressInfo progressInfo = new ProgressInfo();

    private volatile boolean speedRunning = false;

    private volatile boolean liveRunning = false;

    public FlvLiveTask(DownloadService downloadService, long taskId) {
        super(downloadService, taskId);
    }

    /**
     * Samples the file size every 1.5 s and publishes the growth over one interval as the speed; a
     * stalled interval publishes nothing. While the file is still empty prevSize stays 0, so
     * nothing is reported until data arrives. Example: samples of 3,000,000 then 4,500,000 bytes
     * give a speed of 1,500,000.
     */
    private void monitorSpeed() {
        long prevSize = 0;
        while (speedRunning) {
            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                speedRunning = false;
                break;
            }
            if (prevSize == 0) {
                prevSize = outputFile.length();
                continue;
            }
            long downloaded = outputFile.length();
            long speed = downloaded - prevSize;
            if (speed > 0) {
                progressInfo.setSpeed(speed);
                publishProgress();
            }
            prevSize = downloaded;
        }
        Log.d(logTag, "速度监控线程死亡");
    }

    public static void onConvertResult(FlvLiveTask flvLiveTask, MergeResult convertResult) {
        flvLiveTask.handleConvertResult(convertResult);
    }

    /**
     * Success saves the mp4 as the plan's target and finishes; a failure goes to fail() with the
     * converter's message, or with a pointer to the logs.
     */
    private void handleConvertResult(MergeResult result) {
        if (result.success) {
            Plan.updateTarget(getTaskId(), result.targetFile);
            finish();
        } else if (result.error != null) {
            fail(new IOException("convert flv failed for " + result.error.getMessage()));
        } else {
            fail(new IOException("convert flv failed see the logs"));
        }
    }

    public static void convertFlv(FlvLiveTask flvLiveTask) {
        flvLiveTask.convertToMp4();
    }

    private void convertToMp4() {
        try {

            if (!outputFile.exists()) {
                throw new IOException("file not exists");
            }

            // The mp4 is written beside the recording in the task directory, and any earlier
            // video.mp4 there is removed first.
            File targetFile = new File(outputFile.getParent() + "/video.mp4");

            FileHelper.deleteFileIfExists(targetFile);

            // -c copy moves the streams into the mp4 container without re-encoding; the paths are
            // quoted so ones with spaces stay single arguments.
            String command = "-i \"" + outputFile.getAbsolutePath() + "\" -c copy \"" + targetFile.getAbsolutePath() + "\"";

            Plan task = Plan.getPlan(getTaskId());
            FfmpegMerger.executeCommand(getContext(), task, outputFile, command, targetFile, new ConvertFlvConsumer(this));
        } catch (Exception e) {
            // Any failure, including a missing recording, ends the task as failed.
            fail(e);
        }
    }

    public static void liveRecord(FlvLiveTask flvLiveTask, Plan plan) {
        flvLiveTask.recordFlvLive(plan);
    }

    private void recordFlvLive(Plan plan) {
        Log.d(logTag, "flv直播开始");
        long firstFailTime = 0;
        while (liveRunning) {
            HttpURLConnection connection = null;
            InputStream in = null;
            FileOutputStream fos = null;
            try {
                Map<String, String> headers = plan.getHeader();
                headers.put("Connection", "Keep-Alive");
                connection = HttpDownloader.openConnection(plan.url, headers);
                connection.connect();
                in = connection.getInputStream();
                // Opened in append mode, so each reconnect and each restart of the task adds to
                // the same file instead of overwriting it.
                fos = new FileOutputStream(outputFile, true);
                byte[] buffer = new byte[1024 * 1024];
                while (liveRunning) {
                    int len = in.read(buffer);
                    // End of stream is thrown as an error so it goes through the same
                    // retry-or-fail handling as a network failure.
                    if (len < 0) {
                        throw new IOException("live stream closed");
                    }
                    // Reset on every read that gets data or waits, so the timeout measures only time
                    // spent failing without a working connection.
                    firstFailTime = 0;
                    if (len > 0) {
                        fos.write(buffer, 0, len);
                        long downloaded = outputFile.length();
                        progressInfo.setProgress(0, UrlFileUtils.formatFileSize(downloaded));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // With data already saved the error is retried; with an empty file nothing was
                // ever received, so the task fails at once.
                if (outputFile.exists() && outputFile.length() > 0) {
                    // 每隔3秒重试，超时且开启自动结束时停止录制并转换
                    if (firstFailTime <= 0) {
                        firstFailTime = System.currentTimeMillis();
                    } else if ((System.currentTimeMillis() - firstFailTime) > DownloadTasks.getFeature().getConfig().liveTimeoutMillis) {
                        // A deleted task has no plan; its loop ends when the service stops it.
                        Plan current = Plan.getPlan(getTaskId());
                        if (current != null && current.liveAutoEnd != 0) {
                            endLive();
                            break;
                        }
                    }
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e2) {
                        // Interruption during the wait ends the loop without failing or
                        // converting.
                        break;
                    }
                } else {
                    fail(e);
                    break;
                }
            } finally {
                FileHelper.closeQuietly(in, fos);
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        Log.d(logTag, "flv直播下载结束");
    }

    public static void runSpeedMonitor(FlvLiveTask flvLiveTask) {
        flvLiveTask.monitorSpeed();
    }

    @Override
    public ProgressInfo getProgressInfo() {
        return progressInfo;
    }

    @Override
    public void start() {
        Plan task = Plan.getPlan(getTaskId());
        if (task == null) {
            return;
        }
        liveRunning = true;
        speedRunning = true;
        // outputFile is set before the threads start, so both threads see it.
        outputFile = new File(savePath + "file");
        new Thread(new FlvLiveStartRunnable(this, task)).start();
        Thread speedThread = new Thread(new SpeedMonitorRunnable(this));
        speedThread.setPriority(Thread.MIN_PRIORITY);
        speedThread.start();
    }

    @Override
    public void stop() {
        // 暂停、取消等
        speedRunning = false;
        // Only clears the flags; the recording thread notices at its next loop check, so a read
        // blocked on the stream keeps it running until that read returns.
        liveRunning = false;
    }

    /**
     * Conversion gets its own thread so the recording thread that calls this can leave its loop
     * right away.
     */
    public void endLive() {
        synchronized (this) {
            stop();
            new Thread(new ConvertFlvRunnable(this)).start();
        }
    }

}
