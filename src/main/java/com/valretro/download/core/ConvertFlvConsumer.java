/*
 * Hands a conversion result to FlvLiveTask.onConvertResult for owner; the argument is cast to
 * MergeResult, so anything else throws ClassCastException.
 */
package com.valretro.download.core;

import com.valretro.download.api.MergeResult;

import java.util.function.Consumer;

public final class ConvertFlvConsumer implements Consumer {
    public final FlvLiveTask owner;

    public ConvertFlvConsumer(FlvLiveTask owner) { this.owner = owner; }

    @Override
    public final void accept(Object arg) {
        FlvLiveTask.onConvertResult(owner, (MergeResult) arg);
    }
}
