/*
 * Runs FlvLiveTask.runSpeedMonitor for owner, keeping the thread busy until the speed flag is
 * cleared.
 */
package com.valretro.download.core;

public final class SpeedMonitorRunnable implements Runnable {
    public final FlvLiveTask owner;

    public SpeedMonitorRunnable(FlvLiveTask owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        FlvLiveTask.runSpeedMonitor(owner);
    }
}
