/*
 * Delivers the MPD merge outcome to DownloadTask.onMpdResult for owner; the argument is cast to
 * MergeResult and must be one.
 */
package com.valretro.download.core;

import com.valretro.download.api.MergeResult;

import java.util.function.Consumer;

public final class MpdMergeConsumer implements Consumer {
    public final DownloadTask owner;

    public MpdMergeConsumer(DownloadTask owner) {
        this.owner = owner;
    }

    @Override
    public final void accept(Object arg) {
        DownloadTask.onMpdResult(owner, (MergeResult) arg);
    }
}
