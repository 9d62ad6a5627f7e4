/*
 * Gives the code int constants for layout resources used by the video player, subtitle search and
 * download, and casting screens, each holding one R.layout entry.
 */
package resources;

import com.ralrelor.browser.R;

/** Names that the code uses for the app's resources, each pointing at R. */
public final class LayoutIds {
    public static final int PLAYER_LAYOUT = R.layout.activity_video_player;
    public static final int PLAYER_VIEW = R.layout.video_player_view;
    public static final int SEARCH_LAYOUT = R.layout.activity_subtitle_search;
    /**
     * TEXT_ROW and CAST_DEVICE_ROW both hold R.layout.item_list_fill, so both kinds of row inflate
     * the same layout.
     */
    public static final int TEXT_ROW = R.layout.item_list_fill;
    public static final int DOWNLOAD_LAYOUT = R.layout.activity_subtitle_download;
    public static final int SUBTITLE_ROW = R.layout.item_subtitle;
    /**
     * Layouts for a number-entry dialog and a cast dialog.
     */
    public static final int NUMBER_DIALOG = R.layout.dialog_number;
    public static final int CAST_DIALOG = R.layout.dialog_cast;
    public static final int CAST_DEVICE_ROW = R.layout.item_list_fill;
}
