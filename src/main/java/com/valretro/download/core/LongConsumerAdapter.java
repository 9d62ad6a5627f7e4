/*
 * Adapts a raw Consumer to M3U8DownloadTask.SegmentTask.reportBytes, passing each accepted value
 * to the stored listener.
 */
package com.valretro.download.core;

import java.util.function.Consumer;

public final class LongConsumerAdapter implements Consumer {

    public final M3U8DownloadTask.SegmentTask listener;

    public LongConsumerAdapter(M3U8DownloadTask.SegmentTask listener) {
        this.listener = listener;
    }

    @Override
    public void accept(Object o) {
        // The cast throws ClassCastException for any argument that is not a Long.
        M3U8DownloadTask.SegmentTask.reportBytes(listener, (Long) o);
    }
}
