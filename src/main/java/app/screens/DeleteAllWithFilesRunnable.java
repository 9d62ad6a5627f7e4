/*
 * Runnable that, when run, asks the captured DownloadTaskActivity to show its delete dialog that
 * also removes files.
 */
package app.screens;

public final class DeleteAllWithFilesRunnable implements Runnable {
    public final DownloadTaskActivity activity;

    public DeleteAllWithFilesRunnable(DownloadTaskActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        DownloadTaskActivity.invokeShowDeleteWithFilesDialog(this.activity);
    }
}
