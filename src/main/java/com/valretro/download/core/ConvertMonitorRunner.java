package com.valretro.download.core;

/**
 * A Runnable that calls SegmentedDownloadTask.mergeSegmentsTask for the held task.
 */
public final class ConvertMonitorRunner implements Runnable { 
    public final SegmentedDownloadTask downloadTask;
 
    public ConvertMonitorRunner(SegmentedDownloadTask downloadTask) {
        this.downloadTask = downloadTask;
    } 

    @Override
    public final void run() {
        SegmentedDownloadTask.mergeSegmentsTask(downloadTask);
    } 
}
