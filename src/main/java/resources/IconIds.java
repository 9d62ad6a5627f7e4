package resources;

import com.ralrelor.browser.R;

/** Names that the code uses for the app's resources, each pointing at R. */
public final class IconIds {
    public static final int SMALL_ICON = android.R.drawable.ic_media_play;
    public static final int PREVIOUS = android.R.drawable.ic_media_previous;
    public static final int NEXT = android.R.drawable.ic_media_next;
    public static final int PAUSE = android.R.drawable.ic_media_pause;
    public static final int PLAY = android.R.drawable.ic_media_play;
    public static final int CLOSE = android.R.drawable.ic_menu_close_clear_cancel;
}
