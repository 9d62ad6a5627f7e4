/*
 * Gives the code int constants for view ids, each field holding one R.id entry so that layouts'
 * views are found by these names.
 */
package resources;

import com.ralrelor.browser.R;

/** Names that the code uses for the app's resources, each pointing at R. */
public final class IdRes {
    /**
     * The browser test finds views with these same ids (input, ok) in its text-input dialogs.
     */
    public static final int input = R.id.input;
    public static final int inputLayout = R.id.input_layout;
    public static final int ok = R.id.ok;
    public static final int cancel = R.id.cancel;
    public static final int title = R.id.title;
    public static final int list = R.id.list;
    public static final int selectAll = R.id.select_all;
    public static final int message = R.id.message;
    public static final int copy = R.id.copy;
    public static final int loadingText = R.id.loading_text;
    public static final int progressText = R.id.progress_text;
    public static final int image_orientation = R.id.image_orientation;
    public static final int hide_close_button = R.id.hide_close_button;
    public static final int close_button = R.id.close_button;
    /**
     * These four ids are the ones the browser test fills and taps in the HTTP authentication
     * dialog.
     */
    public static final int edit_username = R.id.edit_username;
    public static final int edit_password = R.id.edit_password;
    public static final int button_cancel = R.id.button_cancel;
    public static final int button_ok = R.id.button_ok;
}
