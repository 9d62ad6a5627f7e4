/*
 * Takes a confirm answer, casts it to Boolean and passes it to
 * DownloadTaskActivity.onDeleteWithFilesConfirmed; a value of another type throws
 * ClassCastException.
 */
package app.screens;

import java.util.function.Consumer;

public final class DeleteWithFilesConsumer implements Consumer {
    public final DownloadTaskActivity activity;

    public DeleteWithFilesConsumer(DownloadTaskActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void accept(Object value) {
        DownloadTaskActivity.onDeleteWithFilesConfirmed(this.activity, (Boolean) value);
    }
}
