/*
 * Gives the code int constants for string resources used by the history, quick-access,
 * search-engine, task and media menus, each holding one R.string entry.
 */
package resources;

import com.ralrelor.browser.R;

/** Names that the code uses for the app's resources, each pointing at R. */
public final class StringRes {
    /**
     * The title of a chooser and a loading text.
     */
    public static final int chooseTitle = R.string.choose_title;
    public static final int loading = R.string.loading;
    public static final int t = R.string.history_open;
    public static final int K = R.string.history_delete;
    public static final int f = R.string.history_filter_host;
    /**
     * The quick-access row menu's texts: open, open in background, rename, edit URL and delete.
     */
    public static final int openTabText = R.string.quick_access_open_tab;
    public static final int openBackgroundText = R.string.quick_access_open_background;
    public static final int renameText = R.string.quick_access_rename;
    public static final int editUrlText = R.string.quick_access_edit_url;
    public static final int deleteText = R.string.quick_access_delete;
    /**
     * newTab holds R.string.new_tab, the same id as MenuItemIds.menuNewTab; the four fields after
     * it point at plain strings without the quick_access_ prefix.
     */
    public static final int newTab = R.string.new_tab;
    public static final int newTabBackground = R.string.new_tab_background;
    public static final int rename = R.string.rename;
    public static final int editUrl = R.string.edit_url;
    public static final int delete = R.string.delete;
    /**
     * The search-engine picker's title and the select and edit actions.
     */
    public static final int selectSearchEngine = R.string.select_search_engine;
    public static final int select = R.string.search_engine_select;
    public static final int edit = R.string.search_engine_edit;
    public static final int g = R.string.task_delete_all;
    public static final int h = R.string.task_delete_all_files;
    /**
     * openBookmark, pathOwner, pathDelete and showSearch hold, in that order, media_share,
     * media_copy_link, media_open_browser and media_show_link, so a caller has to go by the R name
     * on the right, not by the field name.
     */
    public static final int openBookmark = R.string.media_share;
    public static final int pathOwner = R.string.media_copy_link;
    public static final int pathDelete = R.string.media_open_browser;
    public static final int showSearch = R.string.media_show_link;
    public static final int shareTitle = R.string.media_share_title;
}
