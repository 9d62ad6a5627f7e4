package app.screens;

import java.util.function.Consumer;

/**
 * Forwards a Boolean result to DownloadTaskActivity.onDeleteKeepFilesConfirmed for the captured
 * activity.
 */
public final class BooleanResultConsumer implements Consumer {
    public final DownloadTaskActivity owner;

    public BooleanResultConsumer(DownloadTaskActivity activity) {
        this.owner = activity;
    }

    @Override
    public final void accept(Object obj) {
        DownloadTaskActivity.onDeleteKeepFilesConfirmed(this.owner, (Boolean) obj);
    }
}
