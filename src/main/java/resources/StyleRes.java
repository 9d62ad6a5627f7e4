package resources;

import com.ralrelor.browser.R;

/** Names that the code uses for the app's resources, each pointing at R. */
public final class StyleRes {
    public static final int dialog_theme = R.style.dialog_theme;
}
