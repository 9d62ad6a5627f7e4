package resources;

import com.ralrelor.browser.R;

/** Names that the code uses for the app's resources, each pointing at R. */
public final class ResourceIdsF {
    public static final int export_bookmarks = R.string.export_bookmarks;
    public static final int import_bookmarks = R.string.import_bookmarks;
    public static final int app_lock_tip = R.string.app_lock_tip;
    public static final int live_timeout_tip = R.string.live_timeout_tip;
    public static final int thread_tip = R.string.thread_tip;
}
