/*
 * Lets a thread or executor start the live loop for one task, with both arguments fixed when the
 * object is constructed.
 */
package com.valretro.download.core;

/**
 * Forwards owner and the plan to M3U8LiveTask.startLiveLoop.
 */
public final class M3u8LiveLoopRunnable implements Runnable {
    public final M3U8LiveTask owner;
    public final Plan plan;

    public M3u8LiveLoopRunnable(M3U8LiveTask owner, Plan plan) {
        this.owner = owner;
        this.plan = plan;
    }

    @Override
    public final void run() {
        M3U8LiveTask.startLiveLoop(owner, plan);
    }
}
