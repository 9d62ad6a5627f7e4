package resources;

import com.ralrelor.browser.R;

/** Names that the code uses for the app's resources, each pointing at R. */
public final class ResourceIdsC {
    public static final int default_avatar = R.drawable.default_avatar;
}
