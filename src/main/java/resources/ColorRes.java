package resources;

import com.ralrelor.browser.R;

/** Names that the code uses for the app's resources, each pointing at R. */
public final class ColorRes {
    public static final int statusBar = R.color.status_bar;
    public static final int highlight = R.color.highlight;
}
