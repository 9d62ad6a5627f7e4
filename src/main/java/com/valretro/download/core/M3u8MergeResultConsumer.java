package com.valretro.download.core;

import com.valretro.download.api.MergeResult;

import java.util.function.Consumer;

/**
 * Passes a merge result to TsLiveDownloadTask.deliverMergeResult. The argument must be a
 * MergeResult.
 */
public final class M3u8MergeResultConsumer implements Consumer {
    public final TsLiveDownloadTask owner;

    public M3u8MergeResultConsumer(TsLiveDownloadTask owner) {
        this.owner = owner;
    }

    @Override
    public final void accept(Object arg) {
        TsLiveDownloadTask.deliverMergeResult(owner, (MergeResult) arg);
    }
}
