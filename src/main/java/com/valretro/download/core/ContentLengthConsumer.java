/*
 * Hands a content length received as an Object, cast to Long, to
 * SegmentedDownloadTask.startDownloadTask together with the task and plan fixed at construction.
 */
package com.valretro.download.core;

import java.util.function.Consumer;

public final class ContentLengthConsumer implements Consumer { 
    public final SegmentedDownloadTask downloadTask;
    public final Plan plan;

    public ContentLengthConsumer(SegmentedDownloadTask downloadTask, Plan plan) {
        this.downloadTask = downloadTask;
        this.plan = plan;
    }

    @Override
    public final void accept(Object value) { 
        SegmentedDownloadTask.startDownloadTask(downloadTask, plan, (Long) value);
    } 
}
