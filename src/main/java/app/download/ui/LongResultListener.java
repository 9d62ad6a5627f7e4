/*
 * Raw Consumer that casts each value to Long and forwards it, with the owner and dialog fixed at
 * construction, to DownloadTaskActivity.bindParallelCheck.
 */
package app.download.ui;

import android.app.Dialog;

import java.util.function.Consumer;

public final class LongResultListener implements Consumer {
    public final DownloadTaskActivity owner;
    public final Dialog dialog;

    public LongResultListener(DownloadTaskActivity owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public final void accept(Object value) {
        DownloadTaskActivity.bindParallelCheck(owner, dialog, (Long) value);
    }
}
