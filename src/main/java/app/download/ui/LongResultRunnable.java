/*
 * Runnable that captures a Long with its owner and dialog, so that
 * DownloadTaskActivity.bindContentLengthCheck is called with exactly those values whenever it
 * runs.
 */
package app.download.ui;

import android.app.Dialog;

public final class LongResultRunnable implements Runnable {
    public final DownloadTaskActivity owner;
    public final Dialog dialog;
    public final Long value;

    public LongResultRunnable(DownloadTaskActivity owner, Dialog dialog, Long value) {
        this.owner = owner;
        this.dialog = dialog;
        this.value = value;
    }

    @Override
    public final void run() {
        DownloadTaskActivity.bindContentLengthCheck(owner, dialog, value);
    }
}
