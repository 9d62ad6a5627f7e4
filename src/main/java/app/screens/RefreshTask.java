package app.screens;

/**
 * Runnable that opens the delete dialog which keeps the downloaded files.
 */
public final class RefreshTask implements Runnable {
    public final DownloadTaskActivity activity;

    public RefreshTask(DownloadTaskActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        DownloadTaskActivity.invokeShowDeleteKeepFilesDialog(this.activity);
    }
}
