/*
 * Wraps the static SegmentedDownloadTask.mergeSegmentsTask for the stored task, so that step can
 * be given to a thread or executor.
 */
package com.valretro.download.core;

public final class SegmentedMergeRunnable implements Runnable { 
    public final SegmentedDownloadTask downloadTask;
 
    public SegmentedMergeRunnable(SegmentedDownloadTask downloadTask) {
        this.downloadTask = downloadTask;
    } 

    @Override
    public final void run() {
        SegmentedDownloadTask.mergeSegmentsTask(downloadTask);
    } 
}
