/*
 * A Runnable that passes a downloader and its plan to LiveDownloader.startLiveStream, so the live
 * stream can be started on a separate thread.
 */
package com.valretro.download.core;

public final class PlanStartRunnable implements Runnable {
    public final LiveDownloader task;
    public final Plan plan;

    public PlanStartRunnable(LiveDownloader task, Plan plan)
    {
        this.task = task;

        this.plan = plan;
    }
    
    @Override
    public final void run()
    {
        LiveDownloader.startLiveStream(task, plan);
    }
}
