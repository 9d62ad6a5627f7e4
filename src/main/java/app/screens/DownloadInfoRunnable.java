package app.screens;

import com.valretro.download.api.DownloadInfo;

import app.activity.ActivityCaller;

/**
 * Defers SyncController.addDownloadFromContext for the captured caller and download info.
 */
public final class DownloadInfoRunnable implements Runnable {
    public final ActivityCaller owner;
    public final DownloadInfo info;

    public DownloadInfoRunnable(ActivityCaller activityCaller, DownloadInfo downloadInfo) {
        this.owner = activityCaller;
        this.info = downloadInfo;
    }

    @Override
    public final void run() {
        SyncController.addDownloadFromContext(this.owner, this.info);
    }
}
