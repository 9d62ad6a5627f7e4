package com.valretro.download.core;

/**
 * Thread body that hands the held task to M3U8DownloadTask.runMergeTask.
 */
public final class LiveConvertRunnable implements Runnable {

    public final M3U8DownloadTask liveTask2;

    public LiveConvertRunnable(M3U8DownloadTask liveTask2) {
        this.liveTask2 = liveTask2;
    }

    @Override
    public void run() {
        M3U8DownloadTask.runMergeTask(liveTask2);
    }
}
