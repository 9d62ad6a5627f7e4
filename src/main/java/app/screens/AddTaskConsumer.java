package app.screens;

import com.valretro.download.api.DownloadInfo;

import java.util.function.Consumer;

/**
 * Takes the DownloadInfo confirmed in the new-task form and hands it to the task list screen.
 */
public final class AddTaskConsumer implements Consumer<DownloadInfo> {
    public final DownloadTaskActivity activity;

    public AddTaskConsumer(DownloadTaskActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void accept(DownloadInfo value) {
        DownloadTaskActivity.invokeCheckDownloadPermission(this.activity, value);
    }
}
