package com.valretro.download.core;

/**
 * Thread body that hands the held task to DownloadTask2.runMonitor.
 */
public final class LiveSpeedRunnable implements Runnable {

    public final DownloadTask2 liveTask2;

    public LiveSpeedRunnable(DownloadTask2 liveTask2) {
        this.liveTask2 = liveTask2;
    }

    @Override
    public void run() {
        DownloadTask2.runMonitor(liveTask2);
    }
}
