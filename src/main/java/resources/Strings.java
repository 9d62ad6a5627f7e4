package resources;

import com.ralrelor.browser.R;

/** Names that the code uses for the app's resources, each pointing at R. */
public final class Strings {
    public static final int quick_access = R.string.quick_access;
    public static final int bookmark = R.string.bookmark;
    public static final int read_later = R.string.read_later;
    public static final int add_to = R.string.add_to;
}
