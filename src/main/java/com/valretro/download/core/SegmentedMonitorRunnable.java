/*
 * Wraps the static SegmentedDownloadTask.startMonitor for the stored task, so monitoring can run
 * on a thread or executor.
 */
package com.valretro.download.core;

public final class SegmentedMonitorRunnable implements Runnable { 
    public final SegmentedDownloadTask downloadTask;
 
    public SegmentedMonitorRunnable(SegmentedDownloadTask downloadTask) {
        this.downloadTask = downloadTask;
    } 

    @Override
    public final void run() {
        SegmentedDownloadTask.startMonitor(downloadTask);
    } 
}
