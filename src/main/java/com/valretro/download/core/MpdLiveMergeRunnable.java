/*
 * A Runnable that calls LiveDownloader.mergeFor on its downloader, so the merge can run on its own
 * thread.
 */
package com.valretro.download.core;

public final class MpdLiveMergeRunnable implements Runnable {
    public final LiveDownloader task;

    public MpdLiveMergeRunnable(LiveDownloader task)
    {
        this.task = task;
    }
    
    @Override
    public final void run()
    {
        LiveDownloader.mergeFor(task);
    }
}
