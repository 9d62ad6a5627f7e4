package com.valretro.download.core;

/**
 * Forwards owner to M3U8LiveTask.startMerge on the running thread.
 */
public final class LiveEndRunnable implements Runnable {
    public final M3U8LiveTask owner;

    public LiveEndRunnable(M3U8LiveTask owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        M3U8LiveTask.startMerge(owner);
    }
}
