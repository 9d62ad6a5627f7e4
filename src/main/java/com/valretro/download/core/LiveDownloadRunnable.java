package com.valretro.download.core;

/**
 * Thread body that passes the held task and plan to startDownloadTask.
 */
public final class LiveDownloadRunnable implements Runnable {

    public final M3U8DownloadTask liveTask2;
    public final Plan plan;

    public LiveDownloadRunnable(M3U8DownloadTask liveTask2, Plan plan) {
        this.liveTask2 = liveTask2;
        this.plan = plan;
    }

    @Override
    public void run() {
        M3U8DownloadTask.startDownloadTask(liveTask2, plan);
    }
}
