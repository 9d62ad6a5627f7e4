package com.valretro.download.core;

/**
 * A Runnable that calls SegmentedDownloadTask.startMonitor for the held task.
 */
public final class ConvertStartRunner implements Runnable { 
    public final SegmentedDownloadTask downloadTask;
 
    public ConvertStartRunner(SegmentedDownloadTask downloadTask) {
        this.downloadTask = downloadTask;
    } 

    @Override
    public final void run() {
        SegmentedDownloadTask.startMonitor(downloadTask);
    } 
}
