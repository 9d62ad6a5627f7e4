package com.valretro.download.core;

import com.valretro.download.api.MergeResult;

import java.util.function.Consumer;

/**
 * Passes a merge result to TsLiveDownloadTask.deliverMergeResult. The argument must be a
 * MergeResult.
 */
public final class ConvertTsConsumer implements Consumer {
    public final TsLiveDownloadTask owner;

    public ConvertTsConsumer(TsLiveDownloadTask owner) {
        this.owner = owner;
    }

    @Override
    public final void accept(Object arg) {
        TsLiveDownloadTask.deliverMergeResult(owner, (MergeResult) arg);
    }
}
