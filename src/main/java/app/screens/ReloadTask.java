package app.screens;

/**
 * Runnable that opens the delete dialog which also removes the downloaded files.
 */
public final class ReloadTask implements Runnable {
    public final DownloadTaskActivity activity;

    public ReloadTask(DownloadTaskActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        DownloadTaskActivity.invokeShowDeleteWithFilesDialog(this.activity);
    }
}
