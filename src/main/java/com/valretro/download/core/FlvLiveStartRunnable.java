/*
 * Runs FlvLiveTask.liveRecord for owner and plan, so the blocking recording loop occupies the
 * executing thread.
 */
package com.valretro.download.core;

public final class FlvLiveStartRunnable implements Runnable {
    public final FlvLiveTask owner;
    public final Plan plan;

    public FlvLiveStartRunnable(FlvLiveTask owner, Plan plan) {
        this.owner = owner;
        this.plan = plan;
    }

    @Override
    public final void run() {
        FlvLiveTask.liveRecord(owner, plan);
    }
}
