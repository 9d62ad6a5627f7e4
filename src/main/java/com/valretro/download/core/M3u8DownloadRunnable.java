/*
 * Thread body that passes the held task and its plan to M3U8DownloadTask.startDownloadTask, like
 * the merge and monitor runnables do.
 */
package com.valretro.download.core;

public final class M3u8DownloadRunnable implements Runnable {

    public final M3U8DownloadTask task;
    public final Plan plan;

    public M3u8DownloadRunnable(M3U8DownloadTask task, Plan plan) {
        this.task = task;
        this.plan = plan;
    }

    @Override
    public void run() {
        M3U8DownloadTask.startDownloadTask(task, plan);
    }
}
