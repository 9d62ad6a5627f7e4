package com.valretro.download.core;

/**
 * Calls TsLiveDownloadTask.runMonitorSpeed for owner on the running thread.
 */
public final class TsSpeedMonitorRunnable implements Runnable {
    public final TsLiveDownloadTask owner;

    public TsSpeedMonitorRunnable(TsLiveDownloadTask owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        TsLiveDownloadTask.runMonitorSpeed(owner);
    }
}
