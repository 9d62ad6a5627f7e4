package com.valretro.download.core;

/**
 * Thread body that hands the held task to M3U8DownloadTask.runMergeTask.
 */
public final class M3u8MergeRunnable implements Runnable {

    public final M3U8DownloadTask task;

    public M3u8MergeRunnable(M3U8DownloadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        M3U8DownloadTask.runMergeTask(task);
    }
}
