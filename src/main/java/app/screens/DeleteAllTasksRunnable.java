/*
 * Runnable that, when run, asks the captured DownloadTaskActivity to show its delete dialog that
 * keeps files.
 */
package app.screens;

public final class DeleteAllTasksRunnable implements Runnable {
    public final DownloadTaskActivity activity;

    public DeleteAllTasksRunnable(DownloadTaskActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        DownloadTaskActivity.invokeShowDeleteKeepFilesDialog(this.activity);
    }
}
