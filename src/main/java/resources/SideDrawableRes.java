package resources;

import com.ralrelor.browser.R;

/** Names that the code uses for the app's resources, each pointing at R. */
public final class SideDrawableRes {
    public static final int background = R.drawable.side_background;
}
