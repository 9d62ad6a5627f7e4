/*
 * Bridges a raw java.util.function.Consumer to a static DownloadTaskActivity handler, binding the
 * caller once so the consumer can be passed wherever a one-argument callback is expected.
 */
package app.screens;

import com.valretro.download.api.DownloadInfo;

import java.util.function.Consumer;

import app.activity.ActivityCaller;

/**
 * Passes each DownloadInfo, with the captured caller, to
 * DownloadTaskActivity.invokeRequestDownloadPermission.
 */
public final class DownloadInfoConsumer implements Consumer {
    public final ActivityCaller owner;

    public DownloadInfoConsumer(ActivityCaller activityCaller) {
        this.owner = activityCaller;
    }

    @Override
    public final void accept(Object obj) {
        // The Consumer is raw, so only this cast checks the argument type; anything that is not a
        // DownloadInfo throws ClassCastException.
        DownloadTaskActivity.invokeRequestDownloadPermission(this.owner, (DownloadInfo) obj);
    }
}
