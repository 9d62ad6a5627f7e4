/*
 * Runs FlvLiveTask.convertFlv for owner on whichever thread executes it, starting the mp4
 * conversion of the recording.
 */
package com.valretro.download.core;

public final class ConvertFlvRunnable implements Runnable {
    public final FlvLiveTask owner;

    public ConvertFlvRunnable(FlvLiveTask owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        FlvLiveTask.convertFlv(owner);
    }
}
