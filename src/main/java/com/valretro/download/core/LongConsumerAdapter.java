package com.valretro.download.core;

import java.util.function.Consumer;

/**
 * Forwards each accepted value to reportBytes for the segment listener.
 */
public final class LongConsumerAdapter implements Consumer {

    public final DownloadTask2.SegmentTask listener;

    public LongConsumerAdapter(DownloadTask2.SegmentTask listener) {
        this.listener = listener;
    }

    @Override
    public void accept(Object o) {
        // The cast expects every value to be a Long; anything else throws.
        DownloadTask2.SegmentTask.reportBytes(listener, (Long) o);
    }
}
