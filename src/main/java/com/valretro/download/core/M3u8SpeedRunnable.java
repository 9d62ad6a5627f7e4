package com.valretro.download.core;

/**
 * Calls TsLiveDownloadTask.bridgeConvertTs for owner on the running thread.
 */
public final class M3u8SpeedRunnable implements Runnable {
    public final TsLiveDownloadTask owner;

    public M3u8SpeedRunnable(TsLiveDownloadTask owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        TsLiveDownloadTask.bridgeConvertTs(owner);
    }
}
