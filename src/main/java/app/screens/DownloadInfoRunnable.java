/*
 * Binds a caller and a download record into a Runnable, so the add-and-toast step can be handed
 * around with no arguments and executed later.
 */
package app.screens;

import com.valretro.download.api.DownloadInfo;

import app.activity.ActivityCaller;

/**
 * Defers DownloadTaskActivity.invokeAddDownloadAndToast for the captured caller and download info.
 */
public final class DownloadInfoRunnable implements Runnable {
    public final ActivityCaller owner;
    /**
     * Kept by reference, so changes made to this DownloadInfo before run() executes are seen by
     * the deferred call.
     */
    public final DownloadInfo info;

    public DownloadInfoRunnable(ActivityCaller activityCaller, DownloadInfo downloadInfo) {
        this.owner = activityCaller;
        this.info = downloadInfo;
    }

    @Override
    public final void run() {
        DownloadTaskActivity.invokeAddDownloadAndToast(this.owner, this.info);
    }
}
