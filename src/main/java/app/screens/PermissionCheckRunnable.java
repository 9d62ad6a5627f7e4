package app.screens;

import com.valretro.download.api.DownloadInfo;

/**
 * Adds the captured download to the task list screen when run.
 */
public final class PermissionCheckRunnable implements Runnable {
    public final DownloadTaskActivity activity;
    public final DownloadInfo info;

    public PermissionCheckRunnable(DownloadTaskActivity activity, DownloadInfo downloadInfo) {
        this.activity = activity;
        this.info = downloadInfo;
    }

    @Override
    public final void run() {
        DownloadTaskActivity.invokeSaveDownloadTask(this.activity, this.info);
    }
}
