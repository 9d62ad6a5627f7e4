/*
 * Adds each Long it receives to the owning task's byte total through SegmentTask.reportBytes; a
 * non-Long argument throws ClassCastException.
 */
package com.valretro.download.core;

import java.util.function.Consumer;

public final class SegmentBytesConsumer implements Consumer {
    public final SegmentedDownloadTask.SegmentTask owner;

    public SegmentBytesConsumer(SegmentedDownloadTask.SegmentTask owner) { this.owner = owner; }

    @Override
    public final void accept(Object arg) {
        SegmentedDownloadTask.SegmentTask.reportBytes(owner, (Long) arg);
    }
}
