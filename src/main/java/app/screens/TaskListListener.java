/*
 * Reacts to events from the download task list. Selecting a media item points the screen's cast
 * button at that URL and starts casting. A download error is turned into a report of the error
 * plus package, version and CPU details and passed to AndroidVersion.sendEmail. supplyUrl and
 * invokeNoOp are static entry points that pass through to an identity method and an empty one.
 */
package app.screens;

import com.valretro.download.component.TaskListView;

import app.browser.handlers.ScriptConfig;
import app.host.bridge.BridgeRegistry;
import app.util.AndroidVersion;
import app.util.AppVersion;

class TaskListListener implements TaskListView.Listener {

    private final DownloadTaskActivity activity;

     TaskListListener(final DownloadTaskActivity activity) {
        this.activity = activity;
    }

    public static String supplyUrl(String url) {
        return returnUrl(url);
    }

    public static void invokeNoOp() {
        noOp();
    }

    private static String returnUrl(String url) {
        return url;
    }

    private static void noOp() {}

    @Override
    public void onMediaSelected(String url) {
        // The URL is wrapped in a StringSupplier as the media provider before startCast is called.
        DownloadTaskActivity.getCastButton(activity).setMediaProvider(new StringSupplier(url));
        DownloadTaskActivity.getCastButton(activity).startCast();
        // NoOpRunnable is run through the bridge registry against the hosting activity.
        BridgeRegistry.runOnActivity(activity.getActivity(), new NoOpRunnable());
    }

    @Override
    public void onDownloadError(String error) {
        // The error line is followed by five newlines, so four blank lines separate it from the
        // Package, VersionCode, VersionName and CPU lines; the version code is turned into text by
        // concatenating "".
        StringBuilder report = new StringBuilder("download error: " + error + "\n\n\n\n\n")
                .append("Package: ")
                .append(activity.getContext().getPackageName())
                .append("\n")
                .append("VersionCode: ")
                .append(AppVersion.getVersionCode(activity.getContext()) + "")
                .append("\n")
                .append("VersionName: ")
                .append(AppVersion.getVersionName(activity.getContext()))
                .append("\n")
                .append("CPU: ")
                .append(AndroidVersion.getCpuInfo());

        AndroidVersion.sendEmail(
                activity.getContext(),
                ScriptConfig.getEmail(activity.getContext()),
                "Ralrelor Download Error Report",
                report.toString()
        );
    }
}
