package com.valretro.download.core;

/**
 * Forwards owner and the plan to TsLiveDownloadTask.runDownloadLive.
 */
public final class M3u8StartRunnable implements Runnable {
    public final TsLiveDownloadTask owner;
    public final Plan plan;

    public M3u8StartRunnable(TsLiveDownloadTask owner, Plan plan) {
        this.owner = owner;
        this.plan = plan;
    }

    @Override
    public final void run() {
        TsLiveDownloadTask.runDownloadLive(owner, plan);
    }
}
