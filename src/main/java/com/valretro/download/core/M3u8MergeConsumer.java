/*
 * Delivers the M3U8 merge outcome to DownloadTask.onM3u8Result for owner; the argument is cast to
 * MergeResult and must be one.
 */
package com.valretro.download.core;

import com.valretro.download.api.MergeResult;

import java.util.function.Consumer;

public final class M3u8MergeConsumer implements Consumer {
    public final DownloadTask owner;

    public M3u8MergeConsumer(DownloadTask owner) {
        this.owner = owner;
    }

    @Override
    public final void accept(Object arg) {
        DownloadTask.onM3u8Result(owner, (MergeResult) arg);
    }
}
