package com.valretro.download.core;

/**
 * Calls TsLiveDownloadTask.runConvertTs for owner on the running thread.
 */
public final class M3u8SpeedRunnable implements Runnable {
    public final TsLiveDownloadTask owner;

    public M3u8SpeedRunnable(TsLiveDownloadTask owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        TsLiveDownloadTask.runConvertTs(owner);
    }
}
