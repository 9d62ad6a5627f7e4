package app.screens;

import com.valretro.download.api.DownloadInfo;

import app.activity.ActivityCaller;

/**
 * Opens the new-task form for the captured caller and download info when run.
 */
public final class AddDownloadRunnable implements Runnable {
    public final ActivityCaller owner;
    public final DownloadInfo info;

    public AddDownloadRunnable(ActivityCaller activityCaller, DownloadInfo downloadInfo) {
        this.owner = activityCaller;
        this.info = downloadInfo;
    }

    @Override
    public final void run() {
        DownloadTaskActivity.invokeStartDownloadTask(this.owner, this.info);
    }
}
