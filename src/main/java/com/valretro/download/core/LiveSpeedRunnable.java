package com.valretro.download.core;

/**
 * Thread body that hands the held task to M3U8DownloadTask.runMonitor.
 */
public final class LiveSpeedRunnable implements Runnable {

    public final M3U8DownloadTask liveTask2;

    public LiveSpeedRunnable(M3U8DownloadTask liveTask2) {
        this.liveTask2 = liveTask2;
    }

    @Override
    public void run() {
        M3U8DownloadTask.runMonitor(liveTask2);
    }
}
