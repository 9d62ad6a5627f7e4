package com.valretro.download.core;

/**
 * Calls TsLiveDownloadTask.runConvertTs for owner on the running thread.
 */
public final class ConvertTsRunnable implements Runnable {
    public final TsLiveDownloadTask owner;

    public ConvertTsRunnable(TsLiveDownloadTask owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        TsLiveDownloadTask.runConvertTs(owner);
    }
}
