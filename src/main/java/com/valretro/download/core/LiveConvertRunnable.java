package com.valretro.download.core;

/**
 * Thread body that hands the held task to DownloadTask2.runMergeTask.
 */
public final class LiveConvertRunnable implements Runnable {

    public final DownloadTask2 liveTask2;

    public LiveConvertRunnable(DownloadTask2 liveTask2) {
        this.liveTask2 = liveTask2;
    }

    @Override
    public void run() {
        DownloadTask2.runMergeTask(liveTask2);
    }
}
