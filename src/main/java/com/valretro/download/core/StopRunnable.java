package com.valretro.download.core;

/**
 * Runs LiveDownloader.mergeFor for the given downloader on whatever thread executes it.
 */
public final class StopRunnable implements Runnable {
    public final LiveDownloader task;

    public StopRunnable(LiveDownloader task)
    {
        this.task = task;
    }
    
    @Override
    public final void run()
    {
        LiveDownloader.mergeFor(task);
    }
}
