/*
 * Runs YtDownloadTask.runMonitorProgress for its task; start runs it at minimum thread priority.
 */
package com.valretro.download.core;

public final class YtMonitorRunnable implements Runnable {

    public final YtDownloadTask ytTask;

    public YtMonitorRunnable(YtDownloadTask ytTask) {
        this.ytTask = ytTask;
    }

    @Override
    public void run() {
        YtDownloadTask.runMonitorProgress(ytTask);
    }
}
