/*
 * Gives the code int constants for layout resources used by download-task, resolution-selection,
 * merge and log screens, each holding one R.layout entry.
 */
package resources;

import com.ralrelor.browser.R;

/** Names that the code uses for the app's resources, each pointing at R. */
public final class Layouts {
    public static final int activity_download_task = R.layout.activity_download_task;
    /**
     * A screen layout paired with the layout of its rows; the MPD and YT pairs below follow the
     * same screen-then-item pattern.
     */
    public static final int activity_resolution_select = R.layout.activity_resolution_select;
    public static final int item_selectable = R.layout.item_selectable;
    public static final int activity_mpd_resolution = R.layout.activity_mpd_resolution;
    public static final int item_mpd_resolution = R.layout.item_mpd_resolution;
    public static final int activity_yt_resolution = R.layout.activity_yt_resolution;
    public static final int item_yt_resolution = R.layout.item_yt_resolution;
    /**
     * From here the names switch to camelCase, for example activityMergeMode maps to
     * activity_merge_mode.
     */
    public static final int activityMergeMode = R.layout.activity_merge_mode;
    public static final int activityMerge = R.layout.activity_merge;
    public static final int itemMergeFile = R.layout.item_merge_file;
    public static final int activityLog = R.layout.activity_log;
    public static final int itemDownloadTask = R.layout.item_download_task;
}
