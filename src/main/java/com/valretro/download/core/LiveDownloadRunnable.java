package com.valretro.download.core;

/**
 * Thread body that passes the held task and plan to startDownloadTask.
 */
public final class LiveDownloadRunnable implements Runnable {

    public final DownloadTask2 liveTask2;
    public final Plan plan;

    public LiveDownloadRunnable(DownloadTask2 liveTask2, Plan plan) {
        this.liveTask2 = liveTask2;
        this.plan = plan;
    }

    @Override
    public void run() {
        DownloadTask2.startDownloadTask(liveTask2, plan);
    }
}
