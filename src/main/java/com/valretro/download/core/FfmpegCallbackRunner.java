package com.valretro.download.core;

import com.arthenica.mobileffmpeg.ExecuteCallback;

/**
 * Holds a callback with its time and state so they can run as a Runnable through
 * FFmpegLogRunner.deliverCallback.
 */
public final class FfmpegCallbackRunner implements Runnable { 
    public final ExecuteCallback callback;
    public final long time;
    public final int state;
 

    public FfmpegCallbackRunner(ExecuteCallback callback, long time, int state) {
        this.callback = callback;
        this.time = time;
        this.state = state;
    }
    
    @Override
    public final void run() {
        FFmpegLogRunner.deliverCallback(callback, time, state);
    } 
}
