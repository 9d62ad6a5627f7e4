package resources;

import com.ralrelor.browser.R;

/** Names that the code uses for the app's resources, each pointing at R. */
public final class StringRes {
    public static final int chooseTitle = R.string.choose_title;
    public static final int loading = R.string.loading;
    public static final int t = R.string.history_open;
    public static final int K = R.string.history_delete;
    public static final int f = R.string.history_filter_host;
    public static final int openTabText = R.string.quick_access_open_tab;
    public static final int openBackgroundText = R.string.quick_access_open_background;
    public static final int renameText = R.string.quick_access_rename;
    public static final int editUrlText = R.string.quick_access_edit_url;
    public static final int deleteText = R.string.quick_access_delete;
}
