package com.valretro.download.core;

import com.arthenica.mobileffmpeg.ExecuteCallback;

/**
 * Passes FFmpeg execute callbacks to FFmpegLogRunner.dispatchCallback instead of calling them
 * directly.
 */
public final class ExecuteCallbackWrapper implements ExecuteCallback { 
    public final ExecuteCallback callback;

    public ExecuteCallbackWrapper(ExecuteCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void apply(long time, int state) {
         FFmpegLogRunner.dispatchCallback(callback, time, state); 
    }
}
