package com.valretro.download.core;

/**
 * Calls TsLiveDownloadTask.runMonitorSpeed for owner on the running thread.
 */
public final class M3u8LoopRunnable implements Runnable {
    public final TsLiveDownloadTask owner;

    public M3u8LoopRunnable(TsLiveDownloadTask owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        TsLiveDownloadTask.runMonitorSpeed(owner);
    }
}
