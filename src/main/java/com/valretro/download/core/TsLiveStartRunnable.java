/*
 * Lets a thread or executor start the live download for one task; owner and plan are final and set
 * only by the constructor.
 */
package com.valretro.download.core;

/**
 * Forwards owner and the plan to TsLiveDownloadTask.runDownloadLive.
 */
public final class TsLiveStartRunnable implements Runnable {
    public final TsLiveDownloadTask owner;
    public final Plan plan;

    public TsLiveStartRunnable(TsLiveDownloadTask owner, Plan plan) {
        this.owner = owner;
        this.plan = plan;
    }

    @Override
    public final void run() {
        TsLiveDownloadTask.runDownloadLive(owner, plan);
    }
}
