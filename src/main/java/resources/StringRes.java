package resources;

import com.ralrelor.browser.R;

/** Names that the code uses for the app's resources, each pointing at R. */
public final class StringRes {
    public static final int chooseTitle = R.string.choose_title;
    public static final int loading = R.string.loading;
}
