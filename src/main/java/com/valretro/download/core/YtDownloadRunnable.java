/*
 * Runs YtDownloadTask.runDownloadAndMerge for the stored task and plan; YtDownloadTask.start runs
 * it on a new thread.
 */
package com.valretro.download.core;

public final class YtDownloadRunnable implements Runnable {

    public final YtDownloadTask ytTask;

    public final Plan plan;

    public YtDownloadRunnable(YtDownloadTask ytTask, Plan plan) {
        this.ytTask = ytTask;
        this.plan = plan;
    }

    @Override
    public void run() {
        YtDownloadTask.runDownloadAndMerge(ytTask, plan);
    }
}
