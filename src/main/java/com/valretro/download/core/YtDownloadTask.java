/*
 * Downloads the audio track, and the video track when the plan has one, using chunked YtDownloader
 * instances in sequence. It then runs FFmpeg, either to convert the audio alone or to copy both
 * tracks into one MP4. The result is saved to the media store and recorded as the plan's target. A
 * monitor thread sums the finished and total chunk counts of whichever downloaders exist every 1.5
 * seconds. Before merging, the download thread calls stop, which clears the flag that ends that
 * monitor loop.
 */
package com.valretro.download.core;

import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import app.util.FileHelper;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.valretro.download.component.DownloadService;
import com.valretro.download.yt.YtDownloader;
import com.valretro.download.yt.YtResolutionInfo;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

public final class YtDownloadTask extends DownloadTask {

    private static final String TAG = "YtDownloadTask";

    private ProgressInfo progress = new ProgressInfo();

    private volatile YtDownloader audioDownloader, videoDownloader;

    /**
     * 1 << 19 is 524,288 bytes per chunk.
     */
    private long chunkSize = 1L << 19; // 512K分块大小

    private volatile boolean downloading = false; // 下载中

    public YtDownloadTask(DownloadService context, long taskId) {
        super(context, taskId);

        // The constructor replaces the inherited savePath with this task's own directory.
        savePath = DownloadTask.getTaskDir(getContext(), taskId);
    }

    // 供外部Runnable调用的入口
    public static void runMonitorProgress(YtDownloadTask task) {
        task.monitorProgress();
    }

    public static void runDownloadAndMerge(YtDownloadTask task, Plan plan) {
        task.downloadAndMerge(plan);
    }

    private void downloadAndMerge(Plan plan) {
        File videoFile, audioFile, outFile;
        try {
            YtResolutionInfo ytRes = plan.getExtralYtResolutionInfo();
            // 1.下载音频
            audioFile = new File(savePath + "audio.mp4");
            FileHelper.deleteFileIfExists(audioFile);
            // The third argument is the working name prefix for this track's chunks; the final
            // file is audio.mp4.
            audioDownloader = new YtDownloader(ytRes.audioUrl, null, savePath + "audio", audioFile.getAbsolutePath(), chunkSize);
            audioDownloader.download();

            // 2. 下载视频
            if (StringUtils.isNotEmpty(ytRes.videoUrl)) {
                videoFile = new File(savePath + "video.mp4");
                FileHelper.deleteFileIfExists(videoFile);
                videoDownloader = new YtDownloader(ytRes.videoUrl, null, savePath + "video", videoFile.getAbsolutePath(), chunkSize);
                videoDownloader.download();
            } else {
                videoFile = null;
            }

            // This ends the monitor loop and drops both downloaders, so no chunk counts are
            // published while the merge runs.
            stop(); // 先停止

            // 3. 合并文件
            Plan.updateStatus(getTaskId(), Plan.Status_Merging);
            StringBuilder builder;
            if (videoFile == null) {
                // Audio-only output is converted to MP3, and boostAudio adds a 320k bitrate.
                outFile = new File(savePath + "audio_full.mp3");
                FileHelper.deleteFileIfExists(outFile);
                builder = new StringBuilder(" -i ")
                        .append(audioFile.getAbsolutePath());
                if (ytRes.boostAudio) { // 提升音频码率
                    builder.append(" -ab 320k");
                }
                builder.append(" ").append(outFile.getAbsolutePath());
                Log.d(TAG, "执行cmd: " + builder.toString());

                // 执行ffmpeg命令
                FFmpeg.execute(builder.toString());
                FileHelper.deleteFileIfExists(audioFile);
            } else {
                outFile = new File(savePath + "video_full.mp4");
                FileHelper.deleteFileIfExists(outFile);
                // Both inputs are copied into one MP4 without re-encoding.
                builder = new StringBuilder("-i ")
                        .append(videoFile.getAbsolutePath())
                        .append(" -i ")
                        .append(audioFile.getAbsolutePath()).append(" ")
                        .append("-c copy ")
                        .append(outFile.getAbsolutePath());
                Log.d(TAG, "执行cmd: " + builder.toString());

                // 执行ffmpeg命令
                FFmpeg.execute(builder.toString());
                FileHelper.deleteFileIfExists(audioFile);
                FileHelper.deleteFileIfExists(videoFile);
            }

            // 4. 更新状态，保存到媒体库中
            DocumentFile file = DownloadTask.saveToMediaStore(getContext(), plan, outFile);
            Plan.updateTarget(getTaskId(), file);
            finish();
        } catch (Exception e) {
            fail(e);
        }
    }


    private void monitorProgress() {
        int totalSize, indexCount; // 总块数, 已经下载成功了多少块
        while (downloading) {
            try {
                // 每1.5秒中监控一次
                Thread.sleep(1500);
            } catch (InterruptedException e) { // 线程被中断，就清除下载标志后退出
                Log.d(TAG, "监控下载被中断");
                downloading = false;
                break;
            }

            // The totals are rebuilt from scratch on each pass, because the downloaders appear one
            // after another and may be cleared by stop.
            totalSize = indexCount = 0; // 重新计算进度总计

            if (audioDownloader != null) {
                totalSize += audioDownloader.getTotalCount();
                indexCount += audioDownloader.getFinishedCount();

                // 设置进度的速度
                progress.setSpeed(audioDownloader.getProgressInfo().getSpeed());
            }

            if (videoDownloader != null) {
                totalSize += videoDownloader.getTotalCount();
                indexCount += videoDownloader.getFinishedCount();

                // 设置进度的速度
                progress.setSpeed(videoDownloader.getProgressInfo().getSpeed());
            }

            // 设置进度
            progress.setProgress(0, indexCount + "/" + totalSize);
            publishProgress(); // 提交进度
        }
        Log.d(TAG, "监控下载停止");
    }



    @Override
    public ProgressInfo getProgressInfo() {
        return progress;
    }

    @Override
    public synchronized void start() {
        Plan plan = Plan.getPlan(getTaskId());
        if (plan == null) {
            return;
        }
        new Thread(new YtDownloadRunnable(this, plan)).start();

        // The flag is set before the monitor thread starts, so its loop runs at least once.
        downloading = true;

        Thread t = new Thread(new YtMonitorRunnable(this));
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();

        Log.d(TAG, "监控下载开始");
    }


    @Override
    public void stop() {
        synchronized (this) {
            downloading = false;
            // stop can run before the download thread has created either downloader, so each one
            // is checked for null.
            if (audioDownloader != null) { // 线程中断，下载器还没有创建呢
                audioDownloader.stop();
                audioDownloader = null; // 置空便于回收，早点回收吧
            }
            if (videoDownloader != null) {
                videoDownloader.stop();
                videoDownloader = null;
            }
        }
    }


}
